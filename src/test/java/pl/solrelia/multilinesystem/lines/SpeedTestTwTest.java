package pl.solrelia.multilinesystem.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;

import pl.solrelia.commonTools.OTCLan.SpeedControlDeviceInfo;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.JsonFileHelper;
import pl.solrelia.multilinesystem.common_tools.UniDevFinder;
import pl.solrelia.multilinesystem.logika.Logika;

/**
 * ST20TW (fragment_st20tw) on line 1 of a station copy at 127.0.6.x whose speed device is an
 * ST20TW: line_controller.py at 127.0.6.5 with --st20-scale 100 follows the SPTL/SPTP roller
 * frequencies the app sends. The ST20 button keeps its serial and calibration checks, set up as
 * in SpeedLine (beacon of spm1000.py at 127.0.6.6 with serial 5A17).
 */
public class SpeedTestTwTest extends LineOverTcp {
    @Test
    public void leftRollerDrivenByHandThenAveraged() throws Exception {
        String data = stationCopy(x -> x.replace("typ=\"ST20\"  ip=\"127.0.6.5\"", "typ=\"ST20TW\" ip=\"127.0.6.5\""));
        stub("spm1000.py", "--host", "127.0.6.6", "--serial", "5A17", "--autorun", "-1");
        JsonFileHelper.saveObjectToFile(RuntimeEnvironment.getApplication(), "speedControlDeviceInfo.json",
                new SpeedControlDeviceInfo("SOLRELIA", "SPM-1000", "-", "5A17", "1.0", LocalDateTime.now().toString(),
                        "-", "", "", "", "-", "N/A AUTONOME", "N/A AUTONOME"));
        startLineAt("127.0.6.1", data, "127.0.6.1", "127.0.6.5", "--mode", "main", "--st20-scale", "100", "--autorun", "-1");
        Logika.getInstance().databaseAdapter.addCalibration(LocalDateTime.now(), true);
        // UDP 33110 is shared by every app JVM on this machine (see SpeedLine)
        waitUntil("the SPM-1000 beacon", 90000, () -> UniDevFinder.getInstance().lista_urzadzen.stream()
                .anyMatch(d -> "SPM-1000".equals(d.name)));
        click(R.id._button_dev_st20);
        try {
            idle(1000);
            // left roller, motors driven by the app; a tap lowers the platform
            click(R.id.st_lewa_strona_btn);
            ((Switch) activity.findViewById(R.id.napedzanie_silnikow_switch)).setChecked(true);
            idle(500);
            gesture(0, 0);
            waitUntil("speed buttons enabled", 15000, () -> activity.findViewById(R.id.przyspiesz_mocno_btn).isEnabled());
            // 31 x +100, then -100 and -10: 2990 -> 29.9 km/h on the left roller only
            for (int i = 0; i < 31; i++) click(R.id.przyspiesz_mocno_btn);
            click(R.id.zwolnij_mocno_btn);
            click(R.id.zwolnij_lekko_btn);
            waitUntil("SPTL followed", 5000, () -> output.get(device).stream().anyMatch(l -> l.contains("hz=2990/0")));
            waitUntil("the speed test result sent", 40000, () -> output.get(server).stream()
                    .anyMatch(l -> l.startsWith("result tcp 1001 ST20 ")));
            // the rollers were stopped by the app at the end; the card got the average
            waitUntil("rollers stopped", 5000, () -> output.get(device).stream().filter(l -> l.contains("hz=")).reduce((a, b) -> b).get().endsWith("hz=0/0"));
            waitUntil("the average on the card", 10000, () -> !KartaPojazdu.speedTest.averageResult.isEmpty());
            double avg = Double.parseDouble(KartaPojazdu.speedTest.averageResult.replace(',', '.'));
            assertEquals(29.9, avg, 1.0);
            assertTrue(KartaPojazdu.speedTest.byloBadanie && !KartaPojazdu.speedTest.exempted);
            assertFalse(output.get(device).stream().anyMatch(l -> l.matches(".*hz=\\d+/[1-9].*")));
        } finally {
            System.out.println("SRV " + output.get(server));
            System.out.println("DEV " + output.get(device));
            System.out.println("REP " + output.get(repeater));
        }
    }
}
