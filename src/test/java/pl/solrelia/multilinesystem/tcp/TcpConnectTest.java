package pl.solrelia.multilinesystem.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;

/** First-run dialog (TCP, the stand-in's IP), Save; the app joins the station server. */
public class TcpConnectTest extends TcpAppTest {
    @Test
    public void saveConnectsAndAppliesTheServersInfo() throws Exception {
        startTcp("--distname", "Indonesia", "--server-version", "1.3.0.8", "--min-client-version", "3.1");

        awaitEvent("tcp-connect 127\\.0\\.0\\.1:\\d+");
        waitUntil("plate area in its connected colour", 5000, this::plateAreaConnected);
        // distname applied; CurrServerVersion 1.3.0.8 switches the REST logger on
        waitUntil("distname Indonesia", 5000, () -> MobileUtils.getInstance().getDistName() == DistName.Indonesia);
        waitUntil("REST logger on", 5000, () -> MobileUtils.getInstance().isRestLoggerOn());
        // and the app's log lines reach the station's logger (POST /multi_log)
        awaitEvent("log n=1;m=1;.*");
        // server 1.3.0.8 >= 1.3.0.7 and client 3.1 >= 3.1: no version warning
        idle(500);
        assertEquals(0, dialogsWith(resString(R.string.version_warning)).size());
        assertTrue("the server asks for a login", dialog() instanceof pl.solrelia.multilinesystem.DialogLogin);
        assertStandInHadNoErrors();
    }
}
