package pl.solrelia.multilinesystem.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;

import pl.solrelia.multilinesystem.DialogLogin;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/**
 * The server asks for a login; a wrong PIN shows the login error, a phone that is not
 * registered gets a PIN for registration, and the right PIN stores the token and shows the user.
 */
public class TcpLoginTest extends TcpAppTest {
    @Test
    public void wrongPinThenRegistrationThenLogin() throws Exception {
        startTcp("--auto-register", "0");
        awaitEvent("token - bad");                      // no stored token yet
        awaitDialog(DialogLogin.class);                 // so the server asks for a login

        logIn("jan", "0000");
        awaitEvent("login tcp jan " + PHONE + " bad-login");
        waitUntil("login error", 5000, () -> "Incorrect login or password".equals(latestToast()));
        awaitDialog(DialogLogin.class);
        assertFalse(MobileUtils.getInstance().isLoged());
        assertEquals("", ContextsHandle.getInstance().pref.getString("login_token", "x"));

        // anna's account has no phone registered: the server hands out a registration PIN
        logIn("anna", "2468");
        String pending = awaitEvent("register-pending " + PHONE + " anna \\d{4}");
        String pin = pending.substring(pending.lastIndexOf(' ') + 1);
        Dialog d = awaitDialogWith("PIN for registration: " + pin);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        awaitDialog(DialogLogin.class);                 // OK leads back to the login dialog
        assertFalse(MobileUtils.getInstance().isLoged());

        station.command("register " + PHONE);          // the station's operator registers the tablet
        awaitEvent("registered " + PHONE + " anna");
        logIn("anna", "2468");
        awaitEvent("login tcp anna " + PHONE + " ok");
        waitUntil("user shown", 5000, () -> "Loged as Anna Nowak.".equals(latestToast()));
        String token = ContextsHandle.getInstance().pref.getString("login_token", "");
        assertNotEquals("token stored", "", token);
        awaitEvent("token anna ok");                    // the app answers Token_new with it
        assertTrue(MobileUtils.getInstance().isLoged());
        assertEquals("anna", StateContainer.getInstance().getProcessData().loged_user.login);
        assertStandInHadNoErrors();
    }
}
