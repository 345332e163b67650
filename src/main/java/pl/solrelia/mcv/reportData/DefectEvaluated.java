/*
 * Holds a list of defects and a single boolean overall result.
 */
package pl.solrelia.mcv.reportData;

import java.util.List;

import lombok.Data;

@Data
public class DefectEvaluated {
    private List<Defect> defectList;
    private boolean overallResult;
}
