/*
 * Holds one headlight check for an inspection. Each of six lamps (low beam, high beam and fog,
 * left and right) has a measured result paired with its evaluation, alongside an overall pass
 * flag, criteria values and unit strings.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString, and a no-argument
 * constructor, since no field is final.
 */
@Data
public class HeadLight {
  private int hlId;
  private int inspectionId;
  private int vId;
  private HeadLightResult lowBeamL;
  private HeadLightEvaluationResult lowBeamLEval;
  private HeadLightResult lowBeamR;
  private HeadLightEvaluationResult lowBeamREval;
  private HeadLightResult highBeamL;
  private HeadLightEvaluationResult highBeamLEval;
  private HeadLightResult highBeamR;
  private HeadLightEvaluationResult highBeamREval;
  private HeadLightResult fogL;
  private HeadLightEvaluationResult fogLEval;
  private HeadLightResult fogR;
  private HeadLightEvaluationResult fogREval;
  private boolean overallResult;
  private String tecnoluxDatatable;
  private double differenceCriteria;
  private double sumCriteria;
  private String unit_light;
  private String unit_orientation;

}
