package pl.solrelia.multilinesystem.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;

import java.util.List;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;

/** The version rules: a server below 1.3.0.7 and a minimum client above 3.1 are warned of. */
public class TcpOldServerTest extends TcpAppTest {
    @Test
    public void oldServerAndNewerMinimumClientShowVersionWarnings() throws Exception {
        startTcp("--server-version", "1.3.0.6", "--min-client-version", "3.2");

        Dialog server = awaitDialogWith(resString(R.string.the_server_version_may_be_out_of_date));
        List<String> t = texts(server.getWindow().getDecorView());
        assertTrue(t.toString(), t.contains(resString(R.string.version_warning)));
        assertTrue(t.toString(), String.join("\n", t).contains("curr: 1.3.0.6 required: 1.3.0.7"));

        Dialog client = awaitDialogWith(resString(R.string.application_update_required_on_the_mobile_device));
        assertTrue(String.join("\n", texts(client.getWindow().getDecorView())).contains("curr: 3.1.0.0 required: 3.2.0.0"));

        // each warning once, although the greeting comes again on every reconnect
        idle(1500);
        // Exactly two matches means one server and one client warning; a warning shown again on
        // reconnect would raise the count.
        assertEquals(2, dialogsWith(resString(R.string.version_warning)).size());
        assertFalse("REST logger stays off below 1.3.0.8", MobileUtils.getInstance().isRestLoggerOn());
        assertStandInHadNoErrors();
    }
}
