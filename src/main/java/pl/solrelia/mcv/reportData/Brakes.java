/*
 * Holds per-axle roller brake results, their per-axle evaluations and one total evaluation, tied
 * to integer ids.
 */
package pl.solrelia.mcv.reportData;

import java.util.List;

import lombok.Data;

@Data
public class Brakes {
    private int sBrakesId;
    private int inspectionId;
    private int VId;
    private List<RollerBrakeResult> axleResults;
    private List<RBEvaluationResult> axleEvaluationResults;
    private RBEvaluationResult totalEvaluationResult;
}
