/*
 * One checklist position's outcome; the only constructor takes all five fields in declared order.
 */
package pl.solrelia.mcv.reportData;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ChecklistElement {
    private int positionId;
    private boolean result;
    private int isPhotoTaken;
    private String opis;
    private boolean positionSet;
}
