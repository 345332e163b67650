/*
 * Holds one axle's side slip value with its slipMin and slipMax values and a passSlip flag.
 */
package pl.solrelia.mcv.reportData;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SideSlipEvaluated {
    private int slipId;
    private int inspectionId;
    private int VId;
    private int axleNumber;
    private double slip;
    private double slipMin;
    private double slipMax;
    /**
     * Stored as given; nothing here compares slip against slipMin or slipMax.
     */
    private boolean passSlip;

}
