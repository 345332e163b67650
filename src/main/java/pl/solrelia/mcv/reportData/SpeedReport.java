/*
 * Bundles vehicle, inspector, inspection and speed results for one report; fields start null.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class SpeedReport  {
    private VehicleData vehicleData;
    private Inspector inspector;
    private InspectionData inspectionData;
    private SpeedEvaluated speed;
}
