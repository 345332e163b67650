package pl.solrelia.multilinesystem.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_st20;

public class OtcSpeedTestTest extends OtcTest {
    /**
     * After the configuration and a calibration, the French OTC speed test of a queued
     * vehicle (class 1) writes RES/AB123CD.V with the run's measurements, EMPREINTE and CONDENSAT,
     * and its report goes to PdfHelper.
     */
    @Test
    public void speedTestWritesResultFileAndReport() throws Exception {
        startSpm("--profile", "calib", "--hold", "20");  // beacons from the start: the app binds its finder port first
        startShare();
        start("OTCLan", "127.0.0.1");
        configureSpeedTester("0001");
        calibrate().findViewById(R.id.bt_save_cert).performClick();
        idle(100);
        enterShareLogin();
        pick("AB-123-CD");

        click(R.id._button_dev_st20);
        fragment_st20 st = (fragment_st20) content();
        waitUntil("the device's run on this connection", 20000, () -> spmOut.stream().filter(l -> l.contains("run calib started")).count() >= 2);
        spmCommand("otc");  // the driver accelerates to 40 km/h and holds it

        File v = new File(share, "RES/AB123CD.V");
        waitUntil("RES/AB123CD.V", 90000, () -> v.length() > 0);
        idle(500);
        String text = new String(Files.readAllBytes(v.toPath()), StandardCharsets.US_ASCII);
        String check = verifyShare();
        assertTrue(check, check.contains("OK   AB123CD.V") && check.endsWith("exit 0"));

        Map<String, String> f = new HashMap<>();
        for (String line : text.split("\r\n")) if (line.contains("=")) f.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        assertEquals("0001", f.get("CM04"));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("ddMMyyyy")), f.get("CM06"));
        assertEquals("AB-123-CD", f.get("CM08"));
        assertEquals("1", f.get("CMM01"));  // first test of this vehicle in 30 min
        assertEquals("1", f.get("CMM02"));  // class from the CI file
        assertEquals("1", f.get("CMM03"));  // data from the queue, unchanged
        assertEquals("1", f.get("CMM07"));  // speed stabilised
        int corrected = Integer.parseInt(f.get("CMM08"));
        assertTrue(text, corrected >= 36 && corrected <= 44);
        assertEquals(KartaPojazdu.utacSpmReportData.getCorrectedSpeed(), f.get("CMM08"));
        assertEquals(KartaPojazdu.utacSpmReportData.getRetenueSpeed(), f.get("CMM09"));
        assertEquals("1", f.get("CMM10"));
        assertEquals("V\u00e9hicule conforme", KartaPojazdu.utacSpmReportData.getTestResult());
        assertTrue(f.get("CONDENSAT").length() > 0);

        ViewGroup box = st.getView().findViewById(R.id.print_webview_container);
        String html = shadowOf((WebView) box.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("AB-123-CD") && html.contains(f.get("CMM08")));
    }
}
