/*
 * Holds a set of double readings, each paired with a min and max field, plus an int fast_idle;
 * Lombok generates accessors, equals/hashCode, toString, a no-args constructor and an all-args
 * constructor.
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
public class GasBoxIdle {
  /**
   * The all-args constructor takes its parameters in field declaration order, starting with this
   * int.
   */
  int fast_idle;
  
  double rpm;
  
  double rpm_min;
  
  double rpm_max;
  
  double co_corr;
  
  double co_corr_min;
  
  double co_corr_max;
  
  double hc;
  
  double hc_min;
  
  double hc_max;
  
  double lambda;
  
  double lambda_min;
  
  double lambda_max;
  
  double co2;
  
  double co2_min;
  
  double co2_max;
  
  double co;
  
  double co_min;
  
  double co_max;
  
  double o2;
  
  double o2_min;
  
  double o2_max;
  
  double nox;
  
  double nox_min;
  
  double nox_max;
}
