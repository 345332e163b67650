/*
 * Immutable record of an averaged result and a set speed for one inspection.
 */
package pl.solrelia.mcv.results;

import lombok.Value;

@Value
public final class ResultSt {

    public final int inspectionId;
    /**
     * Nothing here ties this flag to the numeric fields, so averageResult and setSpeed are stored
     * whatever its value.
     */
    public final boolean exempted;
    public final double averageResult; //TODO: Raportowac wiecej danych?
    public final double setSpeed;


    public ResultSt(int inspectionId, boolean exempted, double averageResult, double setSpeed) {
        this.inspectionId = inspectionId;
        this.exempted = exempted;
        this.averageResult = averageResult;
        this.setSpeed = setSpeed;
    }
}
