/*
 * Holds five speed figures computed for one vehicle class, and every field starts at 0.0. Lombok
 * @Data generates the getters, setters, equals and hashCode, while toString is written out by
 * hand.
 */
package pl.solrelia.mcv.inspectionData;

import lombok.Data;

@Data
public class OtcCalculatedSpeedForClass {
    private double corrected;
    private double correctedMax;
    private double correctedRounded;
    private double retenue;
    private double retenueRounded;

    @Override
    public String toString() {
        return "OtcCalculatedSpeedForClass(" +
                "corrected=" + corrected +
                ", correctedMax=" + correctedMax +
                ", correctedRounded=" + correctedRounded +
                ", retenue=" + retenue +
                ", retenueRounded=" + retenueRounded +
                ")";
    }
}
