/*
 * One UNX list entry: a byloBadanie flag that starts false, and an empty result string.
 */
package pl.solrelia.mcv.inspectionData;

public class cUNX {
    
    public boolean byloBadanie;
    public String wynik;
    
    public cUNX(){
        byloBadanie = false;
        wynik = "";
    }
}
