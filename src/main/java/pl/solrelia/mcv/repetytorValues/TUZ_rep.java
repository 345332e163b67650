/*
 * Plain holder of nine public string fields, each starting as "-" rather than empty, with no
 * methods.
 */
package pl.solrelia.mcv.repetytorValues;

public class TUZ_rep {
    public String tuz_l = "-";
    public String tuz_p = "-";
    public String tuz_rozn = "-";
    public String tuz_pom_l = "-";
    public String tuz_pom_p = "-";
    public String tuz_nac_l = "-";
    public String tuz_nac_p = "-";
    public String tuz_poz_l = "-";
    public String tuz_poz_p = "-";
}
