/*
 * Mutable state shared through public fields that start at zero, false or fixed defaults. Two
 * methods derive left and right sums from the eight-slot waga array.
 */
package pl.solrelia.mcv.inspectionData;

public class InputState {
  public double unxValAnal = 0.0D;
  
  public double unxVal = 0.0D;
  
  public double tuzLVal = 0.0D;
  
  public double tuzPVal = 0.0D;
  
  public double tuzLValMin = 0.0D;
  
  public double tuzLL = 0.0D;
  
  public double tuzLP = 0.0D;
  
  public double tuzPL = 0.0D;
  
  public double tuzPP = 0.0D;
  
  public double tuzPValMin = 0.0D;
  
  public double tuzLValMax = 0.0D;
  
  public double tuzPValMax = 0.0D;
  
  public double rhLVal = 0.0D;
  
  public double rhPVal = 0.0D;
  
  public double BTT = 0.0D;
  
  public int hzL = 0;
  
  public int hzP = 0;
  
  public boolean NL = false;
  
  public boolean NP = false;
  
  public boolean OL = false;
  
  public boolean OP = false;
  
  public boolean PL = false;
  
  public boolean PP = false;
  
  /**
   * These two arrays have nine slots each, unlike the eight of waga.
   */
  public double[] naciski = new double[9];
  
  public double[] cisnienia = new double[9];
  
  /**
   * Final fixes only the array reference; its eight elements stay writable and feed both weight
   * sums.
   */
  public final double[] waga = new double[8];
  
  public String st20Status = "-----";
  
  public boolean st20IsDown = false;
  
  public boolean T = false;
  
  public double st20Kmh = 0.0D;
  
  /**
   * Starts at 1000, while the other speed fields start at zero.
   */
  public double st20Kmh_lewa = 1000.0D;
  
  public double st20Kmh_prawa = 0.0D;
  
  public double slmDb = 0.0D;
  
  public boolean isRhTestOn = false;
  
  public boolean isSpeedTesterTestOn = false;
  
  public boolean zezwolNaZmianePredkosci = false;
  
  public double stanBateriiSPTM = 0.0D;
  
  /**
   * Sums indices 0, 1, 4 and 5; with waga = {1,2,3,4,5,6,7,8} this gives 1+2+5+6 = 14.
   */
  public double getRhWeightLeft() {
    return waga[0] + waga[1] + waga[4] + waga[5];
  }
  
  /**
   * Sums the other four indices, 2, 3, 6 and 7; the same array gives 3+4+7+8 = 22.
   */
  public double getRhWeightRight() {
    return waga[2] + waga[3] + waga[6] + waga[7];
  }
}
