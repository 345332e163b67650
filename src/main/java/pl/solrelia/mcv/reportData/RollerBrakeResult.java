/*
 * Lombok data holder for one axle's roller brake values, mostly in L and R pairs.
 */
package pl.solrelia.mcv.reportData;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RollerBrakeResult {
    /**
     * The generated constructor takes all nineteen fields in this declaration order, so moving or
     * inserting a field shifts every caller's arguments.
     */
    private int rbrId;
    private int axleNumber;
    private double resistanceL;
    private double resistanceR;

    private double finalForceL;
    private double finalForceR;
    private double difference;
    private boolean slipL;
    private boolean slipR;
    private double ovalityL;
    private double ovalityR;
    private double bms_forceL;
    private double bms_forceR;
    private double bms_pressureL;
    private double bms_pressureR;
    private double weightL;
    private double weightR;
    private double reactionTimeBrake;
    private double reactionTimeTotal;

}
