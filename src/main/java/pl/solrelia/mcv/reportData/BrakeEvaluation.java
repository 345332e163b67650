/*
 * Groups service, parking and secondary brake results with one overall pass/fail flag.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class BrakeEvaluation {
    private Brakes serviceBrakes;
    private Brakes parkingBrakes;
    private Brakes secondaryBrakes;
    private boolean overallResult;
}
