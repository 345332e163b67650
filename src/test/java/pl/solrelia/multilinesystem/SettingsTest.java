/*
 * Runs the app in Standalone mode and changes settings through the preference screen as a person
 * would. The communication-type list swaps the driver held by StateContainer and shows or hides
 * the OTC-related preferences. The chosen language takes effect in a newly built MainActivity, and
 * the debug switch reveals the raw-frame panel.
 */
package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.solrelia.commonTools.drivers.SPTMDriver;
import pl.solrelia.multilinesystem.mobileUI.MainActivity;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/** Settings in Standalone: communication type, language, debug data. */
public class SettingsTest extends SettingsScreen {
    @Test
    public void communicationTypeSwitchesDriverAndOtcItems() {
        start("Standalone", null);
        openSettings();
        // In Standalone mode, screenConfig starts hidden.
        assertFalse(pref("screenConfig").isVisible());
        choose("server_communication_type", "TCP");
        // TCP gives a driver other than SPTMDriver, and the OTC items stay hidden.
        assertFalse(StateContainer.getInstance().driver instanceof SPTMDriver);
        assertFalse(pref("otclanConfig").isVisible());
        choose("server_communication_type", "OTCLan");
        // Only OTCLan installs SPTMDriver and makes all four OTC preferences visible.
        assertTrue(StateContainer.getInstance().driver instanceof SPTMDriver);
        assertTrue(pref("screenConfig").isVisible() && pref("samba_user_data").isVisible()
                && pref("otclanConfig").isVisible() && pref("otclanCalib").isVisible());
    }

    @Test
    public void chosenLanguageAppliesAtNextStart() {
        start("Standalone", null);
        openSettings();
        choose("selected_language", "Polish");
        // A second activity is built because the locale is applied at creation, so the running one
        // is not checked.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("pl", next.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void debugDataShowsRawFramePanel() {
        start("Standalone", null);
        // The panel starts GONE, so VISIBLE afterwards comes from the tap.
        assertEquals(View.GONE, activity.findViewById(R.id.debug_info_tl).getVisibility());
        openSettings();
        tap("debug_incoming_data");
        idle(400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.debug_info_tl).getVisibility());
    }
}
