package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_gas_ets;

/** Exhaust gas (fragment_gas_ets), petrol vehicle, against stubs/gas.py and the station stand-in. */
public class GasTest extends StationFlow {
    @Test
    public void petrolIdleAndFastIdleShownAndSent() throws Exception {
        stubLog("gas.py", "--host", "127.0.0.8", "--duration", "2");
        vehicle("WX1234A");
        device(R.id._button_dev_gas, fragment_gas_ets.class);
        tapContent();
        waitUntil("gas result", 20000, () -> event("result tcp 1001 GAS") != null && text(R.id.tv_info).contains("Fast Idle"));
        assertTrue(text(R.id.tv_info), text(R.id.tv_info).startsWith("Low Idle:"));
        // RC3 on (rc3=QUERY): gas.py's idle and fast idle RPM are shown
        assertTrue(text(R.id.tv_info), text(R.id.tv_info).matches("(?s).*RPM=\\d{3}\\.0.*RPM=\\d{4}\\.0.*"));
        waitUntil("verdict", 5000, () -> text(R.id._aktualny_komunikat).equals("Pass"));
    }
}
