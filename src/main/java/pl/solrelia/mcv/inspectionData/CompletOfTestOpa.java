/*
 * Test outcome holding Acceleration records, an average k, repeat, done and overall flags, and a
 * conditioning temperature with bounds and a result code.
 */
package pl.solrelia.mcv.inspectionData;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CompletOfTestOpa {
    public boolean shouldBeRepeated;
    public boolean wykonany;
    public boolean OverallResult;
    public double kAvg;
    public List<Acceleration> Accelerations;
    public double conditioningTemperatureValue;
    public double conditioningTemperatureMin;
    public double conditioningTemperatureMax;
    public int conditioningResult;

    /**
     * Only the list is created, so Accelerations starts empty. The conditioning fields keep Java's
     * default of 0.
     */
    public CompletOfTestOpa() {
        shouldBeRepeated = false;
        wykonany = false;
        OverallResult = false;
        kAvg = 0;
        Accelerations = new ArrayList<>();
    }


}
