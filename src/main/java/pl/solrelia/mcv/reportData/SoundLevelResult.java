/*
 * Holds one sound level reading with an engine flag; Lombok's @Data adds accessors, equals,
 * hashCode and toString.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class SoundLevelResult {
    private int slId;
    private double soundLevel;
    private boolean engine;

    public SoundLevelResult(int slId, double soundLevel, boolean engine) {
        this.slId = slId;
        this.soundLevel = soundLevel;
        this.engine = engine;
    }
}
