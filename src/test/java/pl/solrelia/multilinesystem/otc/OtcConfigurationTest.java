/*
 * Saves the speed tester's data through the OTC-LAN configuration screen and checks the saved
 * JSON. It also checks that the address of the discovered SPM-1000 goes both into the listed
 * devices and into the current line configuration.
 */
package pl.solrelia.multilinesystem.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.solrelia.commonTools.OTCLan.SpeedControlDeviceInfo;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.multilinesystem.common_tools.JsonFileHelper;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.mobileUI.OtclanConfigurationActivity;

public class OtcConfigurationTest extends OtcTest {
    /** The SPM-1000 data is saved, and the discovered device's address goes into the line. */
    @Test
    public void savedSerialIsMatchedAndTheDeviceAddressTaken() throws Exception {
        startSpm();  // beacons from the start: the app binds its finder port first
        start("OTCLan", "127.0.0.1");
        OtclanConfigurationActivity c = configureSpeedTester("0001");
        // The screen must close itself once the data is saved.
        assertTrue("the screen closes on save", c.isFinishing());
        // Reads back the file the screen wrote, through the same helper the app uses.
        SpeedControlDeviceInfo saved = JsonFileHelper.readObjectFromFile(activity, "speedControlDeviceInfo.json", SpeedControlDeviceInfo.class);
        assertEquals("0001", saved.getSpeedControlDeviceSerialNumber());
        assertEquals("SPM-1000", saved.getEquipmentModelType());
        // The address comes from the beacon found on the network, not from the typed data.
        assertEquals(SPM_HOST, devicesOf("LM").get(0).ipAddress);
        Line lm = LineConfigurationManager.getInstance().currentLineConfiguration;
        // The current line's SPM-1000 entry must carry the same address.
        assertEquals(SPM_HOST, lm.getDeviceByType("SPM-1000").addressIP);
    }
}
