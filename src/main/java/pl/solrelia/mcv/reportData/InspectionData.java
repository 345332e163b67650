/*
 * Describes one inspection run: its ids, the vehicle and inspector ids, start and end times,
 * reason and remarks, with Lombok accessors, equality and text form.
 */
package pl.solrelia.mcv.reportData;

import java.util.Date;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class InspectionData {
    private int  inspectionId;
    private int inspectionOfficialNumber;
    private int vId;
    private int inspectorId;
    /**
     * Lombok getters and setters pass the Date objects through as they are, so changing a returned
     * Date changes this record too.
     */
    private Date inspectionStartDate;
    private Date inspectionEndDate;
    private String inspectionReason;
    private String inspectionRemarks;

    /**
     * As the only constructor, it blocks Lombok's no-argument constructor, so every field must be
     * supplied here.
     */
    public InspectionData(int inspectionId, int inspectionOfficialNumber, int vId, int inspectorId, Date inspectionStartDate, Date inspectionEndDate, String inspectionReason, String inspectionRemarks) {
        this.inspectionId = inspectionId;
        this.inspectionOfficialNumber = inspectionOfficialNumber;
        this.vId = vId;
        this.inspectorId = inspectorId;
        this.inspectionStartDate = inspectionStartDate;
        this.inspectionEndDate = inspectionEndDate;
        this.inspectionReason = inspectionReason;
        this.inspectionRemarks = inspectionRemarks;
    }
}
