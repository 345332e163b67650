/*
 * Collects opacity test state, flags, the average k, accelerations and conditioning temperature
 * limits, built empty through Lombok's no-argument constructor and filled by setters.
 */
package pl.solrelia.mcv.reportData;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;
import pl.solrelia.mcv.inspectionData.Acceleration;

@Data
@ToString
public class OpacityResult {

    private int opaId;
    private boolean shouldBeRepeated = false;
    private boolean done = false;
    private boolean OverallResult = false;
    private double kAvg = 0;
    /**
     * Starts as an empty list, not null, so accelerations can be added right away.
     */
    private List<Acceleration> Accelerations = new ArrayList<>();
    private double conditioningTemperatureValue;
    private double conditioningTemperatureMin;
    private double conditioningTemperatureMax;
    private double criteria_k = 0;
}
