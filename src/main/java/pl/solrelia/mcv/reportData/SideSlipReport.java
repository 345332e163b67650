/*
 * Bundles vehicle, inspector and inspection data with one side slip result, filled through
 * setters.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class SideSlipReport {
    private VehicleData vehicleData;
    private Inspector inspector;
    private InspectionData inspectionData;
    private SideSlipEvaluated sideSlip;

}
