/*
 * Bundles vehicle, inspector and inspection data with one evaluated sound level result, filled
 * through setters.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class SoundLevelReport {
    private VehicleData vehicleData;
    private Inspector inspector;
    private InspectionData inspectionData;
    private SoundLevelEvaluated soundLevel;

}
