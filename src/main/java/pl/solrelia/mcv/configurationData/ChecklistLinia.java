/*
 * Holds a named line and its ordered list of checklist items.
 */
package pl.solrelia.mcv.configurationData;

import java.util.ArrayList;

public class ChecklistLinia {

	public String nazwaLinii = "";
	public ArrayList<ChecklistPozycja> listaKontrolna = new ArrayList<ChecklistPozycja>();

}
