/*
 * Names one checklist line and its items. Both start empty rather than null, so items can be added
 * at once.
 */
package pl.solrelia.mcv.inspectionData;

import java.util.ArrayList;

public class ChecklistLinia {
    public String nazwaLinii;
    public ArrayList<ChecklistPozycjaData> listaKontrolna;

    public ChecklistLinia() {
        nazwaLinii = "";
        listaKontrolna = new ArrayList<ChecklistPozycjaData>();
    }

}
