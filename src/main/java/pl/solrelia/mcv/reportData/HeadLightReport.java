/*
 * Groups vehicle, inspector, inspection and headlight data in one holder whose accessors Lombok
 * generates.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class HeadLightReport {
    private VehicleData vehicleData;
    private Inspector inspector;
    private InspectionData inspectionData;
    private HeadLight headLight;

}
