/*
 * Plain mutable checklist item; the constructor sets every field except grupa, which starts false.
 */
package pl.solrelia.mcv.configurationData;

public class ChecklistPozycja {
	public int id;
	public String opis;
	public boolean widoczny;
	public boolean grupa = false;
	public int ikona;

	public ChecklistPozycja(int id, String opis, boolean widoczny, int icon) {
		this.id = id;
		this.opis = opis;
		this.widoczny = widoczny;
		this.ikona = icon;
	}
}
