package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

/** The report outside Standalone: the result groups start hidden; clear resets the card and shows them. */
public class ReportClearTest extends SettingsScreen {
    @Test
    public void clearResetsTheCardAndShowsTheResultGroups() {
        start("TCP", "127.0.9.1");
        click(R.id._button_dev_report);
        assertEquals(View.GONE, activity.findViewById(R.id._grup_st20).getVisibility());
        click(R.id.bt_clear_kp);
        assertEquals(View.VISIBLE, activity.findViewById(R.id._grup_st20).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id._grup_unx).getVisibility());
    }
}
