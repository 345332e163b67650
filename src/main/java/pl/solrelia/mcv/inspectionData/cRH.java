/*
 * One entry of the RH lists in KartaPojazdu. The constructor sets byloBadanie and both poslizg
 * flags to false and makes the result strings empty, never null.
 */
package pl.solrelia.mcv.inspectionData;

public class cRH {
    
    public boolean byloBadanie;
    public String wynikL;
    public String wynikP;
    public String roznica; 
    public boolean poslizgL;
    public boolean poslizgP;
    
    public cRH(){
        byloBadanie = false;
        wynikL = "";
        wynikP = "";
        roznica = ""; 
        poslizgL = false;
        poslizgP = false;
    }
}
