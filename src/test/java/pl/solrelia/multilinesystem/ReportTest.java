package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

import java.time.LocalDate;

/** The report in Standalone: finish and store a test, search the stored results. */
public class ReportTest extends SettingsScreen {
    private void finishTestFor(String identifier) {
        start("Standalone", null);
        pickLine("1");
        ((EditText) activity.findViewById(R.id.edit_identyfikator)).setText(identifier);
        click(R.id.bt_saveInfo);
        click(R.id._button_dev_report);
        click(R.id.bt_finish_test);
        assertEquals("-", text(R.id._nr_rej_pojazdu));  // the card and the vehicle are cleared
    }

    private String search(String plate) {
        ((EditText) activity.findViewById(R.id.editTextNrRej)).setText(plate);
        click(R.id.bt_search);
        return text(R.id.wyniki);
    }

    @Test
    public void searchFindsTheStoredResultByPlateDateAndTime() {
        finishTestFor("WX1234A");
        assertEquals(LocalDate.now().toString(), text(R.id.editTextDate));
        // The lower-case prefix wx1234 still finds WX1234A, so the search ignores case and matches
        // part of the plate.
        String found = search("wx1234");
        assertTrue(found, found.startsWith("WX1234A | " + LocalDate.now() + " "));
    }

    @Test
    public void searchWithNoMatchSaysSo() {
        finishTestFor("WX1234A");
        assertEquals("brak", search("KR5678B"));
    }
}
