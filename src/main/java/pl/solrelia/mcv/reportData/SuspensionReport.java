/*
 * Bundles vehicle, inspector, inspection and suspension evaluation data into one report object
 * with Lombok-generated accessors.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class SuspensionReport {
    private VehicleData vehicleData;
    private Inspector inspector;
    private InspectionData inspectionData;
    private SuspensionEvaluated suspension;


}
