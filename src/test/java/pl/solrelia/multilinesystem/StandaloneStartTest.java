/*
 * In Standalone mode, before any line is chosen, the device bar holds only Home and Report.
 * Picking the first entry of the line-list dialog sets channel "1" and fills the bar with that
 * line's devices, with neither TUZ nor RH among them.
 */
package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import pl.solrelia.multilinesystem.mobileUI.DialogFListaLinii;

public class StandaloneStartTest extends AppTest {
    @Test
    public void firstRunThenPickLineShowsItsDevices() {
        start("Standalone", null);
        assertEquals("[Home, Report]", deviceBar().toString());
        click(R.id._obszar_nr_linii);
        DialogFListaLinii lines = (DialogFListaLinii) dialog();
        ListView list = lines.getView().findViewById(R.id._lista_dostepne_pojazdy);
        shadowOf(list).performItemClick(0);
        idle(200);
        assertEquals("1", text(R.id._nr_kanalu));
        assertTrue(deviceBar().toString(), deviceBar().containsAll(java.util.List.of("UNX", "ST20", "Light", "Gas", "SLM", "Checklist")));
        assertFalse(deviceBar().toString(), deviceBar().contains("TUZ") || deviceBar().contains("RH"));
    }
}
