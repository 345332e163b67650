package pl.solrelia.multilinesystem.otc;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import pl.solrelia.multilinesystem.common_values.LineDevice;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class OtcFirstRunTest extends OtcTest {
    /** The first run in OTC writes line "LM" with its SPM-1000, and the bar shows it. */
    @Test
    public void firstRunWritesLineLmWithItsSpeedTester() {
        start("OTCLan", "127.0.0.1");
        assertEquals("LM", ContextsHandle.getInstance().pref.getString("Current_selected_line", "-"));
        List<LineDevice> lm = devicesOf("LM");
        assertEquals(1, lm.size());
        assertEquals("SPM-1000", lm.get(0).type);
        assertEquals("[Home, ST20]", deviceBar().toString());
    }
}
