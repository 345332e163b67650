/*
 * Runs REST-mode inspection steps against the station server at SERVER on port 8080. A second
 * tablet, phone-b, acts only through direct HTTP calls made by call. Each test starts on a line or
 * with a vehicle taken through the inherited helpers, then drives the UI. It checks both the
 * screen and the event lines read through event and events. Verdicts come from the token at index
 * 5 of a result event, where True must show PASS and anything else FAIL.
 */
package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import pl.solrelia.multilinesystem.controls.View_Pozycja_szx;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_szx_check_list;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_unx;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/** REST mode, jobs 3-8: vehicle, odometer, devices, results, checklist photo, report and logout. */
public class RestInspectionTest extends RestTest {
    @Test
    public void pickVehicleFromQueueShowsItsData() throws Exception {
        onLine("1");
        // GD9012C (vehicle 503) is another tablet's: refused with a toast, nothing selected
        String pin = phoneBPin();
        // The server answers phone-b's successful take with the text true, so the app's later pick
        // of the same vehicle must be refused.
        assertEquals("true", post("/inspection/take-vehicle/" + pin, "{\"id\":503}"));
        click(R.id._obszar_nr_rejestracyjny);
        // All four queued vehicles are listed, including the one phone-b already holds.
        assertEquals(List.of("WX1234A", "KR5678B", "GD9012C", "PO3456D"), listed());
        pick("GD9012C");
        waitUntil("refused", 10000, () -> event("vehicle-refused 1003 phone-a phone-b"));
        waitUntil("refusal shown", 5000, () -> "Vehicle taken. Choose another.".equals(ShadowToast.getTextOfLatestToast()));
        pl.solrelia.mcv.inspection.VehicleInfo selected = StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd;
        assertTrue("GD9012C not selected", selected == null || selected.idBadania != 1003);
        // the list comes back; a free vehicle picked next is taken
        pick("KR5678B");
        waitUntil("take-vehicle", 10000, () -> event("vehicle-taken 1002 phone-a"));
        waitUntil("vehicle data", 10000, () -> text(R.id.pi_marka_i_model).equals("Toyota Hilux"));
        assertEquals("AHTFR22G906012345", text(R.id.pi_vin));
        assertEquals("87000", text(R.id.pi_stan_licznika));
        // The plate field shows the registration followed by 4x4 for this vehicle.
        assertEquals("KR5678B 4x4", text(R.id._nr_rej_pojazdu));
    }

    @Test
    public void odometerUpdateIsSent() throws Exception {
        withVehicle("WX1234A");
        ((EditText) activity.findViewById(R.id.pi_stan_licznika)).setText("154321");
        click(R.id.bt_aktualizuj_licznik);
        // The typed reading reaches the server as an odometer event carrying inspection id 1001
        // and the new value 154321.
        waitUntil("odometer", 10000, () -> event("odometer 1001 154321"));
    }

    @Test
    public void deviceIsTakenAndOneLockedByAnotherTabletShowsBusy() throws Exception {
        withVehicle("WX1234A");
        click(R.id._button_dev_unx);
        waitUntil("take-device", 10000, () -> event("lock 1 UNO phone-a"));
        waitUntil("UNX screen", 10000, () -> content() instanceof fragment_unx);

        String pin = phoneBPin();
        post("/inspector/change-line/1/" + pin, "");
        assertEquals("true", get("/inspection/take-device/TUZ/" + pin));
        waitUntil("TUZ busy", 10000, () -> background(R.id._button_dev_tuz) == R.drawable.bg_dev_select_orange);
        click(R.id._button_dev_tuz);
        idle(1500);
        // Tapping the busy TUZ button leaves the UNX screen in place and sends no TUZ lock from
        // phone-a.
        assertTrue(content() instanceof fragment_unx);
        assertFalse(event("lock 1 TUZ phone-a"));
    }

    @Test
    public void slideSlipResultIsPostedAndShowsVerdict() throws Exception {
        stub("line_controller.py", "--host", "127.0.2.2");
        withVehicle("WX1234A");
        click(R.id._button_dev_unx);
        waitUntil("result", 20000, () -> event("result rest 1001 UNX"));
        // For an event such as result rest 1001 UNX x True, split gives True at index 5, so PASS
        // is expected on screen.
        String verdict = events.stream().filter(e -> e.startsWith("result rest 1001 UNX")).findFirst().get().split(" ")[5];
        waitUntil("verdict shown", 10000, () -> text(R.id._aktualny_komunikat).equals(verdict.equals("True") ? "PASS" : "FAIL"));
    }

    @Test
    public void parkingBrakeVerdictShowsAndLeavesServiceBrakeAlone() throws Exception {
        stub("line_controller.py", "--host", "127.0.2.4");
        withVehicle("WX1234A");
        click(R.id._button_dev_rhr);
        waitUntil("vehicle on the rollers", 20000, () -> text(R.id._aktualny_komunikat).contains("placed correctly"));
        for (int i = 0; i < 3; i++) swipe(200);       // service -> descent assist -> emergency -> parking
        // After three 200 px swipes the process data holds brake kind 1, the parking brake.
        assertEquals(1, StateContainer.getInstance().getProcessData().rodz_aktualnego_hamulca);
        swipe(0);                                       // tap: left wheel
        waitUntil("left wheel done", 30000, () -> text(R.id._aktualny_komunikat).startsWith("Release the brake"));
        swipe(0);                                       // tap: right wheel
        // The trailing space in the prefix pins the field after RH_pos to exactly 1.
        waitUntil("result", 30000, () -> event("result rest 1001 RH_pos 1 "));
        String verdict = events.stream().filter(e -> e.startsWith("result rest 1001 RH_pos")).findFirst().get().split(" ")[5];
        waitUntil("verdict shown", 10000, () -> text(R.id._aktualny_komunikat).equals(verdict.equals("True") ? "PASS" : "FAIL"));
        // rhRob stays empty, so the parking-brake result was not written into it.
        assertTrue(StateContainer.getInstance().getBadanieOcena().rhRob.isEmpty());
    }

    /** A finger on the measurement screen moving dx px to the right (0 = a tap). */
    private void swipe(int dx) {
        View v = activity.findViewById(R.id.fragment_content);
        // DOWN at (100,100) at time 0 and UP 50 ms later at x 100+dx go straight to the activity's
        // onTouch; with dx 200 this is a right swipe, with 0 a tap.
        activity.onTouch(v, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouch(v, android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 100 + dx, 100, 0));
        idle(300);
    }

    @Test
    public void checklistWithPhoto() throws Exception {
        withVehicle("WX1234A");
        click(R.id._button_dev_checklist);
        waitUntil("checklist screen", 10000, () -> content() instanceof fragment_szx_check_list);
        // rows() returns checklist rows in view-tree order, so index 2 is the third row, which the
        // photo event later names as item 3.
        View_Pozycja_szx row = rows().get(2);
        assertEquals("Tyres and wheels", ((android.widget.TextView) row.findViewById(R.id.txt_opis)).getText().toString());
        row.findViewById(R.id.camera_button).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // the file behind the EXTRA_OUTPUT uri (FileProvider: external files "images"/pic.jpg)
        assertEquals("pic.jpg", out.getLastPathSegment());
        // The JPEG is written where EXTRA_OUTPUT points, and only then is RESULT_OK delivered with
        // null data, so the app must read the picture from that file.
        try (java.io.FileOutputStream f = new java.io.FileOutputStream(new java.io.File(activity.getExternalFilesDir("images"), "pic.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil("photo", 10000, () -> event("photo rest 1001 3 "));
        waitUntil("row marked", 10000, () -> row.pozycja_obj.ikona == R.drawable.icon_bad);
        // Every other row is clicked once before saving; the expected result then names only item
        // 3 as bad, with a False verdict.
        for (View_Pozycja_szx r : rows()) if (r != row) r.performClick();
        activity.findViewById(R.id.bt_save).performClick();
        waitUntil("checklist result", 10000, () -> event("result rest 1001 SZX - False bad=3"));
    }

    @Test
    public void reportLeavesStageAndLogoutLogsOut() throws Exception {
        withVehicle("WX1234A");
        click(R.id._button_dev_report);
        waitUntil("leave-stage", 10000, () -> event("leave-stage 1001 phone-a"));
        userButton().performClick();
        waitUntil("log-out", 10000, () -> event("logout rest jan phone-a"));
        logIn("jan", "1234");
        // The line change is sent once at the first login and again after this one, so exactly two
        // line phone-a 1 events are expected.
        waitUntil("change-line sent again on login", 10000, () -> events.stream().filter(e -> e.equals("line phone-a 1")).count() == 2);
    }

    @Test
    public void lostSessionAsksForLoginAgain() throws Exception {
        onLine("1");
        // Logging out the app's own PIN at the server ends its session without the app's
        // knowledge; the next vehicle-list request must bring up the login dialog and leave the
        // vehicle list empty.
        post("/inspector/log-out/1/" + pl.solrelia.multilinesystem.communication.ServerConnectionData.getInstance().mjsPin, "");
        click(R.id._obszar_nr_rejestracyjny);
        waitUntil("login dialog", 10000, () -> dialog() instanceof DialogLogin);
        assertTrue(StateContainer.getInstance().getProcessData().lista_pojazdow.isEmpty());
    }

    private int background(int id) {
        // Returns the resource id the view's background drawable was created from, read through
        // Robolectric's shadow; the busy check compares it with bg_dev_select_orange.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private List<View_Pozycja_szx> rows() {
        List<View_Pozycja_szx> out = new java.util.ArrayList<>();
        // Collects the checklist rows by walking the content fragment's view tree depth first.
        collect(content().getView(), out);
        return out;
    }

    private static void collect(View v, List<View_Pozycja_szx> out) {
        // A row is added without looking inside it; any other ViewGroup is walked child by child
        // in order.
        if (v instanceof View_Pozycja_szx) out.add((View_Pozycja_szx) v);
        else if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    private static String b64(String s) {
        // URL-safe Base64 of the UTF-8 bytes, the form the mobile-b64login path takes for the
        // password and the device name.
        return Base64.getUrlEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** piotr logs in on phone-b, another tablet; its PIN for the calls below. */
    private static String phoneBPin() throws Exception {
        return get("/inspector/mobile-b64login/piotr/" + b64("1111") + "/" + b64("phone-b"));
    }

    /** Another tablet's call to the station stand-in. */
    private static String get(String path) throws Exception {
        return call("GET", path, null);
    }

    private static String post(String path, String body) throws Exception {
        return call("POST", path, body);
    }

    private static String call(String method, String path, String body) throws Exception {
        // Each call opens a new HTTP connection to SERVER on port 8080; only POST writes a body,
        // sent as UTF-8 and closed before the response is read.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + SERVER + ":8080" + path).openConnection();
        c.setRequestMethod(method);
        if (method.equals("POST")) { c.setDoOutput(true); c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8)); c.getOutputStream().close(); }
        // For status 400 or above the error stream is read instead, so a failure comes back as
        // text rather than an exception; trimming lets a reply of true compare equal to true.
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
    }
}
