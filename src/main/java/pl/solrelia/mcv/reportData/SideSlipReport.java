package pl.solrelia.mcv.reportData;

/**
 * Carries no Lombok annotations, so no getters, setters or constructor are generated for these
 * fields.
 */
public class SideSlipReport {
    private VehicleData vehicleData;
    private Inspector inspector;
    private InspectionData inspectionData;
    private SideSlipEvaluated sideSlip;

}
