/*
 * Runs an OTC-LAN calibration against spm1000.py with its calib profile. It then checks that the
 * certificate carries the serial, that printing gets as far as PrintManager, that the report reads
 * CONFORME, and that saving adds a calibration row dated today. Saving must also update the device
 * data's date of last calibration.
 */
package pl.solrelia.multilinesystem.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import pl.project13.core.util.Pair;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.mobileUI.OtclanCalibrationActivity;

public class OtcCalibrationTest extends OtcTest {
    /** A passing calibration, its certificate to PdfHelper and to the printer, the saved row. */
    @Test
    public void calibrationAgainstTheSpeedTesterIsSaved() throws Exception {
        startSpm("--profile", "calib", "--hold", "20");  // beacons from the start: the app binds its finder port first
        start("OTCLan", "127.0.0.1");
        configureSpeedTester("0001");
        OtclanCalibrationActivity cal = calibrate();

        ViewGroup box = cal.findViewById(R.id.print_webview_container);
        // The container's first child is the certificate WebView; its HTML is read through
        // Robolectric's shadow, since nothing renders it.
        WebView pdf = (WebView) box.getChildAt(0);
        String html = shadowOf(pdf).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("0001"));

        cal.findViewById(R.id.bt_print_cert).performClick();
        idle(100);
        // Printing adds a further WebView, taken as the container's last child.
        WebView printed = (WebView) box.getChildAt(box.getChildCount() - 1);
        shadowOf(printed).getWebViewClient().onPageFinished(printed, "https://localhost/");  // the engine's load
        idle(300);
        // The job reached PrintManager.print (this host has no print service, which it logs).
        assertTrue(ShadowLog.getLogsForTag("PrintManager").stream().anyMatch(l -> l.msg.contains("not available")));

        cal.findViewById(R.id.bt_Calib_show_report).performClick();
        idle(100);
        // The expected text includes the leading space the report shows.
        assertEquals(" CONFORME", ((android.widget.TextView) cal.findViewById(R.id.report_overall)).getText().toString());

        cal.findViewById(R.id.bt_save_cert).performClick();
        idle(100);
        List<Pair<java.time.LocalDateTime, Boolean>> calibs = Logika.getInstance().databaseAdapter.getAllCalibrations();
        // The save gives exactly one calibration row.
        assertEquals(1, calibs.size());
        assertEquals(LocalDate.now(), calibs.get(0).first.toLocalDate());
        assertTrue(calibs.get(0).second);
        // The stored date is a string that starts with today's ISO date.
        assertTrue(MobileUtils.getInstance().getSpeedControlDeviceInfo().getDateOfLastCalibration().startsWith(LocalDate.now().toString()));
    }
}
