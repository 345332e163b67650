/*
 * Immutable record that links an inspection id to one Gasbox, which is held by reference as passed
 * in.
 */
package pl.solrelia.mcv.results;

import lombok.Value;
import pl.solrelia.mcv.inspectionData.Gasbox;

@Value
public final class ResultGas {

    public final int inspectionId;
    public final Gasbox gas;

    public ResultGas(int inspectionId, Gasbox gas) {
        this.inspectionId = inspectionId;
        this.gas = gas;
    }
}
