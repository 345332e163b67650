/*
 * Builds two standalone HTML pages as strings: the speed test report from the static vehicle card
 * data, and the speed tester calibration certificate from a data object. Each page is HEAD, then
 * one or more tables, then END. Every table row is built by row(), which formats and escapes each
 * cell. The certificate adds a base speed table and a per-class OTC speed table only when its
 * bundle is present, with inserted and calculated values for classes 1 to 4.
 */
package pl.solrelia.commonTools.reports.utacHtml;

import java.util.Locale;

import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.mcv.inspectionData.OtcCalculatedSpeedForClass;
import pl.solrelia.mcv.inspectionData.OtcCertSpeedBoudle;
import pl.solrelia.mcv.reportData.UtacCertificateSpeedTestData;
import pl.solrelia.mcv.reportData.UtacSpmReportData;

/**
 * Plain HTML pages (a title and bordered tables, no scripts) for a WebView to print or save as PDF.
 */
public class SpeedReport {

    /**
     * Shared page opening with a UTF-8 meta tag and minimal CSS for bordered, collapsed,
     * full-width tables. It leaves body open, so every page must be finished with END.
     */
    private static final String HEAD = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><style>"
            + "body{font-family:sans-serif;font-size:12px}table{border-collapse:collapse;width:100%;margin-bottom:12px}"
            + "td{border:1px solid #000;padding:3px}</style></head><body>";
    private static final String END = "</body></html>";

    /**
     * Speed test report of the current vehicle card (KartaPojazdu.utacSpmReportData). With
     * duplicate set, the title marks the page as a duplicate of a report already issued.
     */
    public static String getUtacSpmHtml(boolean duplicate) {
        // The static field is read once; if no report data has been set, the first getter call
        // throws a NullPointerException.
        UtacSpmReportData d = KartaPojazdu.utacSpmReportData;
        // Two tables: tester identity first, then the vehicle and test results, with the boolean
        // flags printed as Yes/No by row().
        return HEAD + "<h2>Speed test report" + (duplicate ? " - DUPLICATE" : "") + "</h2><table>"
                + row("Tester make", d.getTesterMake())
                + row("Tester model", d.getTesterModel())
                + row("Tester serial number", d.getTesterSerialNumber())
                + row("Tester software version", d.getTesterSoftwareVersion())
                + row("CDC version", d.getCdcVersion())
                + "</table><table>"
                + row("Plate", d.getPlate())
                + row("Vehicle class", d.getVehicleClass())
                + row("Test start", d.getTestStartAt())
                + row("Test end", d.getTestEndAt())
                + row("Test time", d.getTestTime())
                + row("Corrected speed [km/h]", d.getCorrectedSpeed())
                + row("Retenue speed [km/h]", d.getRetenueSpeed())
                + row("Test result", d.getTestResult())
                + row("Sensor error", d.isSensorError())
                + row("OTC save attempted", d.isTryToSaveOTC())
                + row("OTC save succeeded", d.isOtcSaveingSucces())
                + "</table>" + END;
    }

    /**
     * Calibration certificate of the speed tester, built from data's getters.
     */
    public static String getUtacCertificateHtml(UtacCertificateSpeedTestData data) {
        // Each speed row holds rpm, calculated speed, measured speed, difference and result for
        // the 25, 55 and 70 points. The header row is also built by row(), so it is escaped the
        // same way.
        StringBuilder sb = new StringBuilder(HEAD).append("<h2>Speed tester calibration certificate</h2><table>")
                .append(row("Device serial number", data.getDeviceSerialNumber()))
                .append(row("Roller diameter [mm]", data.getDiameter()))
                .append(row("Roller diameter OK", data.isDiameterOk()))
                .append(row("Speed criterion [km/h]", data.getSpeedCriteria()))
                .append("</table><table>")
                .append(row("Speed", "rpm", "Calculated", "Measured", "Difference", "Result"))
                .append(row("25", data.getRpm25(), data.getCalculated25(), data.getSpeed25(), data.getDiff25(), data.isSpeed25ok()))
                .append(row("55", data.getRpm55(), data.getCalculated55(), data.getSpeed55(), data.getDiff55(), data.isSpeed55ok()))
                .append(row("70", data.getRpm70(), data.getCalculated70(), data.getSpeed70(), data.getDiff70(), data.isSpeed70ok()))
                .append("</table>");
        OtcCertSpeedBoudle b = data.getOtcCertSpeedBoudle();
        // Without an OTC bundle, the base speed and class tables are skipped and the page goes
        // straight to the final checks table.
        if (b != null) {
            // The three arrays run in parallel by class number minus one, so index i describes
            // class i+1.
            OtcCalculatedSpeedForClass[] inserted = {b.getClass1I(), b.getClass2I(), b.getClass3I(), b.getClass4I()};
            OtcCalculatedSpeedForClass[] calculated = {b.getClass1(), b.getClass2(), b.getClass3(), b.getClass4()};
            boolean[] ok = {b.isClass1OK(), b.isClass2OK(), b.isClass3OK(), b.isClass4OK()};
            sb.append("<table>").append(row("Base speed [km/h]", b.getBaseSpeed())).append("</table><table>")
                    .append(row("Class", "", "Corrected", "Corrected max", "Corrected rounded", "Retenue", "Retenue rounded", "Result"));
            for (int i = 0; i < 4; i++) {
                // j=0 writes the inserted values and j=1 the calculated ones, so each class gives
                // up to two rows next to each other.
                for (int j = 0; j < 2; j++) {
                    OtcCalculatedSpeedForClass c = j == 0 ? inserted[i] : calculated[i];
                    // A null entry only drops its own row; for example, class 3 with only
                    // calculated data gives a single row labelled Calculated.
                    if (c != null) {
                        // Only the calculated row carries the class pass flag; the result cell of
                        // the inserted row is left empty.
                        sb.append(row("Class " + (i + 1), j == 0 ? "Inserted" : "Calculated", c.getCorrected(), c.getCorrectedMax(),
                                c.getCorrectedRounded(), c.getRetenue(), c.getRetenueRounded(), j == 0 ? "" : ok[i]));
                    }
                }
            }
            sb.append("</table>");
        }
        // The closing checks table is always appended, whether or not the class table was written.
        return sb.append("<table>")
                .append(row("Calculation correct", data.isCalculationCorrect()))
                .append(row("Visual check", data.isVisualCheck()))
                .append(row("Device operation L1e", data.isDeviceOperationL1e()))
                .append(row("Data transmission OTC", data.isDataTransmissionOTC()))
                .append(row("Printing results", data.isPrintingResults()))
                .append(row("Resistance to rotation", data.isResistanceRotation()))
                .append(row("Speed sensor installation", data.isSpeedSensorInstallation()))
                .append(row("Calibration passed", data.isCalibrationPass()))
                .append("</table>").append(END).toString();
    }

    /**
     * One table row: doubles with two decimals, booleans as Yes/No, null as empty, text escaped.
     */
    private static String row(Object... cells) {
        StringBuilder sb = new StringBuilder("<tr>");
        for (Object c : cells) {
            // The order of the tests matters. Null becomes empty text. A Double gets two decimals
            // with Locale.US, so the separator is a point (47.333 becomes 47.33). A Boolean
            // becomes Yes/No. Anything else uses toString(), so other number types are not
            // rounded.
            String s = c == null ? "" : c instanceof Double ? String.format(Locale.US, "%.2f", (Double) c)
                    : c instanceof Boolean ? ((Boolean) c ? "Yes" : "No") : c.toString();
            // & is replaced first so that the & in the later &lt; and &gt; is not escaped again.
            // Quotes are not escaped, as cell text is element content and not an attribute value.
            sb.append("<td>").append(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</td>");
        }
        return sb.append("</tr>").toString();
    }
}
