/*
 * Pairs gas and opacity results with integer identifiers, including an inspection id.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class GasOpa {
    private int goId;
    private int inspectionId;
    private int vId;
    private GasResult gasResult;
    private OpacityResult opacityResult;
}
