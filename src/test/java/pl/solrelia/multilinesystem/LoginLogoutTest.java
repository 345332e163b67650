/*
 * Runs one TCP session against the station server. The user logs in, the settings' user button is
 * then titled Log out, and tapping it clears the local login at once. The server's logout event is
 * awaited separately.
 */
package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.io.File;

import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/** Login as the server asks for it, then logout from the settings' user button. */
public class LoginLogoutTest extends SettingsScreen {
    @Test
    public void logInThenLogOutFromSettings() throws Exception {
        stationServer();
        start("TCP", "127.0.9.1");
        logIn("jan", "1234");
        waitUntil("logged in", 10000, () -> StateContainer.getInstance().getProcessData().loged_user.isLogin);
        openSettings();
        assertEquals("Log out", String.valueOf(pref("button_loged_user").getTitle()));
        idle(3200);
        tap("button_loged_user");
        // The local login flag is checked right after the tap, while the server-side logout is
        // only awaited below.
        assertFalse(MobileUtils.getInstance().isLoged());
        waitUntil("server logout", 10000, () -> event("logout tcp jan"));
    }
}
