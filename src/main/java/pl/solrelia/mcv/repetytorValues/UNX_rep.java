/*
 * Holds three public string fields, each starting as "-", with no behaviour.
 */
package pl.solrelia.mcv.repetytorValues;

public class UNX_rep {
    public String unx_w = "-";
    public String unx_min = "-";
    public String unx_max = "-";
}
