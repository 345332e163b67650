/*
 * Immutable record that links an inspection id to a CompletOfTestOpa, which is held by reference
 * as passed in.
 */
package pl.solrelia.mcv.results;

import lombok.Value;
import pl.solrelia.mcv.inspectionData.CompletOfTestOpa;

@Value
public final class ResultOpa {

    public final int inspectionId;
    public final CompletOfTestOpa opa;

    public ResultOpa(int inspectionId, CompletOfTestOpa opa) {
        this.inspectionId = inspectionId;
        this.opa = opa;
    }
}
