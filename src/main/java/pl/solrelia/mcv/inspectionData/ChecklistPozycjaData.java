/*
 * One checklist entry with an id, a description, and visibility and group flags. The constructor
 * sets id 0, an empty description and both flags false.
 */
package pl.solrelia.mcv.inspectionData;

import lombok.Data;

@Data
public class ChecklistPozycjaData {
    public int id;
    public String opis;
    public boolean widoczny;
    /** Pozycja nadrzędna grupy, tylko dla grup.*/
    public boolean grupa;

    public ChecklistPozycjaData() {
        id = 0;
        opis = "";
        widoczny = false;
        grupa = false;
    }
}
