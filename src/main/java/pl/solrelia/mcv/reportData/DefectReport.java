/*
 * Bundles vehicle, inspector, inspection and evaluated-defect data into one Lombok data object.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class DefectReport {
    private VehicleData vehicleData;
    private Inspector inspector;
    private InspectionData inspectionData;
    private DefectEvaluated defectEvaluated;
}
