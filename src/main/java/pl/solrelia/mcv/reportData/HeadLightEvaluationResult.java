/*
 * Holds one lamp evaluation: horizontal angle, vertical angle and intensity each with a min/max
 * pair and a pass flag, plus difference and sum criteria each with its own result flag.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class HeadLightEvaluationResult {

  public HeadLightEvaluationResult(int hleId, int hlId, double minHorizontalAngle, double maxHorizontalAngle, boolean passHorizontalAngle, double minVerticalAngle, double maxVerticalAngle, boolean passVerticalAngle, double minIntensity, double maxIntensity, boolean passIntensity, double differenceCriteria, boolean diffResult, double sumCriteria, boolean sumResult) {
    this.hleId = hleId;
    this.hlId = hlId;
    this.minHorizontalAngle = minHorizontalAngle;
    this.maxHorizontalAngle = maxHorizontalAngle;
    this.passHorizontalAngle = passHorizontalAngle;
    this.minVerticalAngle = minVerticalAngle;
    this.maxVerticalAngle = maxVerticalAngle;
    this.passVerticalAngle = passVerticalAngle;
    this.minIntensity = minIntensity;
    this.maxIntensity = maxIntensity;
    this.passIntensity = passIntensity;
    this.differenceCriteria = differenceCriteria;
    this.diffResult = diffResult;
    this.sumCriteria = sumCriteria;
    this.sumResult = sumResult;
  }

  private int hleId;
  private int hlId;

  private double minHorizontalAngle;
  private double maxHorizontalAngle;
  /**
   * Every pass and result flag is stored as given; nothing here derives it from the min and max
   * bounds or the criteria values.
   */
  private boolean passHorizontalAngle;

  private double minVerticalAngle;
  private double maxVerticalAngle;
  private boolean passVerticalAngle;

  private double minIntensity;
  private double maxIntensity;
  private boolean passIntensity;

  private double differenceCriteria;
  private boolean diffResult;

  private double sumCriteria;
  private boolean sumResult;

}
