package pl.solrelia.multilinesystem;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;


import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * REST mode: the station stand-in on 127.0.2.1 (HTTP :8080, logger :8099), with its data copied
 * so that every device of the lines sits on 127.0.2.x. Its stdout event lines are collected.
 */
public abstract class RestTest extends AppTest {
    protected static final String SERVER = "127.0.2.1";
    protected List<String> events = List.of();
    protected Process server;

    /** This tablet's ANDROID_ID (Robolectric has none), read as MyApp.onCreate reads it. */
    protected void phone(String id) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, id);
        pl.solrelia.multilinesystem.mobileUI.MobileUtils.getInstance().setPhoneId(app);
    }

    /** Starts the station stand-in and collects its event lines. */
    protected void startServer(String... extra) throws Exception {
        File data = Files.createTempDirectory("station").toFile();
        for (File f : new File("stubs/station").listFiles())
            Files.writeString(new File(data, f.getName()).toPath(), Files.readString(f.toPath()).replace("127.0.0.", "127.0.2."));
        String[] args = new String[extra.length + 4];
        args[0] = "--host"; args[1] = SERVER; args[2] = "--data"; args[3] = data.getPath();
        System.arraycopy(extra, 0, args, 4, extra.length);
        server = stub("station_server.py", args);
        events = output.get(server);
    }

    protected boolean event(String prefix) {
        for (String e : events) if (e.startsWith(prefix)) return true;
        return false;
    }

    /** The user button of the settings screen: its summary names the inspector; tapping it logs out. */
    protected androidx.preference.Preference userButton() {
        if (!(content() instanceof pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_preferences)) click(R.id._button_settings);
        idle(300);
        return ((androidx.preference.PreferenceFragmentCompat) content()).findPreference("button_loged_user");
    }

    /** Fresh stand-in and app in REST mode, inspector jan logged in on phone-a. */
    protected void loggedIn() throws Exception {
        startServer();
        phone("phone-a");
        start("REST", SERVER);
        logIn("jan", "1234");
        waitUntil("login", 10000, () -> event("login rest jan phone-a ok"));
    }

    /** As loggedIn, with the line picked from the line area. */
    protected void onLine(String line) throws Exception {
        loggedIn();
        click(R.id._obszar_nr_linii);
        pick(line);
        waitUntil("change-line", 10000, () -> event("line phone-a " + line));
    }

    /** As onLine("1"), then the vehicle with this plate is taken from the queue. */
    protected void withVehicle(String plate) throws Exception {
        onLine("1");
        click(R.id._obszar_nr_rejestracyjny);
        pick(plate);
        waitUntil("vehicle data on the home screen", 10000, () -> text(R.id.pi_nr_rejestracyjny).equals(plate));
    }

    /** Taps the item with this text in the list of the dialog on screen. */
    protected void pick(String text) {
        ListView list = dialog().getView().findViewById(R.id._lista_dostepne_pojazdy);
        for (int i = 0; i < list.getCount(); i++)
            if (text.equals(label(list.getItemAtPosition(i)))) { shadowOf(list).performItemClick(i); idle(200); return; }
        throw new AssertionError(text + " not in the list");
    }

    /** The texts of the list in the dialog on screen (lines, or the vehicles' plates). */
    protected List<String> listed() {
        ListView list = dialog().getView().findViewById(R.id._lista_dostepne_pojazdy);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) out.add(label(list.getItemAtPosition(i)));
        return out;
    }

    private static String label(Object item) {
        return item instanceof pl.solrelia.multilinesystem.custom_arrays.Lista_pojazdow_model
                ? ((pl.solrelia.multilinesystem.custom_arrays.Lista_pojazdow_model) item).nr_rejestracyjny : String.valueOf(item);
    }
}
