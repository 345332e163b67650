/*
 * Drives the odometer update end to end: log in, pick WX1234A, wait until its reading 154000 is
 * shown, then type a new reading and press the update button.
 */
package pl.solrelia.multilinesystem.tcp;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

import pl.solrelia.multilinesystem.R;

/** bt_aktualizuj_licznik sends the odometer reading, and the station records it. */
public class TcpOdometerTest extends TcpAppTest {
    @Test
    public void odometerReadingReachesTheStation() throws Exception {
        startTcp();
        loginJan();
        pickVehicle("WX1234A");
        waitUntil("vehicle data", 10000, () -> "154000".equals(text(R.id.pi_stan_licznika)));

        click(R.id.pi_stan_licznika);                   // tapping the field clears it
        assertEquals("", text(R.id.pi_stan_licznika));
        ((EditText) activity.findViewById(R.id.pi_stan_licznika)).setText("154321");
        click(R.id.bt_aktualizuj_licznik);
        // The event pairs WX1234A's vehicle id, 1001, with the reading typed above.
        awaitEvent("odometer 1001 154321");
        assertStandInHadNoErrors();
    }
}
