package pl.solrelia.multilinesystem.tcp;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

/** Back, then confirm: the app logs the user out (onStop) and ends. */
public class TcpExitTest extends TcpAppTest {
    @Test
    public void backThenYesLogsOutAndEnds() throws Exception {
        startTcp();
        loginJan();
        idle(3500);                                     // the stand-in ignores a Logout_user in the first 3 s

        activity.onBackPressed();
        AlertDialog confirm = (AlertDialog) awaitDialogWith("Are you sure you want to close?");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        controller.pause().stop();                      // as the system does after finishAndRemoveTask
        idle(200);
        awaitEvent("logout tcp jan " + PHONE);
        assertTrue("the app ends", activity.isFinishing());
        assertStandInHadNoErrors();
    }
}
