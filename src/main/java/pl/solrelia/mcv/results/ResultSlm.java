/*
 * Immutable record of one inspection's maxValue, labelled by a free-form testType string whose
 * content nothing here checks.
 */
package pl.solrelia.mcv.results;

import lombok.Value;

@Value
public final class ResultSlm {

    public final int inspectionId;
    public final double maxValue;
    public final String testType;

    public ResultSlm(int inspectionId, double maxValue, String testType) {
        this.inspectionId = inspectionId;
        this.maxValue = maxValue;
        this.testType = testType;
    }
}
