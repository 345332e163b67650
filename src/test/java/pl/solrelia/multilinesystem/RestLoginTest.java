package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pl.solrelia.multilinesystem.common_tools.ChecklistManager;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/** REST mode: login and line choice, against stubs/station_server.py. */
public class RestLoginTest extends RestTest {
    @Test
    public void wrongPasswordShowsErrorThenRightLoginShowsInspector() throws Exception {
        startServer();
        phone("phone-a");
        start("REST", SERVER);
        logIn("jan", "4321");
        // The wrong password is tried first, and the same running app must then accept the right
        // one without a restart.
        waitUntil("error", 10000, () -> "Incorrect login or password".equals(ShadowToast.getTextOfLatestToast()));
        logIn("jan", "1234");
        waitUntil("inspector", 10000, () -> "Jan".equals(StateContainer.getInstance().getProcessData().loged_user.firstName));
        // The summary joins the login and the full name with CRLF, so "jan" and "Jan Kowalski"
        // become "jan\r\nJan Kowalski".
        assertEquals("jan\r\nJan Kowalski", userButton().getSummary().toString());
    }

    @Test
    public void unregisteredPhoneWaitsForItsPin() throws Exception {
        startServer();
        phone("tab-anna");
        start("REST", SERVER);
        logIn("anna", "2468");
        // The trailing space keeps the match at exactly user anna, since the event reads
        // "register-pending tab-anna anna <pin>".
        waitUntil("pending", 10000, () -> event("register-pending tab-anna anna "));
        assertEquals(activity.getString(R.string.phone_not_registered), ShadowToast.getTextOfLatestToast());
        // Splitting that event on spaces gives [register-pending, tab-anna, anna, <pin>], so index
        // 3 is the PIN the dialog must show.
        String pin = events.stream().filter(e -> e.startsWith("register-pending")).findFirst().get().split(" ")[3];
        waitUntil("PIN dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ("PIN for registration: " + pin).equals(org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        logIn("anna", "2468");
        waitUntil("login", 10000, () -> event("login rest anna tab-anna ok"));
    }

    @Test
    public void notAnInspectorIsRefused() throws Exception {
        startServer();
        phone("phone-a");
        start("REST", SERVER);
        logIn("admin", "9999");
        // Only the refusal toast is awaited, because a refused account produces no login event to
        // wait on.
        waitUntil("refusal", 10000, () -> activity.getString(R.string.not_inspector).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pickLineFromStationConfigurationLoadsItsChecklist() throws Exception {
        loggedIn();
        click(R.id._obszar_nr_linii);
        assertEquals(List.of("1", "2"), listed());
        pick("2");
        waitUntil("change-line", 10000, () -> event("line phone-a 2"));
        assertEquals("2", text(R.id._nr_kanalu));
        // containsAll ignores order and extra buttons; the bar's text is the failure message.
        assertTrue(deviceBar().toString(), deviceBar().containsAll(List.of("UNX", "TUZ", "RH", "Checklist")));
        assertEquals(8, ChecklistManager.getInstance().lista_kontrolna.size());
    }
}
