package pl.solrelia.multilinesystem.lines;

import java.time.LocalDateTime;

import org.robolectric.RuntimeEnvironment;

import pl.solrelia.commonTools.OTCLan.SpeedControlDeviceInfo;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.AppTest;
import pl.solrelia.multilinesystem.common_tools.JsonFileHelper;
import pl.solrelia.multilinesystem.common_tools.UniDevFinder;
import pl.solrelia.multilinesystem.logika.Logika;

/**
 * Standalone, line 1, ST20 at 127.0.0.5: spm1000.py there is both the speed device (the SPTM
 * frames a Standalone app speaks) and the SPM-1000 beacon with serial 5A17; repeater.py at
 * 127.0.0.1:22101. Once the platform is down the vehicle runs up to 38 km/h and holds it.
 * The ST20 button keeps its serial and calibration checks. What the OTC-LAN configuration
 * screen and a calibration run store (the OTC tests run those jobs) is set up here through the
 * app's own code: speedControlDeviceInfo.json with the device's serial (JsonFileHelper) and a
 * calibration dated now (DatabaseAdapter.addCalibration).
 */
public abstract class SpeedLine extends AppTest {
    protected Process repeater, device;

    protected void startSpeedLine() throws Exception {
        startSpeedLine("1", "127.0.0.5");
    }

    /** Line "2" has an ST20 with protokol q3_1 at 127.0.4.2; its SPM-1000 beacon comes from 127.0.4.5. */
    protected void startSpeedLine(String line, String spmHost) throws Exception {
        repeater = stub("repeater.py", "--host", "127.0.0.1", "--port", "22101");
        device = stub("spm1000.py", "--host", spmHost, "--serial", "5A17", "--autorun", "-1", "--top-speed", "38");
        JsonFileHelper.saveObjectToFile(RuntimeEnvironment.getApplication(), "speedControlDeviceInfo.json",
                new SpeedControlDeviceInfo("SOLRELIA", "SPM-1000", "-", "5A17", "1.0", LocalDateTime.now().toString(),
                        "-", "", "", "", "-", "N/A AUTONOME", "N/A AUTONOME"));
        start("Standalone", null);
        Logika.getInstance().databaseAdapter.addCalibration(LocalDateTime.now(), true);
        pickLine(line);
        // UDP 33110 is shared by every app JVM on this machine (each binds it with reuse), and
        // only one of them gets a unicast datagram: wait while another test holds it
        waitUntil("the SPM-1000 beacon", 90000, () -> UniDevFinder.getInstance().lista_urzadzen.stream()
                .anyMatch(d -> "SPM-1000".equals(d.name)));
    }

    /** A tap starts the test; the vehicle runs once the platform is down; the card gets the average. */
    protected void tapAndWaitForResult() {
        gesture(0, 0);
        waitUntil("the speed test result", 30000, () -> KartaPojazdu.speedTest.averageResult.matches("3[78][.,]\\d\\d"));
    }
}
