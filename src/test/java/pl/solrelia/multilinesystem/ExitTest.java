/*
 * Drives the exit path in TCP mode against the station server. After login and a short idle, Back
 * opens a confirmation dialog whose positive button ends the activity. The test then checks that
 * the activity is finishing and that the server records a logout for the user. It also checks that
 * a message written after stop is left untouched, so nothing keeps updating the screen.
 */
package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.solrelia.multilinesystem.singletons.StateContainer;

/** Back, then Yes: onStop logs out at the server, stops the ticks and removes the task. */
public class ExitTest extends SettingsScreen {
    @Test
    public void backThenConfirmLogsOutStopsTicksAndRemovesTask() throws Exception {
        stationServer();
        start("TCP", "127.0.9.1");
        logIn("jan", "1234");
        waitUntil("logged in", 10000, () -> StateContainer.getInstance().getProcessData().loged_user.isLogin);
        idle(3200);
        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.pause().stop();                      // as the system does after finishAndRemoveTask
        idle(300);
        assertTrue(activity.isFinishing());
        waitUntil("server logout", 10000, () -> event("logout tcp jan"));
        TextView message = activity.findViewById(R.id._aktualny_komunikat);
        // A marker text that is still there after 600 ms of idle time shows that nothing rewrote
        // the message view once the activity stopped.
        message.setText("stale");
        idle(600);
        assertEquals("stale", message.getText().toString());
    }
}
