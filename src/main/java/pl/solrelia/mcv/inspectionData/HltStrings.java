/*
 * Formats twelve Double readings into strings once, at construction, and getJson splices them into
 * a JSON object under the key "hlt", with each value as a quoted string. The first eight readings
 * keep two decimals and the last four keep none. The fields are final, so the output never changes
 * after construction.
 */
package pl.solrelia.mcv.inspectionData;

public class HltStrings {
  private final String MLV;
  
  private final String MRV;
  
  private final String DLV;
  
  private final String DRV;
  
  private final String MLH;
  
  private final String MRH;
  
  private final String DLH;
  
  private final String DRH;
  
  private final String DLcd;
  
  private final String DRcd;
  
  private final String MLhe;
  
  private final String MRhe;
  
  public static final String FORMAT_2_DIGITS = "%.02f";
  
  public static final String FORMAT_NO_DIGITS = "%.0f";
  
  /**
   * String.format uses the JVM default locale, so 1.5 becomes "1.50" or "1,50" depending on it. A
   * null argument formats as "null".
   */
  public HltStrings(Double mlv, Double mrv, Double dlv, Double drv, Double mlh, Double mrh, Double dlh, Double drh, Double dlCd, Double drCd, Double mlHe, Double mrHe) {
    MLV = String.format("%.02f", new Object[] { mlv });
    MRV = String.format("%.02f", new Object[] { mrv });
    DLV = String.format("%.02f", new Object[] { dlv });
    DRV = String.format("%.02f", new Object[] { drv });
    MLH = String.format("%.02f", new Object[] { mlh });
    MRH = String.format("%.02f", new Object[] { mrh });
    DLH = String.format("%.02f", new Object[] { dlh });
    DRH = String.format("%.02f", new Object[] { drh });
    // Rounding is half-up, so 12.5 becomes "13".
    DLcd = String.format("%.0f", new Object[] { dlCd });
    DRcd = String.format("%.0f", new Object[] { drCd });
    MLhe = String.format("%.0f", new Object[] { mlHe });
    MRhe = String.format("%.0f", new Object[] { mrHe });
  }
  
  public String getJson() {
    // Values are inserted without escaping, and the keys appear in the same order as the
    // constructor parameters.
    String out = "{\"hlt\":{\"MLV\":\"" + MLV + "\"," + "\"MRV\":\"" + MRV + "\"," + "\"DLV\":\"" + DLV + "\"," + "\"DRV\":\"" + DRV + "\"," + "\"MLH\":\"" + MLH + "\"," + "\"MRH\":\"" + MRH + "\"," + "\"DLH\":\"" + DLH + "\"," + "\"DRH\":\"" + DRH + "\"," + "\"DLcd\":\"" + DLcd + "\"," + "\"DRcd\":\"" + DRcd + "\"," + "\"MLhe\":\"" + MLhe + "\"," + "\"MRhe\":\"" + MRhe + "\"}}";
    return out;
  }
}
