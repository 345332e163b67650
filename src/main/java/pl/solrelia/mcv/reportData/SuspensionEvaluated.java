/*
 * Holds one suspension evaluation as a plain data record; Lombok @Data generates getters, setters,
 * equals, hashCode and toString, so callers fill and read fields directly and no logic runs here.
 */
package pl.solrelia.mcv.reportData;

import java.util.List;

import lombok.Data;

@Data
public class SuspensionEvaluated {

    private int seId;
    private int inspectionId;
    private int VId;
    private List<SuspensionResult> suspensionResult;
    private double minEusamaCoefficient;
    private List<Boolean> passEusamaCoefficient;
    private double minPhaseShiftAngle;
    private List<Boolean> passPhaseShiftAngle;
    private boolean overallResult;
    private boolean l_najmniejszy_stopien_przylegania_Result;
    private boolean l_najwieksza_roznica_wzgledna_Result;
    private boolean l_najwieksza_roznica_bezwzgledna_Result;
    /**
     * Unlike the other double fields, which default to 0.0, these two start at -1.0 until a setter
     * overwrites them.
     */
    private double Maks_roznica_wzgledna =-1.0;
    private double Maks_roznica_bezwzgl =-1.0;
    private double Suma_naciskow = 0.0;

    private double limit_ranges_differences;
    private double relative_difference;
    private double absolute_difference;
    private double min_degree_of_adhesion;



}
