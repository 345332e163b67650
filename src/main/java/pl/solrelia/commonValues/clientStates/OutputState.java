/*
 * Mutable holder of output flags, display strings and gauge values, all kept in public fields that
 * are read and written directly. Zerowanie resets only part of this state, setKomunikat sets the
 * message text and its colour together, and Budowa_ramki_na_podstawie_danych reads the boolean
 * flags in a fixed order into one String.
 */
package pl.solrelia.commonValues.clientStates;

import pl.solrelia.commonValues.constatnts.TypRolek;

public class OutputState {

    /**
     * Each of the four flag arrays must keep three elements, because Zerowanie and the frame
     * builder address indexes 0, 1 and 2 directly.
     */
    public boolean[] RHO = {false, false, false};
    public boolean[] RHC = {false, false, false};
    public boolean[] RHR = {false, false, false};
    public boolean[] TUZ = {false, false, false};

    public boolean Sound=false;
    public boolean LED=false;
    public boolean UBR=false;

    public boolean USP=false;

    public TypRolek RH_typ=TypRolek.NOT_SET;

    public boolean speed_slow=true;

    public String Komunikat = "";
    public int Komunikat_kolor = -65536; // red (ARGB 0xFFFF0000)

    public int Nr_osi =1;
    public String Czas_pomiaru ="";
    public String UNX_wartosc ="";
    public String TUZ_Wynik_L ="";
    public String TUZ_Wynik_P ="";
    public String TUZ_Wynik_roznica ="";
    public String TUZ_nacisk_kola_L ="";
    public String TUZ_nacisk_kola_P ="";

    public double RH_zegary_zakres =6.0;
    public double RH_zegar_L =2.0;
    public double RH_zegar_P =4.0;
    public String RH_Roznica ="";
    /**
     * These two are boxed Boolean, unlike the other flags, so they can hold null, and unboxing
     * null to boolean throws NullPointerException.
     */
    public Boolean RH_poslizg_L =false;
    public Boolean RH_poslizg_P =false;
    public String RH_dzwignia_hmulca ="";
    public String RH_nacisk_osi ="";
    public boolean RH_BMS_cisnienie_mode=false;

    public double ST20_speed_kmh = 0.0;
    public boolean ST20_move_platform_down = false;
    public double ST20_max_speed = 120.0;

    public double SLM_dB = 0.0;
    public int SLM_progress = 0;


    /**
     * Resets Nr_osi to 1, the four flag arrays, Sound, LED, UBR, USP, ST20_speed_kmh and SLM_dB.
     * Every other field keeps its value: the strings, Komunikat and its colour, RH_typ,
     * speed_slow, the RH gauge values, ST20_move_platform_down, ST20_max_speed and SLM_progress. A
     * new field that must be cleared has to be added here.
     */
    public void Zerowanie()
    {
        Nr_osi =1;

        // A chained assignment evaluates right to left, so one statement sets all three slots to
        // false.
        RHO[2] = RHO[1] = RHO[0] = false;
        RHC[2] = RHC[1] = RHC[0] = false;
        RHR[2] = RHR[1] = RHR[0] = false;
        TUZ[2] = TUZ[1] = TUZ[0] = false;

        Sound = false;
        LED = false;
        UBR = false;
        USP=false;

        ST20_speed_kmh = 0.0;
        SLM_dB = 0.0;
    }

    /**
     * Sets the text and the colour in one call. The colour uses the same ARGB int form as the
     * Komunikat_kolor default.
     */
    public void setKomunikat(String tex,int kolor)
    {
        Komunikat=tex;
        Komunikat_kolor=kolor;
    }

    public String Budowa_ramki_na_podstawie_danych()
    {
        // The flags are read in a fixed order: RHO, RHC, RHR and TUZ at indexes 0 to 2, then
        // Sound, LED, UBR and USP.
        String wyniki =   "" //KONTROLKI
                +(RHO[0] ? "" : "")
                +(RHO[1] ? "" : "")
                +(RHO[2] ? "" : "")
                +""
                +(RHC[0] ? "" : "")
                +(RHC[1] ? "" : "")
                +(RHC[2] ? "" : "")
                +""
                +(RHR[0] ? "" : "")
                +(RHR[1] ? "" : "")
                +(RHR[2] ? "" : "")
                +""
                +(TUZ[0] ? "" : "")
                +(TUZ[1] ? "" : "")
                +(TUZ[2] ? "" : "")
                +""
                +(Sound ? "" : "")
                +(LED?"":"")
                +(UBR?"":"")
                +""
                +(USP?"":"")
                +""
                ;

        return wyniki;
    }

}
