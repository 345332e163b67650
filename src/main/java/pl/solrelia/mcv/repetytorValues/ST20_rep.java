/*
 * Plain holder of five public string fields, each starting as an empty string.
 */
package pl.solrelia.mcv.repetytorValues;

public class ST20_rep {
    public String st20_current_speed = "";
    public String st20_zadana_min = "";
    public String st20_zadana_max = "";
    public String st20_progress = "";
    public String st20_zakres_max = "";
}
