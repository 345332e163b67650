package pl.solrelia.multilinesystem;

import org.junit.Test;

import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_gas_ets;

/**
 * Exhaust gas: the analyser (stubs/gas.py) goes away while the test runs. A class of its own, so
 * that its JVM's singletons don't reach GasTest.
 */
public class GasConnectionLostTest extends StationFlow {
    @Test
    public void analyserLostDuringTheTestShowsConnectionFailed() throws Exception {
        Process gas = stub("gas.py", "--host", "127.0.0.8", "--duration", "60");
        vehicle("WX1234A");
        device(R.id._button_dev_gas, fragment_gas_ets.class);
        tapContent();
        waitUntil("test running", 10000, () -> text(R.id._aktualny_komunikat).equals("Gas test in progress"));
        gas.destroy();
        gas.waitFor();
        waitUntil("connection failed", 10000, () -> text(R.id._aktualny_komunikat).equals("Connection failed"));
    }
}
