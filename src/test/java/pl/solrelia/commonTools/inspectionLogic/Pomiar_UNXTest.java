/*
 * Runs Pomiar_UNX against side-slip readings in a shared InputState and captures the arguments of
 * the last sendResultUnx call through a ServerConnection proxy. start() builds the instance for a
 * vehicle whose idBadania is 7 and then sets t to the wall clock, so every tick time is an offset
 * from t. pass() gives the first reading at t+1500, the rest 100 ms apart, then ticks at t+4600
 * and t+4700. Each test sets the tare value in the input before start() and checks the value that
 * is sent: the extreme with the larger deviation from the tare, with its sign kept.
 */
package pl.solrelia.commonTools.inspectionLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.Test;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;
import pl.solrelia.mcv.inspectionData.ProcessData;

/** Side slip: tare, 0.2 trigger, 3 s window, result = extreme of larger magnitude with its sign, sent to the server. */
public class Pomiar_UNXTest {

    private final InputState in = new InputState();
    /**
     * Stays null until sendResultUnx is called; index 0 carries the test id, 1 a value the tests
     * expect to be 1, and 2 the result.
     */
    private Object[] sent;
    private long t;

    private Pomiar_UNX start(Device device) {
        ProcessData pd = new ProcessData();
        pd.aktualnie_wybrany_pojazd = new VehicleInfo();
        pd.aktualnie_wybrany_pojazd.idBadania = 7;
        RepetiteurSenderI rep = (RepetiteurSenderI) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RepetiteurSenderI.class}, (p, m, a) -> null);
        ServerConnection server = (ServerConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ServerConnection.class}, (p, m, a) -> {
                    // Only this one method is recorded, and each call overwrites the earlier
                    // arguments.
                    if (m.getName().equals("sendResultUnx")) sent = a;
                    return m.getReturnType() == boolean.class ? false : null;
                });
        Pomiar_UNX unx = new Pomiar_UNX(new MainDriver(0, in, new OutputState(), null), new BadanieOcena(), pd, rep,
                device, server, new HashMap<>(), (a, b) -> {});
        // The clock is read after construction, so t+500 and t+1500 fall inside and after the
        // first second from this point.
        t = System.currentTimeMillis();
        return unx;
    }

    /** Tare at 10 (digital input), pass detected at +1500 ms, then the given readings, window closed and result sent. */
    private void pass(Pomiar_UNX unx, double... readings) {
        in.unxVal = readings[0];
        unx.aktualizacjaStanuPomiaru(t + 1500);
        for (int i = 1; i < readings.length; i++) {
            in.unxVal = readings[i];
            unx.aktualizacjaStanuPomiaru(t + 1500 + 100 * i);
        }
        // t+4600 is 3.1 s after the first reading at t+1500, past the 3 s window; the tick at
        // t+4700 gives the send a chance to happen.
        unx.aktualizacjaStanuPomiaru(t + 4600);
        unx.aktualizacjaStanuPomiaru(t + 4700);
    }

    private Pomiar_UNX startTaredAt10() {
        // Set before start() so the instance is built with this reading, which becomes the tare.
        in.unxVal = 10;
        return start(null);
    }

    @Test
    public void negativeExtremeWinsWithItsSign() {
        // With a tare of 10, the reading 6.6 deviates by -3.4 and 11.2 by +1.2; the larger
        // magnitude wins and is sent as -3.4.
        pass(startTaredAt10(), 6.6, 6.6, 11.2);
        assertEquals(7, sent[0]);
        assertEquals(1, sent[1]);
        assertEquals(-3.4, (double) sent[2], 1e-9);
    }

    @Test
    public void positiveExtremeWinsWithItsSign() {
        // Mirror case: 13.4 gives +3.4 and 8.8 gives -1.2, so +3.4 is sent.
        pass(startTaredAt10(), 13.4, 13.4, 8.8);
        assertEquals(3.4, (double) sent[2], 1e-9);
    }

    @Test
    public void deviationOf02DoesNotStartTheMeasurement() {
        in.unxVal = 0;
        Pomiar_UNX unx = start(null);
        // A deviation of exactly 0.2 from a tare of 0 must not count as a pass; the later ticks go
        // beyond where a window would close.
        in.unxVal = 0.2;
        unx.aktualizacjaStanuPomiaru(t + 1500);
        unx.aktualizacjaStanuPomiaru(t + 5000);
        unx.aktualizacjaStanuPomiaru(t + 5100);
        assertNull(sent);
    }

    @Test
    public void tareFollowsTheInputDuringTheFirstSecond() {
        Pomiar_UNX unx = startTaredAt10();
        // A reading of 20 at t+500 is expected to replace the tare of 10, so 16.6 then gives 16.6
        // - 20 = -3.4.
        in.unxVal = 20;
        unx.aktualizacjaStanuPomiaru(t + 500);
        pass(unx, 16.6, 16.6, 21.2);
        assertEquals(-3.4, (double) sent[2], 1e-9);
    }

    @Test
    public void analogParamReadsTheAnalogInput() {
        in.unxValAnal = 10;
        // The parameter analog=1 switches the source to unxValAnal; the tare of 10 and the reading
        // of 6.6 give -3.4.
        Pomiar_UNX unx = start(new Device("UNX", "", "", "", "x=2;analog=1"));
        in.unxValAnal = 6.6;
        unx.aktualizacjaStanuPomiaru(t + 1500);
        unx.aktualizacjaStanuPomiaru(t + 1600);
        unx.aktualizacjaStanuPomiaru(t + 4600);
        unx.aktualizacjaStanuPomiaru(t + 4700);
        assertEquals(-3.4, (double) sent[2], 1e-9);
    }

    @Test
    public void clickWhileWaitingSendsZero() {
        Pomiar_UNX unx = startTaredAt10();
        // A CLICK before any pass is expected to send a result of 0.0 at once.
        unx.eventGest(EventGest.CLICK);
        assertEquals(0.0, (double) sent[2], 0);
    }
}
