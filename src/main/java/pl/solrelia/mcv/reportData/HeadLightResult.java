/*
 * Holds one headlight measurement, two angles, intensity and height under an id, with
 * Lombok-generated accessors, equality and text form.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class HeadLightResult {

    private int hlId;
    private double horizontalAngle;
    private double verticalAngle;
    private double intensity;
    private double height;

    /**
     * Because this constructor is written out, Lombok adds no no-argument one, so all five values
     * must be given.
     */
    public HeadLightResult(int hlId, double horizontalAngle, double verticalAngle, double intensity, double height) {
        this.hlId = hlId;
        this.horizontalAngle = horizontalAngle;
        this.verticalAngle = verticalAngle;
        this.intensity = intensity;
        this.height = height;
    }



}
