/*
 * Immutable pairing of an inspection id with its checklist entries; the List is stored as passed,
 * not copied.
 */
package pl.solrelia.mcv.results;

import java.util.List;

import lombok.Value;

@Value
public final class ResultChecklist {
    private final int inspectionId;
    private final List<CheckListObject> checklist;

    public ResultChecklist(int inspectionId, List<CheckListObject> checklist) {
        this.inspectionId = inspectionId;
        this.checklist = checklist;
    }
}
