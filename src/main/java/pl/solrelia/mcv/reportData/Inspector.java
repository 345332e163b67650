/*
 * Stores an inspector's id, first name and surname, all required by the only constructor, with
 * Lombok-generated accessors.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Inspector {
    private int inspectorId;
    private String inspectorName;
    private String inspectorSurname;

    public Inspector(int inspectorId, String inspectorName, String inspectorSurname) {
        this.inspectorId = inspectorId;
        this.inspectorName = inspectorName;
        this.inspectorSurname = inspectorSurname;
    }
}
