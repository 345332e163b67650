package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_HLT;

/**
 * Headlights (fragment_HLT) against stubs/hlt.py, with a verdict from the station stand-in.
 * Line 1 of stubs/station/lines.xml names the tester's port (param port=33115), so the test
 * also needs the port the line configuration gives.
 */
public class HeadlightsTest extends StationFlow {
    @Test
    public void fourLampsMeasuredOnScreenSentAndPassed() throws Exception {
        stubLog("hlt.py", "--host", "127.0.0.6", "--port", "33115", "--setup-delay", "0.3");
        vehicle("WX1234A");
        device(R.id._button_dev_light, fragment_HLT.class);
        click(R.id.bt_cztery_reflektory);
        click(R.id.bt_mijania_i_drogowe);
        click(R.id.bt_start_pomiaru);
        waitUntil("verdict", 20000, () -> event("result tcp 1001 HLT") != null && text(R.id._aktualny_komunikat).equals("PASS"));
        idle(400);
        // each main lamp's own values: low beam aim and height, high beam aim and intensity
        for (int id : new int[]{R.id.tv_ML_V, R.id.tv_MR_V, R.id.tv_ML_H, R.id.tv_MR_H, R.id.tv_ML_he, R.id.tv_MR_he,
                R.id.tv_DL_V, R.id.tv_DR_V, R.id.tv_DL_cd, R.id.tv_DR_cd})
            assertNotEquals("-", text(id));
        assertEquals(-12.0, Double.parseDouble(text(R.id.tv_ML_V)), 0.7);
        assertEquals(-11.5, Double.parseDouble(text(R.id.tv_MR_V)), 0.7);
        assertEquals("65", text(R.id.tv_ML_he));
    }
}
