/*
 * Single-method contract: implementers receive a mode string through ustawNowyStan.
 */
package pl.solrelia.multilinesystem.singletons;

public interface BaseLogic {
    void ustawNowyStan(String mode);

}
