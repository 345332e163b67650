package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pl.solrelia.multilinesystem.mobileUI.DevFinderActivity;

/**
 * The device monitor from settings lists the UDP beacons that reach port 33110, here the
 * SPM-1000 stand-in's, also after it was left and opened again; opening it leaves the app running.
 */
public class DevFinderTest extends SettingsScreen {
    @Test
    public void monitorListsBeaconsAndLeavesTheAppRunning() throws Exception {
        start("Standalone", null);
        openSettings();
        tap("device_network_monitor");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevFinderActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DevFinderActivity> monitor = Robolectric.buildActivity(DevFinderActivity.class, intent).setup();
        controller.pause().stop();  // the monitor now covers the main screen
        assertFalse(activity.isFinishing());
        monitor.pause().stop().restart().resume();  // left and opened again: it still listens

        stub("spm1000.py", "--host", "127.0.9.3", "--serial", "0042", "--ver", "2.5");
        TextView list = monitor.get().findViewById(R.id.tx_lista);
        waitUntil("the SPM-1000 beacon listed", 15000, () -> list.getText().toString().matches("(?s).*/127\\.0\\.9\\.3; SPM-1000; 2\\.5; [1-9]\\d*.*"));
        monitor.pause().stop().destroy();
    }
}
