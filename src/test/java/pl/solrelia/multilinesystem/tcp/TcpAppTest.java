package pl.solrelia.multilinesystem.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pl.solrelia.multilinesystem.AppTest;
import pl.solrelia.multilinesystem.DialogLogin;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.mobileUI.DialogFListaLinii;
import pl.solrelia.multilinesystem.mobileUI.DialogFListaPojazdow;

/**
 * The app in TCP mode against stubs/station_server.py on 127.0.1.1: each test starts the app
 * from scratch, answers the first-run dialog with TCP and the stand-in's address, and goes on
 * from there as a person would. Helpers for the steps that several jobs share.
 */
@Config(application = TcpTestApp.class)
public abstract class TcpAppTest extends AppTest {
    protected static final String PHONE = TcpTestApp.PHONE_ID;

    protected StationStandIn station;
    protected final List<AutoCloseable> closeLater = new ArrayList<>();

    /** Starts the stand-in (with extra flags), then the app with TCP and 127.0.1.1 in the first-run dialog. */
    protected void startTcp(String... stationFlags) throws Exception {
        Process p = stub("station_server.py", StationStandIn.args(stationFlags));
        station = new StationStandIn(p, output.get(p));
        start("TCP", StationStandIn.HOST);
    }

    @After
    public void closeTcpHelpers() throws Exception {
        for (int i = closeLater.size() - 1; i >= 0; i--) closeLater.get(i).close();
    }

    /** Waits (running the main looper) for a stand-in event line matching regex; returns it. */
    protected String awaitEvent(String regex) {
        return awaitEvent(regex, 10000);
    }

    protected String awaitEvent(String regex, long ms) {
        String[] found = new String[1];
        waitUntil("stand-in event /" + regex + "/ (seen: " + station.events + ")", ms,
                () -> (found[0] = station.find(regex)) != null);
        return found[0];
    }

    protected <T extends DialogFragment> T awaitDialog(Class<T> type) {
        waitUntil(type.getSimpleName(), 10000, () -> type.isInstance(dialog())
                && dialog().getView() != null);
        return type.cast(dialog());
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs jan in through DialogLogin (the dialog the server asks for). */
    protected void loginJan() {
        logIn("jan", "1234");
        awaitEvent("login tcp jan \\S+ ok");
        waitUntil("user shown", 10000, () -> ("Loged as Jan Kowalski.").equals(latestToast()));
    }

    /** Taps the line area and picks line from the list. */
    protected void pickLine(String line) {
        waitUntil("mls_settings.xml from the server", 10000,
                () -> new java.io.File(activity.getFilesDir(), "mls_settings.xml").exists());
        click(R.id._obszar_nr_linii);
        DialogFListaLinii lines = awaitDialog(DialogFListaLinii.class);
        ListView list = lines.getView().findViewById(R.id._lista_dostepne_pojazdy);
        int pos = -1;
        for (int i = 0; i < list.getCount(); i++) if (line.equals(list.getItemAtPosition(i))) pos = i;
        assertTrue("line " + line + " listed", pos >= 0);
        shadowOf(list).performItemClick(pos);
        idle(200);
        assertEquals(line, text(R.id._nr_kanalu));
    }

    /** Taps the plate area, waits for the queue and picks the vehicle with that plate. */
    protected void pickVehicle(String plate) {
        ListView list = openQueue(plate);
        int pos = positionOf(list, plate);
        shadowOf(list).performItemClick(pos);
        idle(300);
    }

    /** Taps the plate area and returns the queue list once it shows plate. */
    protected ListView openQueue(String plate) {
        ListView[] list = new ListView[1];
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            click(R.id._obszar_nr_rejestracyjny);
            DialogFListaPojazdow d = awaitDialog(DialogFListaPojazdow.class);
            list[0] = d.getView().findViewById(R.id._lista_dostepne_pojazdy);
            if (positionOf(list[0], plate) >= 0) return list[0];
            assertTrue("queue shows " + plate, System.currentTimeMillis() < end);
            d.dismiss();
            idle(300);
        }
    }

    protected static int positionOf(ListView list, String plate) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof pl.solrelia.multilinesystem.custom_arrays.Lista_pojazdow_model
                    && plate.equals(((pl.solrelia.multilinesystem.custom_arrays.Lista_pojazdow_model) item).nr_rejestracyjny))
                return i;
        }
        return -1;
    }

    /** All texts in a view tree, in order. */
    protected static List<String> texts(android.view.View v) {
        List<String> out = new ArrayList<>();
        collectTexts(v, out);
        return out;
    }

    private static void collectTexts(android.view.View v, List<String> out) {
        if (v instanceof android.widget.TextView) {
            CharSequence t = ((android.widget.TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collectTexts(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /** The shown dialogs (android.app or androidx) whose texts contain text. */
    protected static List<android.app.Dialog> dialogsWith(String text) {
        List<android.app.Dialog> out = new ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || d.getWindow() == null) continue;
            for (String t : texts(d.getWindow().getDecorView()))
                if (t.contains(text)) { out.add(d); break; }
        }
        return out;
    }

    /** Waits for a shown dialog containing text and returns it. */
    protected android.app.Dialog awaitDialogWith(String text) {
        waitUntil("a dialog with \"" + text + "\"", 10000, () -> !dialogsWith(text).isEmpty());
        return dialogsWith(text).get(0);
    }

    /** The drawable resource a view's background was made from (Robolectric records it). */
    protected static int backgroundRes(android.view.View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    protected String resString(int id) {
        return activity.getString(id);
    }

    /** Logs jan in, picks line 1 and vehicle WX1234A (1001), then opens the checklist screen. */
    protected pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_szx_check_list openChecklistOnVehicle1001() {
        loginJan();
        pickLine("1");
        pickVehicle("WX1234A");
        awaitEvent("start 1001 " + PHONE + " jan");
        waitUntil("checklist of line 1", 10000, () -> {
            for (pl.solrelia.mcv.configurationData.ChecklistPozycja p : pl.solrelia.multilinesystem.common_tools.ChecklistManager.getInstance().lista_kontrolna)
                if (p.opis.equals("Tachograph")) return true;
            return false;
        });
        click(R.id._button_dev_checklist);
        waitUntil("checklist screen after the server's ok", 5000, () -> content() instanceof pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_szx_check_list);
        idle(200);
        return (pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_szx_check_list) content();
    }

    /** The checklist screen's item rows, in order. */
    protected static List<pl.solrelia.multilinesystem.controls.View_Pozycja_szx> checklistRows(androidx.fragment.app.Fragment f) {
        List<pl.solrelia.multilinesystem.controls.View_Pozycja_szx> out = new ArrayList<>();
        collectRows(f.getView(), out);
        return out;
    }

    private static void collectRows(android.view.View v, List<pl.solrelia.multilinesystem.controls.View_Pozycja_szx> out) {
        if (v instanceof pl.solrelia.multilinesystem.controls.View_Pozycja_szx) {
            out.add((pl.solrelia.multilinesystem.controls.View_Pozycja_szx) v);
            return;
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collectRows(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    protected static pl.solrelia.multilinesystem.controls.View_Pozycja_szx row(androidx.fragment.app.Fragment f, String opis) {
        for (pl.solrelia.multilinesystem.controls.View_Pozycja_szx r : checklistRows(f))
            if (r.pozycja_obj.opis.equals(opis)) return r;
        throw new AssertionError("no checklist row " + opis);
    }

    protected void assertStandInHadNoErrors() {
        assertNotNull(station);
        assertEquals("stand-in errors", List.of(), station.findAll("error .*"));
    }
}
