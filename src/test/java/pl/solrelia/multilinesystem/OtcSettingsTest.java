/*
 * Exercises the settings screen in OTCLan mode. One test types a server address and SMB
 * credentials, then reads them back from SambaData, checking the SMB URL after a new MainActivity
 * is set up. Two tests go through the password dialog of the debug-data switch, one with a wrong
 * password and one with the password computed from the current year. Both check the switch state
 * and the visibility of the debug table.
 */
package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.preference.TwoStatePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;

import pl.solrelia.multilinesystem.mobileUI.MainActivity;
import pl.solrelia.multilinesystem.singletons.SambaData;

/** Settings in OTC mode: server address and SMB credentials, the service password on debug data. */
public class OtcSettingsTest extends SettingsScreen {
    @Test
    public void serverIpAndSmbCredentialsReachSambaData() {
        start("OTCLan", "127.0.9.1");
        openSettings();
        type("server_ip", "127.0.9.2");
        tap("samba_user_data");
        assertTrue(settings() != content());   // the Samba sub-screen is open
        type("smb_username", "inspector");
        type("smb_password", "s3cret");
        assertEquals("inspector", SambaData.getInstance().getUsername());
        assertEquals("s3cret", SambaData.getInstance().getPassword());
        // The URL is checked only after a new MainActivity is set up, and it must carry the
        // address typed into server_ip.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("smb://127.0.9.2/OTC-LAN/", SambaData.getInstance().getSmbUrl());
    }

    private void enterServicePassword(String password) {
        tap("debug_incoming_data");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText(password);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 400 ms idle lets the dialog's outcome reach the preference and the layout before
        // they are checked.
        idle(400);
    }

    @Test
    public void wrongServicePasswordKeepsDebugDataOff() {
        start("OTCLan", "127.0.9.1");
        openSettings();
        enterServicePassword("12345");
        assertFalse(((TwoStatePreference) pref("debug_incoming_data")).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.debug_info_tl).getVisibility());
    }

    @Test
    public void servicePasswordTurnsDebugDataOn() {
        start("OTCLan", "127.0.9.1");
        openSettings();
        // The rule the service staff apply: the vendor word and the year, hashed as the code does.
        enterServicePassword(Integer.toString(("examplevendor" + LocalDateTime.now().getYear()).hashCode() % 1000000000));
        assertTrue(((TwoStatePreference) pref("debug_incoming_data")).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.debug_info_tl).getVisibility());
    }
}
