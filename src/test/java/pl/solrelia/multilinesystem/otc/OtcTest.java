package pl.solrelia.multilinesystem.otc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.EditTextPreference;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.solrelia.multilinesystem.AppTest;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.UniDevFinder;
import pl.solrelia.multilinesystem.custom_arrays.Lista_pojazdow_model;
import pl.solrelia.multilinesystem.common_values.LineDevice;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.mobileUI.DialogFListaPojazdow;
import pl.solrelia.multilinesystem.mobileUI.OtclanCalibrationActivity;
import pl.solrelia.multilinesystem.mobileUI.OtclanConfigurationActivity;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_preferences;

/**
 * OTC-LAN runs against the Samba share (stubs/otc_share.sh, run folder /tmp/otc-helper-run-CLASS,
 * user otc/otc) and the SPM-1000 stand-in on 127.0.3.3 (beacon to 127.0.0.1:33110).
 */
@Config(qualifiers = "w1280dp-h800dp")
public abstract class OtcTest extends AppTest {
    protected static final String SPM_HOST = "127.0.3.3";
    protected final File run = new File("/tmp/otc-helper-run-" + getClass().getSimpleName());
    protected final File share = new File(run, "share");
    /** What the SPM-1000 stand-in printed. */
    protected List<String> spmOut = List.of();
    private Process spm;
    private boolean shareUp;

    private ProcessBuilder script(String cmd) {
        ProcessBuilder pb = new ProcessBuilder("bash", "stubs/otc_share.sh", cmd).redirectErrorStream(true);
        pb.environment().put("OTC_RUN", run.getPath());
        return pb;
    }

    /** Starts the Samba stand-in with the vehicle queue of stubs/otc_vehicles.txt. */
    protected void startShare() throws Exception {
        Process p = script("start").start();
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0 || !out.contains("ready")) throw new AssertionError(out);
        shareUp = true;
    }

    /** Runs stubs/otc_share.sh verify on RES/ and returns its output. */
    protected String verifyShare() throws Exception {
        Process p = script("verify").start();
        return new String(p.getInputStream().readAllBytes()) + "exit " + p.waitFor();
    }

    @After
    public void stopShareAndSpm() throws Exception {
        for (String l : spmOut) if (!l.contains("frame")) System.out.println("SPM| " + l);
        if (!shareUp) return;
        script("stop").start().waitFor();
        new ProcessBuilder("rm", "-rf", run.getPath()).start().waitFor();
    }

    /** Starts the SPM-1000 stand-in (serial 0001) on 127.0.3.3 and keeps its output in spmOut. */
    protected void startSpm(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("--host", SPM_HOST, "--beacon-to", "127.0.0.1", "--beacon-port", "33110"));
        cmd.addAll(List.of(args));
        spm = stub("spm1000.py", cmd.toArray(new String[0]));
        spmOut = output.get(spm);
    }

    /** Sends a console command (run, otc, calib, stop...) to the SPM-1000 stand-in. */
    protected void spmCommand(String command) throws Exception {
        spm.getOutputStream().write((command + "\n").getBytes());
        spm.getOutputStream().flush();
    }

    /** The service password, typed by a technician who knows its rule (vendor word and year). */
    protected static String servicePassword() {
        return Integer.toString(("examplevendor" + LocalDateTime.now().getYear()).hashCode() % 1000000000);
    }

    protected static List<LineDevice> devicesOf(String line) {
        return Logika.getInstance().databaseAdapter.getAllDevicesFromLine(line);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the settings screen from the top bar. */
    protected fragment_preferences settings() {
        click(R.id._button_settings);
        idle(300);
        return (fragment_preferences) content();
    }

    /** Enters a text setting as its dialog's OK does. */
    protected static void typeSetting(fragment_preferences settings, String key, String value) {
        EditTextPreference p = settings.findPreference(key);
        if (p.callChangeListener(value)) p.setText(value);
    }

    /** Taps a dialog's positive button (platform or AppCompat dialog). */
    protected static void positive(Dialog d) {
        if (d instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Taps a settings row and answers the service-password dialog. */
    protected void tapWithPassword(fragment_preferences settings, String key, String password) {
        settings.findPreference(key).performClick();
        idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        findEditText(d.getWindow().getDecorView()).setText(password);
        positive(d);
        idle(200);
    }

    private static EditText findEditText(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /** The activity the last tap started, brought up as Android would. */
    protected <T extends Activity> T opened(Class<T> type) {
        return opened(activity, type);
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> screens = new java.util.HashMap<>();

    /** The user comes back to a screen another one covered: it pauses and resumes. */
    protected static void backTo(Activity a) {
        screens.get(a).pause().resume();
        idle(200);
    }

    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        T a = c.get();
        screens.put(a, c);
        idle(200);
        return a;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types text and presses the keyboard's Done key. */
    protected static void typeDone(EditText e, String text) {
        e.setText(text);
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(100);
    }

    /** Waits for the SPM-1000 beacon in the app's device list. */
    protected static void waitForBeacon() {
        waitUntil("SPM-1000 beacon", 40000, () -> new ArrayList<>(UniDevFinder.getInstance().lista_urzadzen)
                .stream().anyMatch(d -> "SPM-1000".equals(d.name)));
    }

    /** Settings, password, the SPM-1000 data, Save. */
    protected OtclanConfigurationActivity configureSpeedTester(String serial) {
        waitForBeacon();
        tapWithPassword(settings(), "otclanConfig", servicePassword());
        OtclanConfigurationActivity c = opened(OtclanConfigurationActivity.class);
        type(c, R.id.ET_eq_model_type, "SPM-1000");
        type(c, R.id.ET_qualification_certifiaqte_no, "CEL-25-004");
        type(c, R.id.ET_sc_device_serial_no, serial);
        type(c, R.id.ET_firmware_ver, "3.1 LAN5.01");
        type(c, R.id.ET_ver_sc_device_specification, "02");
        c.findViewById(R.id.saveOtcLanConfig).performClick();
        idle(300);
        return c;
    }

    /** The SMB user and password, entered in the Samba screen that "Shared folder login" opens. */
    protected void enterShareLogin() {
        settings().findPreference("samba_user_data").performClick();
        idle(300);
        fragment_preferences s = (fragment_preferences) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_fullscreen);
        typeSetting(s, "smb_username", "otc");
        typeSetting(s, "smb_password", "otc");
        waitUntil("share connected (plate area blue)", 20000, this::plateAreaConnected);
    }

    /** Taps the plate area and waits for the vehicle list from CI/. */
    protected ListView vehicleList() {
        waitUntil("vehicles from CI/", 20000, () -> {
            click(R.id._obszar_nr_rejestracyjny);
            idle(300);
            return dialog() instanceof DialogFListaPojazdow;
        });
        DialogFListaPojazdow d = (DialogFListaPojazdow) dialog();
        return d.getView().findViewById(R.id._lista_dostepne_pojazdy);
    }

    protected static int rowOf(ListView list, String plate) {
        for (int i = 0; i < list.getCount(); i++)
            if (plate.equals(((Lista_pojazdow_model) list.getItemAtPosition(i)).nr_rejestracyjny)) return i;
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) rows.append(((Lista_pojazdow_model) list.getItemAtPosition(i)).nr_rejestracyjny).append(' ');
        throw new AssertionError("no row for " + plate + " in " + rows);
    }

    /** Picks a vehicle from the list. */
    protected void pick(String plate) {
        ListView list = vehicleList();
        shadowOf(list).performItemClick(rowOf(list, plate));
        idle(500);
    }

    /** The probe value (wheel rpm) the SPM-1000 stand-in printed for a plateau, as read off its console. */
    protected String printedRpm(String kmh) {
        waitUntil("plateau " + kmh, 60000, () -> findLine(kmh + " km/h reached") != null);
        String line = findLine(kmh + " km/h reached");
        return line.replaceAll(".*turns at ([0-9.]+) rpm.*", "$1");
    }

    private String findLine(String part) {
        for (String l : spmOut) if (l.contains(part)) return l;
        return null;
    }

    /**
     * Settings, password, calibration against the SPM-1000 stand-in (started with
     * --profile calib): the diameter, the three SET stages with the printed rpm, the four class
     * values, the check. Returns the screen before its Save.
     */
    protected OtclanCalibrationActivity calibrate() {
        tapWithPassword(settings(), "otclanCalib", servicePassword());
        OtclanCalibrationActivity cal = opened(OtclanCalibrationActivity.class);
        typeDone(cal.findViewById(R.id.et_diameter), "100.00");
        stage(cal, R.id.et_measurement_20_35, "27.0");
        stage(cal, R.id.et_measurement_50_65, "57.0");
        stage(cal, R.id.et_measurement_65, "72.0");
        cal.findViewById(R.id.goToCalculations).performClick();
        idle(300);
        int[][] classes = {{R.id.RetenueRoundedTFClass1, R.id.RetenueRoundedTFClass1Insert},
                {R.id.RetenueRoundedTFClass2, R.id.RetenueRoundedTFClass2Insert},
                {R.id.RetenueRoundedTFClass3, R.id.RetenueRoundedTFClass3Insert},
                {R.id.RetenueRoundedTFClass4, R.id.RetenueRoundedTFClass4Insert}};
        for (int[] c : classes)
            ((EditText) cal.findViewById(c[1])).setText(((android.widget.TextView) cal.findViewById(c[0])).getText());
        cal.findViewById(R.id.bt_spmCalibSaveExcellData).performClick();
        idle(300);
        return cal;
    }

    /** Presses Set until the stage takes the stable speed, then types the printed rpm. */
    private void stage(OtclanCalibrationActivity cal, int field, String kmh) {
        EditText e = cal.findViewById(field);
        waitUntil("SET stage for " + kmh, 60000, () -> {
            cal.findViewById(R.id.set_speed).performClick();
            return e.isEnabled();
        });
        typeDone(e, printedRpm(kmh));
    }
}
