/*
 * Callback that Kontrola_odcisku_palca calls after writing a fingerprint outcome.
 */
package pl.solrelia.multilinesystem.tools;

public interface OdciskPalcaEvent {
    void Change_state();
}
