/*
 * Process-wide holder, reached through getInstance, for Android objects and settings that screens
 * share. It holds preferences, the current activity and fragment, network managers, a RestClient
 * and a files directory, most of them as public fields set from outside. It also builds per-module
 * maps of display text, each filled by its own fill method. Text is resolved through the injected
 * resourceGetter, so the maps hold real strings only if setResourceGetter ran first;
 * fillRhLangPack also needs pref. Getters hand out the maps themselves, so later fills are visible
 * to earlier callers.
 */
package pl.solrelia.multilinesystem.singletons;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import pl.solrelia.commonTools.communication.RestClient;
import pl.solrelia.mcv.inspectionData.RepetiteurInfoData;
import pl.solrelia.multilinesystem.Diagnostyka;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.Repetytor_IP;

public class ContextsHandle {
    /**
     * volatile so that double-checked locking in getInstance never lets a thread see a partly
     * built instance.
     */
    private static volatile ContextsHandle instance = null;
    public SharedPreferences pref;
    public Diagnostyka diagnostyka = null;
    /**
     * Placeholder until setResourceGetter runs. It only turns the id into text, so
     * getRAsString(42) returns "42" and the fill methods would store ids rather than text.
     */
    private Function<Integer, String> resourceGetter = Object::toString;
    /**
     * The default returns null for every input, so getRepetytor yields null until
     * setRepetytorGetter supplies a real lookup.
     */
    private Function<RepetiteurInfoData, Repetytor_IP> repetytorGetter = (repetiteurInfoData -> null);
    /**
     * Typed as the platform android.app.Fragment, while ActivityWithLoginDialog.switchConntent
     * takes an androidx Fragment.
     */
    public Fragment curr_fragment = null;
    public WifiManager wifiManager = null;
    public PackageInfo pInfo;
    public ConnectivityManager connectivityManager;
    public String android_id =  "";
    public ActivityWithLoginDialog activity = null;
    public AppCompatActivity appCompatActivity = null;
    /**
     * Created eagerly with the singleton. Most other fields stay null or empty until code outside
     * this class assigns them.
     */
    public RestClient restClient = new RestClient();;
    public File Files_dir;

    private ContextsHandle(){
    }

    /**
     * The unsynchronized first check keeps later calls lock-free. The second check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static ContextsHandle getInstance(){
        // Double Check Locking
        if(instance == null){
            synchronized(ContextsHandle.class){
                if(instance == null){
                    instance = new ContextsHandle();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live map, not a copy, and it stays empty until fillSlmLangPack has run. The
     * other getters below follow the same rule.
     */
    public Map<String, String> getSlmLangPack() {
        return slmLangPack;
    }
    public Map<String, String> getHltLangPack() {
        return hltLangPack;
    }
    public Map<String, String> getGasLangPack() {
        return gasLangPack;
    }
    public Map<String, String> getRhLangPack() {
        return rhLangPack;
    }
    public Map<String, String> getTuzLangPack() {
        return tuzLangPack;
    }
    public Map<String, String> getUnxLangPack() {
        return unxLangPack;
    }
    public Map<String, String> getStLangPack() {
        return stLangPack;
    }
    public Map<String, String> getSptOtcLangPack() {
        return sptOtcLangPack;
    }

    /**
     * Delegates to whichever resourceGetter is current at the moment of the call; nothing is
     * cached here.
     */
    public String getRAsString (int resourceId) {
        return resourceGetter.apply(resourceId);
    }
    public Repetytor_IP getRepetytor(RepetiteurInfoData repetiteurInfoData) {
        return repetytorGetter.apply(repetiteurInfoData);
    }

    /**
     * Must be called before any fill method. The fills copy the resolved strings into the maps and
     * do not update them if the getter changes later.
     */
    public void setResourceGetter(Function<Integer, String> toSet) {
        this.resourceGetter = toSet;
    }

    public void setRepetytorGetter(Function<RepetiteurInfoData, Repetytor_IP> repetitor_ipFunction) {
        this.repetytorGetter = repetitor_ipFunction;
    }
    /**
     * Field initializers run before the constructor, so this map exists, empty, as soon as
     * getInstance returns. It is filled by fillTuzLangPack and read through getTuzLangPack.
     */
    private Map<String, String> tuzLangPack = new HashMap<>();
    /**
     * put replaces existing keys, so calling a fill method again refreshes the values instead of
     * adding duplicates.
     */
    public void fillTuzLangPack() {
        tuzLangPack.put("oczekiwanie_na_poprawny_najazd", getRAsString(R.string.oczekiwanie_na_poprawny_najazd));
        tuzLangPack.put("najazd_poprawny", getRAsString(R.string.najazd_poprawny));

        tuzLangPack.put("pomiar_kola_lewego", getRAsString(R.string.pomiar_kola_lewego));
        tuzLangPack.put("pomiar_kola_prawego", getRAsString(R.string.pomiar_kola_prawego));

        tuzLangPack.put("pomiar_wykonany", getRAsString(R.string.pomiar_wykonany));
    }

    private Map<String, String> unxLangPack = new HashMap<>();
    /**
     * pomiar_wykonany and oczekiwanie_na_przejazd also appear in other packs. Each pack is a
     * separate map, so filling one never changes another.
     */
    public void fillUnxLangPack() {
        unxLangPack.put("oczekiwanie_na_przejazd", getRAsString(R.string.oczekiwanie_na_przejazd));
        unxLangPack.put("pomiar", getRAsString(R.string.pomiar));
        unxLangPack.put("pomiar_wykonany", getRAsString(R.string.pomiar_wykonany));

    }

    private Map<String, String> slmLangPack = new HashMap<>();
    /**
     * The st20_pomiar_zakonczony entry reuses a resource that is also placed in stLangPack.
     */
    public void fillSlmLangPack() {
        slmLangPack.put("slm_kliknija_aby_rozpoczac_pomiar", getRAsString(R.string.slm_kliknija_aby_rozpoczac_pomiar));
        slmLangPack.put("slm_trwa_pomiar",getRAsString(R.string.slm_trwa_pomiar) );
        slmLangPack.put("st20_pomiar_zakonczony",getRAsString(R.string.st20_pomiar_zakonczony) );
    }

    private Map<String, String> hltLangPack = new HashMap<>();
    /**
     * Each key is exactly the name of the resource it resolves, so a caller looks an entry up by
     * that same identifier.
     */
    public void fillHltLangPack() {
        hltLangPack.put("hlt_feedback_06h",getRAsString(R.string.hlt_feedback_06h) );
        hltLangPack.put("hlt_feedback_15h",getRAsString(R.string.hlt_feedback_15h) );
        hltLangPack.put("hlt_feedback_49h",getRAsString(R.string.hlt_feedback_49h) );
        hltLangPack.put("hlt_feedback_4ah",getRAsString(R.string.hlt_feedback_4ah) );
        hltLangPack.put("hlt_feedback_48h",getRAsString(R.string.hlt_feedback_48h) );
        hltLangPack.put("hlt_feedback_56h",getRAsString(R.string.hlt_feedback_56h) );
        hltLangPack.put("hlt_feedback_58h",getRAsString(R.string.hlt_feedback_58h) );
        hltLangPack.put("hlt_feedback_55h",getRAsString(R.string.hlt_feedback_55h) );
        hltLangPack.put("hlt_feedback_52h",getRAsString(R.string.hlt_feedback_52h) );
        hltLangPack.put("hlt_feedback_47h",getRAsString(R.string.hlt_feedback_47h) );
        hltLangPack.put("hlt_feedback_53h",getRAsString(R.string.hlt_feedback_53h) );
        hltLangPack.put("hlt_feedback_4fh",getRAsString(R.string.hlt_feedback_4fh) );
        hltLangPack.put("hlt_feedback_61h",getRAsString(R.string.hlt_feedback_61h) );
        hltLangPack.put("hlt_feedback_62h",getRAsString(R.string.hlt_feedback_62h) );
        hltLangPack.put("hlt_feedback_63h",getRAsString(R.string.hlt_feedback_63h) );
        hltLangPack.put("hlt_feedback_64h",getRAsString(R.string.hlt_feedback_64h) );
        hltLangPack.put("hlt_feedback_65h",getRAsString(R.string.hlt_feedback_65h) );
        hltLangPack.put("hlt_feedback_66h",getRAsString(R.string.hlt_feedback_66h) );
    }



    private Map<String, String> gasLangPack = new HashMap<>();



    /**
     * Every key equals the name of the resource it resolves.
     */
    public void fillGasLangPack() {
        gasLangPack.put("oczekiwanie_na_przejazd",getRAsString(R.string.oczekiwanie_na_przejazd) );
        gasLangPack.put("initalize",getRAsString(R.string.initalize) );
        gasLangPack.put("ready_to_start",getRAsString(R.string.ready_to_start) );
        gasLangPack.put("wait_for_result",getRAsString(R.string.wait_for_result) );
        gasLangPack.put("gas_test_in_progress",getRAsString(R.string.gas_test_in_progress) );
        gasLangPack.put("ask_for_result",getRAsString(R.string.ask_for_result) );
        gasLangPack.put("gas_test_failed",getRAsString(R.string.gas_test_failed) );
        gasLangPack.put("test_completed",getRAsString(R.string.test_completed) );
        gasLangPack.put("no_results",getRAsString(R.string.no_results) );
        gasLangPack.put("pass",getRAsString(R.string.pass) );
        gasLangPack.put("fail",getRAsString(R.string.fail) );
        gasLangPack.put("connection_failed",getRAsString(R.string.connection_failed) );
        gasLangPack.put("error",getRAsString(R.string.error) );

    }


    private Map<String, String> rhLangPack = new HashMap<>();
    public void fillRhLangPack() {
        // This entry is a setting, not text. It reads pref with "3" as the default when the
        // preference is absent, and throws NullPointerException if pref has not been assigned yet.
        rhLangPack.put( "rh_czas_zalaczenia_drugiej_rolki", pref.getString ("rh_czas_zalaczenia_drugiej_rolki", "3"));
        rhLangPack.put( "oczekiwanie_na_poprawny_najazd", getRAsString(R.string.oczekiwanie_na_poprawny_najazd));
        rhLangPack.put( "najazd_poprawny", getRAsString(R.string.najazd_poprawny));
        rhLangPack.put( "uwaga_silniki_start", getRAsString(R.string.uwaga_silniki_start));
        rhLangPack.put( "pomiar_oporow_toczenia", getRAsString(R.string.pomiar_oporow_toczenia));
        rhLangPack.put( "powoli_zwiekszaj_sile_hamowania", getRAsString(R.string.powoli_zwiekszaj_sile_hamowania));
        rhLangPack.put( "pomiar_wykonany", getRAsString(R.string.pomiar_wykonany));
        rhLangPack.put("parkingBreakAxle1", getRAsString(R.string.parkingBreakAxle1));
        // Keys put a second time still leave one entry, and the later put stores the same value.
        rhLangPack.put( "uwaga_silniki_start", getRAsString(R.string.uwaga_silniki_start));
        rhLangPack.put( "powoli_zwiekszaj_sile_hamowania", getRAsString(R.string.powoli_zwiekszaj_sile_hamowania));
        rhLangPack.put( "zwolnij_hamulec", getRAsString(R.string.zwolnij_hamulec));
        // kliknij_aby_kontynuowac is filled from the oczekiwanie_na_poprawny_najazd resource, so
        // both keys map to the same text.
        rhLangPack.put( "kliknij_aby_kontynuowac", getRAsString(R.string.oczekiwanie_na_poprawny_najazd));
        rhLangPack.put( "rhb_at_least_one_roll", getRAsString(R.string.rhb_at_least_one_roll));
        rhLangPack.put("brak_poprawnego_najazdu", getRAsString(R.string.brak_poprawnego_najazdu));
        rhLangPack.put("wspomaganie_zjazdu", getRAsString(R.string.wspomaganie_zjazdu));
        rhLangPack.put("zjedz_z_rolek", getRAsString(R.string.zjedz_z_rolek));
        rhLangPack.put( "vehicle_not_selected", getRAsString(R.string.vehicle_not_selected));
        rhLangPack.put("zatrzymanie_awaryjne", getRAsString(R.string.zatrzymanie_awaryjne));
        rhLangPack.put("rygiel", getRAsString(R.string.rygiel));
    }



    /**
     * final, unlike the other maps, so only its contents can change and never the reference that
     * getStLangPack returns.
     */
    private final Map<String, String> stLangPack = new HashMap<>();
    public void fillStLangPack() {
        // The local alias only shortens the lines below; the entries land in stLangPack.
        Map<String, String> langPack = stLangPack;
        langPack.put("st20_speed_tester", getRAsString(R.string.st20_speed_tester));
        langPack.put("st20_opuszczanie", getRAsString(R.string.st20_opuszczanie));
        langPack.put("st20_utrzymuj_predkosc", getRAsString(R.string.st20_utrzymuj_predkosc));
        langPack.put("st20_stop", getRAsString(R.string.st20_stop));
        langPack.put("st20_pomiar_zakonczony", getRAsString(R.string.st20_pomiar_zakonczony));
        langPack.put("rhb_at_least_one_roll", getRAsString(R.string.rhb_at_least_one_roll));
        langPack.put("slm_kliknija_aby_rozpoczac_pomiar", getRAsString(R.string.slm_kliknija_aby_rozpoczac_pomiar));
        langPack.put("st20_zwolniony", getRAsString(R.string.st20_zwolniony));
        langPack.put("st20_leave_the_device", getRAsString(R.string.st20_leave_the_device));
        langPack.put("Stop_emergency", getRAsString(R.string.Stop_emergency));

        langPack.put("przyspiesz_do_5km", getRAsString(R.string.przyspiesz_do_5km));
        langPack.put("przyspiesz_maksymalnie", getRAsString(R.string.przyspiesz_maksymalnie));
        langPack.put("zatrzymanie", getRAsString(R.string.zatrzymanie));
        langPack.put("tap_zeby_rozpoczac_otc", getRAsString(R.string.tap_zeby_rozpoczac_otc));
        langPack.put("zatrzymanie", getRAsString(R.string.zatrzymanie));
        langPack.put("speed_detected_stop_the_vehicle", getRAsString(R.string.speed_detected_stop_the_vehicle));

        langPack.put("vehicle_not_selected",  getRAsString(R.string.vehicle_not_selected));
        langPack.put("sensor_error",  getRAsString(R.string.sensor_error));
        langPack.put("low_battery",  getRAsString(R.string.low_battery));

        // These four entries are fixed strings, not resources. They stay the same whatever
        // resourceGetter returns and are present even before it is set.
        langPack.put( "wyslanieOtcUdane", "résultat transmis");
        langPack.put( "wyslanieNieudane", "échec du transfert");

        langPack.put( "tryOTC", "envoi en cours");
        langPack.put( "testAborted", "Contrôle annulé");


    }

    private Map<String, String> sptOtcLangPack = new HashMap<>();
    /**
     * Fills sptOtcLangPack, which is read through getSptOtcLangPack. Note the double L in this
     * method's name when calling it.
     */
    public void fillSptOtcLLangPack() {
        sptOtcLangPack.put( "utacSCS_input_diameter", getRAsString(R.string.utacSCS_input_diameter));
        sptOtcLangPack.put( "utacSCS_set_speed_between_20_and_35", getRAsString(R.string.utacSCS_set_speed_between_20_and_35));
        sptOtcLangPack.put( "utacSCS_input_25_probe", getRAsString(R.string.utacSCS_input_25_probe));
        sptOtcLangPack.put( "utacSCS_confirm_speed", getRAsString(R.string.utacSCS_confirm_speed));
        sptOtcLangPack.put( "utacSCS_set_speed_between_50_and_65", getRAsString(R.string.utacSCS_set_speed_between_50_and_65));
        sptOtcLangPack.put( "utacSCS_input_55_probe", getRAsString(R.string.utacSCS_input_55_probe));
        sptOtcLangPack.put( "utacSCS_set_speed_between_over65", getRAsString(R.string.utacSCS_set_speed_between_over65));
        sptOtcLangPack.put( "utacSCS_input_70_probe", getRAsString(R.string.utacSCS_input_70_probe));

        sptOtcLangPack.put( "utacSCS_check_caclulated_data", getRAsString(R.string.utacSCS_check_caclulated_data));
        sptOtcLangPack.put( "utacSCS_input_measurement_20_35", getRAsString(R.string.utacSCS_input_measurement_20_35));
        sptOtcLangPack.put( "utacSCS_input_measurement_50_65", getRAsString(R.string.utacSCS_input_measurement_50_65));
        sptOtcLangPack.put( "utacSCS_input_measurement_over65", getRAsString(R.string.utacSCS_input_measurement_over65));
        sptOtcLangPack.put( "utacSCS_confirm", getRAsString(R.string.utacSCS_confirm));

        sptOtcLangPack.put( "utacSCS_rpm", getRAsString(R.string.utacSCS_rpm));
        sptOtcLangPack.put( "utacSCS_Deviation", getRAsString(R.string.utacSCS_Deviation));

        sptOtcLangPack.put( "OtcLanCalibrationLowBattery", getRAsString(R.string.OtcLanCalibrationLowBattery));

    }
}
