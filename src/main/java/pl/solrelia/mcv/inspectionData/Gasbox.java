/*
 * Groups an overall result, an executed flag and a conditioning temperature with its min and max,
 * and holds two GasBoxIdle records of the same shape.
 */
package pl.solrelia.mcv.inspectionData;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Data
@ToString
public class Gasbox {
  private int overallResult;
  private boolean executed;
  private int conditioningResult;
  private double conditioningTemperatureValue;
  private double conditioningTemperatureMin;
  private double conditioningTemperatureMax;
  /**
   * Both records are null after the no-args constructor until they are set.
   */
  private GasBoxIdle idle;
  private GasBoxIdle fastIdle;
}
