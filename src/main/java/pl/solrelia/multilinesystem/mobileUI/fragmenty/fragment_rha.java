package pl.solrelia.multilinesystem.mobileUI.fragmenty;

/**
 * Emergency-brake (RHA) screen. It shows the same live RH readings as fragment_rhr.
 */
public class fragment_rha extends fragment_rhr {
}
