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
    static void logIn(AppTest t, String login, String pin) {
        waitUntil("login dialog", 15000, () -> t.activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogLogin
                && ((DialogLogin) t.activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView() != null);
        View v = ((DialogLogin) t.activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((EditText) v.findViewById(R.id.tx_login)).setText(login);
        ((EditText) v.findViewById(R.id.tx_pass)).setText(pin);
        v.findViewById(R.id.bt_login).performClick();
        idle(200);
    }

    @Test
    public void downloadButtonsFetchLineConfigAndChecklist() throws Exception {
        stationServer();
        start("TCP", "127.0.9.1");
        File lines = new File(activity.getFilesDir(), "mls_settings.xml");
        File checklist = new File(activity.getFilesDir(), "mls_szx_checklist.xml");
        waitUntil("line config at start", 10000, lines::exists);
        lines.delete();
        openSettings();
        tap("glowny_server_lokalizacji_ustawien_download_mls_settings");
        waitUntil("line config", 10000, lines::exists);
        pickLine("1");
        waitUntil("checklist at start", 10000, checklist::exists);
        checklist.delete();
        tap("glowny_server_lokalizacji_ustawien_download_mls_chacklist");
        waitUntil("checklist", 10000, checklist::exists);
    }

    @Test
    public void logInThenLogOutFromSettings() throws Exception {
        stationServer();
        start("TCP", "127.0.9.1");
        logIn(this, "jan", "1234");
        waitUntil("logged in", 10000, () -> StateContainer.getInstance().getProcessData().loged_user.isLogin);
        openSettings();
        assertEquals("Log out", String.valueOf(pref("button_loged_user").getTitle()));
        idle(3200);
        tap("button_loged_user");
        assertFalse(MobileUtils.getInstance().isLoged());
        waitUntil("server logout", 10000, () -> event("logout tcp jan"));
    }
}
