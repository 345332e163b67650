package pl.solrelia.multilinesystem.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_st20;

public class OtcExpiredCalibrationTest extends OtcTest {
    /**
     * A device whose last calibration (recorded for its serial, February 2026) is more than
     * 8 months old: the speed test does not open.
     */
    @Test
    public void expiredCalibrationRefusesTheSpeedTest() throws Exception {
        startSpm("--serial", "102/2026");  // beacons from the start: the app binds its finder port first
        start("OTCLan", "127.0.0.1");
        configureSpeedTester("102/2026");
        click(R.id._button_dev_home);
        click(R.id._button_dev_st20);
        idle(300);
        assertEquals(activity.getString(R.string.otclan_calib_incorrect), toast());
        assertFalse(content() instanceof fragment_st20);
    }
}
