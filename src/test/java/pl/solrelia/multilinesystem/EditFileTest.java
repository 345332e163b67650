package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The settings-file editor: an edit saved to files/mls_settings.xml is what the next line pick reads. */
public class EditFileTest extends SettingsScreen {
    @Test
    public void savedEditIsWhatTheNextLinePickReads() throws Exception {
        startWithServerLines();
        editSettingsFile(text -> text.replace("<linia id=\"2\">", "<linia id=\"7\">"));
        pickLine("7");
        assertEquals("7", text(R.id._nr_kanalu));
        assertTrue(deviceBar().toString(), deviceBar().contains("TUZ"));
    }
}
