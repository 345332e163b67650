package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The SZX button (a line's SZX device, added with the settings-file editor) starts the checklist app. */
public class SzxAppTest extends SettingsScreen {
    private static final String SZX_APP = "com.solrelia.sz_x_wifi";

    @Test
    public void szxButtonStartsTheChecklistApp() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = SZX_APP;
        pm.installPackage(app);
        // The MAIN/LAUNCHER filter gives the package an activity that a launch intent can resolve
        // to.
        ComponentName main = new ComponentName(SZX_APP, SZX_APP + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        startWithServerLines();
        editSettingsFile(text -> text.replace("<linia id=\"1\">",
                "<linia id=\"1\">\n    <urzadzenie typ=\"SZX\" ip=\"127.0.9.5\" ip_repetytor=\"127.0.9.5\" protokol=\"\" param=\"\"/>"));
        pickLine("1");
        // A non-null parent means the SZX button was attached to the bar.
        assertNotNull(activity.findViewById(R.id._button_dev_szx).getParent());
        click(R.id._button_dev_szx);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SZX_APP, started.getComponent().getPackageName());
        // the app covers MultiLine and returns: no logout, MultiLine runs on
        controller.pause().stop();
        controller.restart().start().resume();
        idle(500);
        assertFalse(activity.isFinishing());
        assertFalse(event("logout"));
    }
}
