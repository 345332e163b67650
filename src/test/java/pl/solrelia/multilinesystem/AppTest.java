package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.solrelia.multilinesystem.mobileUI.MainActivity;

/**
 * Starts the app as a person does: MainActivity under Robolectric, the first-run dialog, Save.
 * Stand-ins from stubs/ run as child processes on this machine. Each test class runs in its own
 * JVM (pom.xml), since the app keeps its state in singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private final List<Process> stubs = new ArrayList<>();
    /** What each stand-in printed after "ready", line by line (read while it runs). */
    protected final java.util.Map<Process, List<String>> output = new java.util.concurrent.ConcurrentHashMap<>();

    /** Starts MainActivity, picks the communication mode in the first-run dialog and saves. */
    protected MainActivity start(String mode, String serverIp) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.radioGroupOptions);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (rb.getText().toString().equals(mode)) rb.performClick();
        }
        if (serverIp != null) ((EditText) dialog.findViewById(R.id.serverIpET)).setText(serverIp);
        dialog.findViewById(R.id.btnSave).performClick();
        idle(300);
        return activity;
    }

    /** Runs the main looper for about ms milliseconds of real time, so that peers can answer. */
    protected static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
    }

    protected static void waitUntil(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(50);
        }
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen in the content area. */
    protected androidx.fragment.app.Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The dialog on screen (the app shows its dialogs under the tag "dialog"), or null. */
    protected androidx.fragment.app.DialogFragment dialog() {
        androidx.fragment.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return f instanceof androidx.fragment.app.DialogFragment ? (androidx.fragment.app.DialogFragment) f : null;
    }

    /** True while the plate area shows MainActivity's connected colour (server or share reached). */
    protected boolean plateAreaConnected() {
        return ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id._obszar_nr_rejestracyjny).getBackground()).getColor() == 0xFF0000CC;
    }

    /** The words on the device bar's buttons, in order. */
    protected List<String> deviceBar() {
        List<String> words = new ArrayList<>();
        ViewGroup bar = activity.findViewById(R.id._button_devs);
        for (int i = 0; i < bar.getChildCount(); i++) words.add(firstText(bar.getChildAt(i)));
        return words;
    }

    private static String firstText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    /** Starts stubs/NAME with args and waits for its "ready" line; it ends with the test. */
    protected Process stub(String name, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("python3", "-u", "stubs/" + name));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true).start();
        stubs.add(p);
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line; (line = out.readLine()) != null; )
            if (line.contains("ready")) {
                List<String> lines = new java.util.concurrent.CopyOnWriteArrayList<>();
                output.put(p, lines);
                Thread drain = new Thread(() -> {
                    try { for (String l; (l = out.readLine()) != null; ) lines.add(l); } catch (Exception ignored) { }
                });
                drain.setDaemon(true);
                drain.start();
                return p;
            }
        throw new AssertionError(name + " did not start");
    }

    /** Waits for the login dialog, types login and password and taps its button. */
    protected void logIn(String login, String password) {
        waitUntil("login dialog", 10000, () -> dialog() instanceof DialogLogin && dialog().getView() != null);
        View v = dialog().getView();
        ((EditText) v.findViewById(R.id.tx_login)).setText(login);
        ((EditText) v.findViewById(R.id.tx_pass)).setText(password);
        v.findViewById(R.id.bt_login).performClick();
        idle(200);
    }

    /** Picks line NAME from the line area's list, as a person does. */
    protected void pickLine(String name) {
        click(R.id._obszar_nr_linii);
        android.widget.ListView list = dialog().getView().findViewById(R.id._lista_dostepne_pojazdy);
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i))) shadowOf(list).performItemClick(i);
        idle(200);
    }

    /** A finger on fragment_content moved by (dx, dy) px and lifted (0, 0 is a tap: CLICK). */
    protected void gesture(float dx, float dy) {
        View content = activity.findViewById(R.id.fragment_content);
        long t = android.os.SystemClock.uptimeMillis();
        // straight to fragment_content's touch listener (MainActivity.onTouch): the fragment's own
        // views lie over it and would take a dispatched event first
        View.OnTouchListener listener = (View.OnTouchListener) activity;
        listener.onTouch(content, android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 200, 0));
        listener.onTouch(content, android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
        idle(100);
    }

    @After
    public void stopStubs() {
        for (Process p : stubs) p.destroy();
    }
}
