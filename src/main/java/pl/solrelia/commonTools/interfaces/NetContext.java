/*
 * Three network hooks whose default bodies do nothing, so implementers override only what they
 * need.
 */
package pl.solrelia.commonTools.interfaces;

public interface NetContext {

    default void Bindowanie_do_wysylania_danych_tylko_na_karte_WiFi() {
    }

    default void Wifi_prepare_lollipop() {
    }

    default void Log_network_info(String tag) {
    }
}
