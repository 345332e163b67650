/*
 * Thirty-four state constants, in a general block of eleven followed by groups that share a name
 * prefix (Postojowy, H4x4, Motocykl, Wspomaganie_zjazdu). ordinal() and compareTo follow
 * declaration order, so inserting a constant shifts the ordinal of every constant after it.
 */
package pl.solrelia.commonValues.constatnts;

public enum StanPomiaruRH {
    Inicjalizacja,
    Najazd_niepoprawny,
    Najazd_poprawny,
    Tarowanie,
    Start_silnikow,
    Pomiar_oporow_toczenia,
    Pomiar_owalizacji,
    Pomiar_zasadniczy,
    Obliczenia,
    Pomiar_zakonczony,
    Wynik_wyslany,

    Postojowy_start_silnika_L,
    Postojowy_pomiar_kola_L,

    Postojowy_pauza_przed_pomiarem_kola_P,
    Postojowy_start_silnika_P,
    Postojowy_pomiar_kola_P,

    H4x4_Start_silnikow_L,
    H4x4_Pomiar_oporow_toczenia_L,
    H4x4_Zasadniczy_L,

    H4x4_Pauza_przed_pomiarem_P,
    H4x4_Start_silnikow_P,
    H4x4_Pomiar_oporow_toczenia_P,
    H4x4_Zasadniczy_P,

    Motocykl_najazd_niepoprawny,
    Motocykl_najazd_poprawny,
    Motocykl_start_silnika,
    Motocykl_oproy_toczenia,
    Motocykl_sily_hamowania,

    Wspomaganie_zjazdu_start,
    Wspomaganie_zjazdu_brak_najazdu,
    Wspomaganie_zjazdu_silniki_start,
    Wspomaganie_zjazdu_oczekiwanie,

    /**
     * These last two stand outside the prefixed groups, and appending new constants after them
     * leaves every existing ordinal unchanged.
     */
    Nie_wybrano_pojazdu,
    STOP_awaryjny
}
