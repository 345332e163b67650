package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_slm;

/** Sound level (fragment_slm) against stubs/slm.py (port=33114 from line 1) and the station stand-in. */
public class SoundLevelTest extends StationFlow {
    @Test
    public void gaugeFollowsMeterAndClickSendsFiveSecondMaximum() throws Exception {
        stubLog("slm.py", "--host", "127.0.0.6", "--port", "33114", "--rev-period", "3", "--rev-len", "1.5");
        vehicle("WX1234A");
        device(R.id._button_dev_slm, fragment_slm.class);
        ViewGuageRH gauge = activity.findViewById(R.id._zegar_sound);
        // The gauge text may use a decimal comma, which is swapped for a dot before parsing.
        waitUntil("meter on the gauge", 5000, () -> Double.parseDouble(gauge.wartosc_str.replace(',', '.')) > 60);
        tapContent();
        waitUntil("result sent", 10000, () -> event("result tcp 1001 SLM") != null);
        // Everything up to " db=" is cut, leaving the number, which must be 88 within 3.
        String sent = event("result tcp 1001 SLM").replaceAll(".* db=", "");
        assertEquals(88.0, Double.parseDouble(sent), 3.0);
        idle(500);
        assertEquals(sent, gauge.wartosc_str.replace(',', '.'));
        waitUntil("verdict", 5000, () -> text(R.id._aktualny_komunikat).equals("PASS"));
    }
}
