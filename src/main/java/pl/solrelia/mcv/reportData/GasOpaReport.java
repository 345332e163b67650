/*
 * Bundles vehicle, inspector and inspection data with gas and opacity results in one object.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class GasOpaReport {
    private VehicleData vehicleData;
    private Inspector inspector;
    private InspectionData inspectionData;
    private GasOpa gasOpa;
}
