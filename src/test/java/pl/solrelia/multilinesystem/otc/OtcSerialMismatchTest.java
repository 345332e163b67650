package pl.solrelia.multilinesystem.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_st20;

public class OtcSerialMismatchTest extends OtcTest {
    /** The configured serial is not the one the SPM-1000 on the network announces: no speed test. */
    @Test
    public void otherSerialOnTheNetworkRefusesTheSpeedTest() throws Exception {
        startSpm("--serial", "0002");  // beacons from the start: the app binds its finder port first
        start("OTCLan", "127.0.0.1");
        configureSpeedTester("0001");
        click(R.id._button_dev_home);
        click(R.id._button_dev_st20);
        idle(300);
        assertEquals(activity.getString(R.string.otclan_serial_incorrect), toast());
        assertFalse(content() instanceof fragment_st20);
        assertEquals("192.168.0.87", devicesOf("LM").get(0).ipAddress);  // no address taken from it
    }
}
