/*
 * Closed set of four constants with no fields or methods.
 */
package pl.solrelia.commonValues.constatnts;

public enum RodzajPomiaruRH {
    Roboczy,
    Postojowy,
    Awaryjny,
    Wspomaganie_zjazdu
}
