/*
 * Ties a roller brake result and its evaluation to an inspection, vehicle and axle, flagged as
 * parking brake.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ParkSecBrake {

    private int psbId;
    private int inspectionId;
    private int vId;
    private int axleNumber;
    private RollerBrakeResult rollerBrakeResult;
    private RBEvaluationResult evaluationResult;
    private boolean parkingBrake;

}
