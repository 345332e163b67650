package pl.solrelia.multilinesystem;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import pl.solrelia.multilinesystem.custom_arrays.Lista_pojazdow_model;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_preferences;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

/**
 * Start shared by the headlight, gas and sound-level jobs: the station stand-in on 127.0.5.1,
 * TCP mode, login jan/1234, line "1" and a vehicle from the queue, as a person does it.
 */
public abstract class StationFlow extends AppTest {
    static final String SERVER = "127.0.5.1";
    /** The station stand-in's event lines, e.g. "result tcp 1001 HLT - True ...". */
    protected List<String> events = List.of();

    /** Starts stubs/NAME; its output lines, as AppTest.stub keeps reading them. */
    protected List<String> stubLog(String name, String... args) throws Exception {
        return output.get(stub(name, args));
    }

    /** The first station event starting with prefix, or null. */
    protected String event(String prefix) {
        for (String e : events) if (e.startsWith(prefix)) return e;
        return null;
    }

    protected void vehicle(String plate) throws Exception {
        events = stubLog("station_server.py", "--host", SERVER);
        start("TCP", SERVER);
        logIn("jan", "1234");
        waitUntil("login", 10000, () -> event("login tcp jan") != null);
        File lines = new File(ContextsHandle.getInstance().Files_dir, "mls_settings.xml");
        idle(2000);
        if (!lines.exists()) {
            // TCP mode asks for it at start, before its socket is open, and that request is lost;
            // a person then downloads it from Settings.
            click(R.id._button_settings);
            waitUntil("settings", 5000, () -> content() instanceof fragment_preferences && content().getView() != null);
            ((fragment_preferences) content()).findPreference("glowny_server_lokalizacji_ustawien_download_mls_settings").performClick();
            waitUntil("line configuration", 10000, lines::exists);
            click(R.id._button_dev_home);
        }
        click(R.id._obszar_nr_linii);
        pick("1");
        waitUntil("line 1", 5000, () -> "1".equals(text(R.id._nr_kanalu)));
        click(R.id._obszar_nr_rejestracyjny);
        pick(plate);
        waitUntil("vehicle " + plate, 10000, () -> text(R.id._nr_rej_pojazdu).contains(plate));
    }

    /** Opens a device screen from the device bar and waits for its fragment. */
    protected <T extends Fragment> T device(int button, Class<T> screen) {
        click(button);
        waitUntil(screen.getSimpleName(), 10000, () -> screen.isInstance(content()) && content().getView() != null);
        idle(300);
        return screen.cast(content());
    }

    /** A tap on the measurement area, handed to the app's touch listener, which reads it as a CLICK. */
    protected void tapContent() {
        View c = activity.findViewById(R.id.fragment_content);
        long t = SystemClock.uptimeMillis();
        activity.onTouch(c, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouch(c, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        idle(100);
    }

    private void pick(String label) {
        waitUntil("list item " + label, 10000, () -> {
            DialogFragment d = dialog();
            ListView l = d == null || d.getView() == null ? null : d.getView().findViewById(R.id._lista_dostepne_pojazdy);
            if (l == null) return false;
            for (int i = 0; i < l.getCount(); i++) {
                Object o = l.getItemAtPosition(i);
                String s = o instanceof Lista_pojazdow_model ? ((Lista_pojazdow_model) o).nr_rejestracyjny : String.valueOf(o);
                if (label.equals(s)) {
                    shadowOf(l).performItemClick(i);
                    return true;
                }
            }
            return false;
        });
        idle(300);
    }
}
