/*
 * Pairs evaluated checklist elements and photos with one overall pass/fail flag.
 */
package pl.solrelia.mcv.reportData;

import java.util.List;

import lombok.Data;

@Data
public class ChecklistEvaluated {
    private List<ChecklistElement> checklistElementList;
    private List<Photo> photos;
    private boolean overallResult;
}
