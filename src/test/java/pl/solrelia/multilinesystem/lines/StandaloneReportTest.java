/*
 * Stores a vehicle identifier from the home screen, runs a speed test, finishes it on the report
 * screen and searches for it. The search must find the identifier and the card's average for
 * today's date and must not find it for yesterday's.
 */
package pl.solrelia.multilinesystem.lines;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

import java.time.LocalDate;

import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.R;

/** Standalone report: identifier from the home screen, a speed test, stData, search (see SpeedLine). */
public class StandaloneReportTest extends SpeedLine {
    @Test
    public void finishedTestIsFoundByIdentifierAndDate() throws Exception {
        startSpeedLine();
        click(R.id._button_dev_home);
        ((EditText) activity.findViewById(R.id.edit_identyfikator)).setText("WX 4711");
        // Saved before the test runs, so the identifier is on the card the report stores.
        click(R.id.bt_saveInfo);
        click(R.id._button_dev_st20);
        idle(500);
        assertFalse("no speed test on the card before a run", KartaPojazdu.speedTest.byloBadanie);
        tapAndWaitForResult();
        // Kept to look for in the search results.
        String average = KartaPojazdu.speedTest.averageResult;
        idle(1500);
        click(R.id._button_dev_report);
        click(R.id.bt_finish_test);
        ((EditText) activity.findViewById(R.id.editTextNrRej)).setText("wx 4711");
        ((EditText) activity.findViewById(R.id.editTextDate)).setText(LocalDate.now().toString());
        // The search is given the identifier in lower case and still has to find "WX 4711".
        click(R.id.bt_search);
        String found = text(R.id.wyniki);
        assertTrue(found, found.contains("WX 4711") && found.contains(average));
        ((EditText) activity.findViewById(R.id.editTextDate)).setText(LocalDate.now().minusDays(1).toString());
        // The same identifier with yesterday's date must not return the test.
        click(R.id.bt_search);
        assertTrue(text(R.id.wyniki), !text(R.id.wyniki).contains("WX 4711"));
    }
}
