/*
 * Holds one gas test outcome: the conditioning temperature with its min and max, idle and
 * fast-idle readings, and CO, HC and lambda limits.
 */
package pl.solrelia.mcv.reportData;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import pl.solrelia.mcv.inspectionData.GasBoxIdle;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class GasResult {
    private boolean overallResult;
    private boolean executed;
    private int conditioningResult;
    private double conditioningTemperatureValue;
    private double conditioningTemperatureMin;
    private double conditioningTemperatureMax;
    private GasBoxIdle idle;
    private GasBoxIdle fastIdle;
    private double criteria_co_idle = 0;
    private double criteria_co_fast_idle = 0;
    private double criteria_hc_idle = 0;
    private double criteria_hc_fast_idle = 0;
    private double lambda_min = 0;
    private double lambda_max = 0;
    /**
     * Lombok drops the "is" prefix for boolean fields, so these accessors are isHCRed(),
     * setHCRed(), isCORed() and setCORed().
     */
    private boolean isHCRed;
    private boolean isCORed;

}
