package pl.solrelia.multilinesystem.mobileUI.fragmenty;

/**
 * Parking-brake (RHP) screen. It shows the same live RH readings as fragment_rhr.
 */
public class fragment_rhp extends fragment_rhr {
}
