/*
 * Combines vehicle, inspector and inspection data with an evaluated checklist into one report.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class ChecklistReport {
    private VehicleData vehicleData;
    private Inspector inspector;
    private InspectionData inspectionData;
    private ChecklistEvaluated checklistEvaluated;
}
