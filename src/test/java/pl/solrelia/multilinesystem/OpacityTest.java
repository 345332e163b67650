package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_gas_ets;

/** Opacity (fragment_gas_ets), diesel vehicle, RC3 switch for rc3=QUERY, against stubs/gas.py and the station stand-in. */
public class OpacityTest extends StationFlow {
    @Test
    public void dieselKValuesShownAndSentWithRc3Switch() throws Exception {
        stubLog("gas.py", "--host", "127.0.0.8", "--duration", "2");
        vehicle("KR5678B");
        device(R.id._button_dev_gas, fragment_gas_ets.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switch1).getVisibility());
        tapContent();
        waitUntil("opacity result", 20000, () -> event("result tcp 1002 OPA") != null && text(R.id.tv_info).contains("kAvg="));
        // RC3 on: gas.py's oil temperature (82-92) and each acceleration's RPM are shown too
        assertTrue(text(R.id.tv_info), text(R.id.tv_info).matches("(?s)Temperature=(8[2-9]|9[0-2])\\.0.*3: kMin=.*3: rpmMin=.*"));
        waitUntil("verdict", 5000, () -> text(R.id._aktualny_komunikat).equals("Pass"));
    }
}
