package pl.solrelia.mcv.enums;

/**
 * The numbers in the stage comments equal the ordinals and stay true only while the order is kept.
 * Pomiar_zakonczony is 9.
 */
public  enum RhSurveyStage {
    Inicjalizacja, /** 0: oczekiwaniego na gotowosc procesu logiki ... */
    Najazd_niepoprawny, /** 1: npojazd nie pawidlowo najechal w bryplkie*/
    Najazd_poprawny, /** 2: pojazd prawidlowo najechal w bryplkie*/
    Tarowanie, /** 3: tarowanie */
    Start_silnikow, /** 4: start silnikow i przyslnienie predkosci */
    Pomiar_oporow_toczenia, /** 5: pomiar oporow toczenia */
    Pomiar_owalizacji, /** 6: pomiar owalizacji - obsługa suwmiarki*/
    Pomiar_zasadniczy, /** 7: pomiar zasadniczy */
    Obliczenia, /** 8: nastepuja obliczenia */
    Pomiar_zakonczony,
    Wynik_wyslany,    /** 10: wysylanie wynikow */
    Evaluation, /** 11: ocena wynikow pomiaru */
    /**
     * Stages from here on carry no numbered comments. Their ordinals continue from 12.
     */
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
    Nie_wybrano_pojazdu,
    STOP_awaryjny,
    Trojkolowiec_najazd_niepoprawny,
    Trojkolowiec_najazd_poprawny,
    Trojkolowiec_start_silnika,
    Trojkolowiec_opory_toczenia,
    Trojkolowiec_sily_hamowania,
}
