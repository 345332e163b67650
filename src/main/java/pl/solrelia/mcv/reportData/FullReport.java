/*
 * Holds every section of one inspection report in a single mutable bean: vehicle, inspector and
 * inspection data, each measured result, header strings and boolean flags. Lombok's @Data
 * generates accessors, equals, hashCode and toString, so the class carries no logic of its own.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class FullReport {
	private VehicleData vehicleData;
	private Inspector inspector;
	private InspectionData inspectionData;
	private SideSlipEvaluated sideSlip;
	private SuspensionEvaluated suspension;
	/**
	 * Service, parking and secondary brakes share the Brakes type, so all three results keep one
	 * structure.
	 */
	private Brakes serviceBrakes;
	private Brakes parkingBrake;
	private Brakes secondaryBrake;
	private SpeedEvaluated speed;
	private GasOpa gasOpa;
	private SoundLevelEvaluated soundLevel;
	/**
	 * Lombok derives accessors from the field name as written, giving getHeadLigh and setHeadLigh.
	 */
	private HeadLight headLigh;
	private ChecklistEvaluated checklistEvaluated;
	private DefectEvaluated defectEvaluated;
	private String report_LTD_form_NO;
	private String report_PMVIC_operator_name;
	private String report_PMVIC_operator_address;
	private String appVersion;
	private String distName;
	/**
	 * Lombok names boolean getters with an "is" prefix, so these read through isIndonesia() and
	 * isMC().
	 */
	private boolean Indonesia;
	private boolean MC;
	private String server_multiline_version;
	private String naglowek;
	/**
	 * Primitive boolean flags start false, so a new report shows no measurement until each flag is
	 * set.
	 */
	private boolean czyBylPomiarUnx;
	private boolean czyBylPomiarTuz;
	private boolean czyBylPomiarRhRob;
	private boolean czyBylPomiarRhPos;
	private boolean czyBylPomiarRhAwa;
	private boolean czyBylPomiarRhOcena;
	private boolean czyBylPomiarGasbox;
	private boolean czyBylPomiarOpabox;
	private boolean czyBylPomiarLights;
	private boolean czyBylPomiarSpeedtest;
	private boolean czyBylPomiarSlm;
	private boolean czyBylPomiarHlt;
	private boolean czyBylPomiarSzx;
	/**
	 * These assessment flags are primitives too and read false until explicitly set.
	 */
	private boolean szxAssesment;
	private boolean rhAssesment;
	private boolean unxAssesment;
	private boolean sptAssesment;
	private boolean tuzAssesment;
	private boolean slmAssesment;
	private boolean exhaustAssesment;
	private boolean hltAssesment;
}
