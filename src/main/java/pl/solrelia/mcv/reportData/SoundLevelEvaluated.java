/*
 * Combines engine and horn sound level results with their limit values and pass flags; with only
 * @Data, instances start empty and are filled through setters.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class SoundLevelEvaluated {
    private int sleId;                                  //Sound Level Emission Id
    private int inspectionId;                           //Inspection Id
    private int VId;                                    //Vehicle Id
    private SoundLevelResult engine;
    private SoundLevelResult horn;
    private double maxEngineSoundLevel;
    /**
     * Stored as set; nothing here checks it against the limit.
     */
    private boolean passEngineSoundLevel;
    private double minHornSoundLevel;
    private boolean passHornSoundLevel;

}
