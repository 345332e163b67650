/*
 * Four measurement kinds; BadanieOcena acts only on Roboczy and Postojowy.
 */
package pl.solrelia.mcv.enums;

public  enum WybranyRodzajPomiaruRH {
	Roboczy, Postojowy, Awaryjny, Wspomaganie_zjazdu;
}
