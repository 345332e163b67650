/*
 * Mutable holder with public fields for readings, an rpm value with its min and max, and a result
 * flag.
 */
package pl.solrelia.mcv.inspectionData;

public class Idle {
  public boolean result;
  
  public double CO = 0.0D;
  
  public double NOX = 0.0D;
  
  public double HC = 0.0D;
  
  public double CO2 = 0.0D;
  
  public double O2 = 0.0D;
  
  public double rpmValue = 0.0D;
  
  public double rpmMin = 0.0D;
  
  public double rpmMax = 0.0D;
}
