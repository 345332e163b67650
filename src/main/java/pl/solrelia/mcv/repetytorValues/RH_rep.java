/*
 * Plain holder of public, mutable string fields with no methods; each field starts empty except
 * two.
 */
package pl.solrelia.mcv.repetytorValues;

public class RH_rep {
    public String rh_zakres = "";
    public String rh_L = "";
    public String rh_P = "";

    /**
     * Unlike the other fields, these two start as "0" rather than empty.
     */
    public String rh_Lp = "0";
    public String rh_Pp = "0";

    public String rh_rozn = "";
    public String rh_nacisk = "";
    public String rh_cisn = "";
    public String rh_waga = "";
    public String rh_zad_FL_min = "";
    public String rh_zad_FL_max = "";
    public String rh_zad_FP_min = "";
    public String rh_zad_FP_max = "";
}
