/*
 * Combines vehicle, inspector and inspection data with a brake evaluation into one report object.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class BrakeReport {
    private VehicleData vehicleData;
    private Inspector inspector;
    private InspectionData inspectionData;
    private BrakeEvaluation brakeEvaluation;
}
