/*
 * Data holder for one defect found in an inspection, with names, code, evaluation, comment,
 * position, axle and a numeric status.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class Defect {
    private int id;
    private int inspectionId;
    private int iddiagnosta;
    private String namefr;
    private String namear;
    private String code;
    private String eval;
    private String comment;
    private String position;
    private int axle;
    private int status;

    public Defect(int id, int inspectionId, int iddiagnosta, String namefr, String namear, String code, String eval, String comment, String position, int axle, int status) {
        this.id = id;
        this.inspectionId = inspectionId;
        this.iddiagnosta = iddiagnosta;
        this.namefr = namefr;
        this.namear = namear;
        this.code = code;
        this.eval = eval;
        this.comment = comment;
        this.position = position;
        this.axle = axle;
        this.status = status;
    }
}
