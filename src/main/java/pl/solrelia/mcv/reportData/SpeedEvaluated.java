/*
 * Carries the stored outcome of a speed check as a Lombok data holder; nothing is computed or
 * validated here, values arrive already evaluated.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class SpeedEvaluated {
    private int steId;
    private int inspectionId;
    /**
     * Lombok derives accessors getVId and setVId from this name.
     */
    private int vId;
    private double averageSpeed;
    private boolean exempted;
    private double setSpeed;
    private double minSpeed;
    private double maxSpeed;
    private boolean passSpeed;
    private boolean overallResult;
    private double difference;
    /**
     * Snake-case names give Lombok accessors such as getMin_deviation and setMax_deviation.
     */
    private double min_deviation;
    private double max_deviation;

    public SpeedEvaluated(int steId, int inspectionId, int vId, double averageSpeed, boolean exempted, double setSpeed, double minSpeed, double maxSpeed, boolean passSpeed, boolean overallResult, double difference, double min_deviation, double max_deviation) {
        this.steId = steId;
        this.inspectionId = inspectionId;
        this.vId = vId;
        this.averageSpeed = averageSpeed;
        this.exempted = exempted;
        this.setSpeed = setSpeed;
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.passSpeed = passSpeed;
        this.overallResult = overallResult;
        this.difference = difference;
        this.min_deviation = min_deviation;
        this.max_deviation = max_deviation;
    }
}
