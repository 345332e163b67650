package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The settings screen as a person uses it: the settings button, preference taps and dialogs. */
public abstract class SettingsScreen extends AppTest {
    protected List<String> events = List.of();

    /** Starts stubs/station_server.py on this helper's address; its event lines go to events. */
    protected void stationServer(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("--host", "127.0.9.1"));
        cmd.addAll(List.of(args));
        events = output.get(stub("station_server.py", cmd.toArray(new String[0])));
    }

    protected boolean event(String prefix) {
        for (String e : events) if (e.startsWith(prefix)) return true;
        return false;
    }

    /** Taps the settings button and returns the preferences shown in the content area. */
    protected PreferenceFragmentCompat openSettings() {
        click(R.id._button_settings);
        return (PreferenceFragmentCompat) content();
    }

    /** The top preference screen: the full-screen sub-screen if one is open, else the content. */
    protected PreferenceFragmentCompat settings() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_fullscreen);
        if (f == null) f = content();
        return (PreferenceFragmentCompat) f;
    }

    /** Starts in TCP against the station server, logs in and downloads its line config from settings. */
    protected void startWithServerLines() throws Exception {
        stationServer();
        start("TCP", "127.0.9.1");
        logIn("jan", "1234");
        waitUntil("logged in", 10000, () -> pl.solrelia.multilinesystem.singletons.StateContainer.getInstance().getProcessData().loged_user.isLogin);
        openSettings();
        tap("glowny_server_lokalizacji_ustawien_download_mls_settings");
        waitUntil("line config from the server", 10000, new File(activity.getFilesDir(), "mls_settings.xml")::exists);
    }

    /** Opens the settings-file editor from settings, applies edit to the text and saves. */
    protected void editSettingsFile(java.util.function.UnaryOperator<String> edit) {
        openSettings();
        tap("edit_mls_settings");
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(pl.solrelia.multilinesystem.mobileUI.EditFileActivity.class.getName(), intent.getComponent().getClassName());
        android.app.Activity editor = org.robolectric.Robolectric.buildActivity(pl.solrelia.multilinesystem.mobileUI.EditFileActivity.class, intent).setup().get();
        EditText note = editor.findViewById(R.id.note);
        note.setText(edit.apply(note.getText().toString()));
        editor.findViewById(R.id.bt_save).performClick();
        org.junit.Assert.assertTrue(editor.isFinishing());
    }

    protected Preference pref(String key) {
        Preference p = settings().findPreference(key);
        assertNotNull(key, p);
        return p;
    }

    protected void tap(String key) {
        pref(key).performClick();
        idle(200);
    }

    private Dialog prefDialog() {
        DialogFragment d = (DialogFragment) settings().getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertNotNull("preference dialog", d);
        return d.getDialog();
    }

    /** Taps a list preference and picks the entry whose text is entry. */
    protected void choose(String key, String entry) {
        tap(key);
        ListView list = ((androidx.appcompat.app.AlertDialog) prefDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (entry.equals(String.valueOf(list.getItemAtPosition(i))))
                list.performItemClick(list.getChildAt(i), i, i);
        idle(200);
    }

    /** Taps a text preference, types text and presses OK. */
    protected void type(String key, String text) {
        tap(key);
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) prefDialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText(text);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(200);
    }
}
