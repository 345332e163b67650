/*
 * Holds one axle's suspension test values for the left and right sides, with Lombok generating
 * accessors, equality and an all-fields constructor.
 */
package pl.solrelia.mcv.reportData;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SuspensionResult {

    private int sId;
    private int axleNumber;
    private double staticWeightL;
    private double staticWeightR;
    private double minimalWeightL;
    private double minimalWeightR;
    private double eusamaCoefficientL;
    private double eusamaCoefficientR;
    private double phaseShiftAngleL;
    private double phaseShiftAngleR;
    private double staticAxle;
    private boolean overallAxleResult;
    private double relativeDiff;
    private double absoluteDiff;

    private double dynamicR;
    private double dynamicL;
    private double Nacisk_dynamiczny_min_L;
    private double Nacisk_dynamiczny_min_P;
    private double Nacisk_dynamiczny_max_L;
    private double Nacisk_dynamiczny_max_P;

    /**
     * Lombok drops the "is" prefix here, giving setSuspensionLRed and isSuspensionLRed.
     */
    private boolean isSuspensionLRed;
    private boolean isSuspensionRRed;
}
