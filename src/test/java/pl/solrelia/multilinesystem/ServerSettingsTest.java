package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.io.File;

import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/** Settings against the station server stand-in over TCP: downloads, login and logout. */
public class ServerSettingsTest extends SettingsScreen {
    @Test
    public void downloadButtonsFetchLineConfigAndChecklist() throws Exception {
        stationServer();
        start("TCP", "127.0.9.1");
        File lines = new File(activity.getFilesDir(), "mls_settings.xml");
        File checklist = new File(activity.getFilesDir(), "mls_szx_checklist.xml");
        logIn("jan", "1234");  // the server has asked for a login: the link is up
        waitUntil("logged in", 10000, () -> StateContainer.getInstance().getProcessData().loged_user.isLogin);
        // Deleting it after login means only the tap at 196 can recreate it.
        lines.delete();
        openSettings();
        tap("glowny_server_lokalizacji_ustawien_download_mls_settings");
        waitUntil("line config", 10000, lines::exists);
        pickLine("1");
        waitUntil("the checklist asked for at login", 10000, checklist::exists);
        // The checklist is removed so that the wait at 203 depends on the settings tap alone.
        checklist.delete();
        openSettings();
        tap("glowny_server_lokalizacji_ustawien_download_mls_chacklist");
        waitUntil("checklist", 10000, checklist::exists);
    }
}
