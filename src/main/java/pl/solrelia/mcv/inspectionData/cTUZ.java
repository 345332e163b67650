/*
 * One entry of the TUZ list in KartaPojazdu. It starts with byloBadanie false and with empty,
 * non-null result strings.
 */
package pl.solrelia.mcv.inspectionData;

public class cTUZ {
    
    public boolean byloBadanie;
    public String wynikL;
    public String wynikP;
    public String roznica; 
    
    public cTUZ(){
        byloBadanie = false;
        wynikL = "";
        wynikP = "";
        roznica = ""; 
    }
}
