/*
 * Drives Pomiar_ST20 with simulated speeds through a shared InputState and a shared clock t, then
 * checks its state and averaged result. st20() builds an instance with no-op senders and loggers
 * and a TestLimitHolder backed by the field limit, so any change the class makes to the limit is
 * visible to the test. drive() holds one speed and ticks every 100 ms, moving t forward.
 * startTest() waits 1.5 s at standstill, clicks, waits 3.2 s, and asserts that the Pomiar state
 * has been reached. The tests cover the averaging window, the SPT20T start-up, and the UP/DOWN
 * cycling of the limit for each distribution.
 */
package pl.solrelia.commonTools.inspectionLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.HashMap;

import pl.solrelia.commonTools.Logger;
import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.commonTools.interfaces.TestLimitHolder;
import pl.solrelia.commonTools.interfaces.TwoStringLogger;
import pl.solrelia.commonTools.testUtils.SimpleTestServerConnection;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.enums.SPTProcedure;
import pl.solrelia.mcv.enums.SpeedTestLimit;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.repetytorValues.RH_rep;
import pl.solrelia.mcv.repetytorValues.ST20_rep;
import pl.solrelia.mcv.repetytorValues.TUZ_rep;
import pl.solrelia.mcv.repetytorValues.UNX_rep;

/** Standard ST20 procedure: the sample window, the lift of an SPT20T, and the speed limit's UP/DOWN cycle per distribution. */
public class Pomiar_ST20RulesTest {
    /**
     * The same InputState goes to the MainDriver, so the tests set speeds and sensor flags by
     * writing to its fields.
     */
    private final InputState in = new InputState();
    /**
     * Storage behind the TestLimitHolder; st20() and cycle() read it, and the instance writes it
     * through setSpeedTestLimit.
     */
    private SpeedTestLimit limit = SpeedTestLimit.ST30;
    /**
     * The clock only moves forward; each new instance gets its current value as a constructor
     * argument.
     */
    private long t = 1_000_000;
    private Pomiar_ST20 st;

    private Pomiar_ST20 st20(DistName dist, String device) {
        Line line = new Line("1");
        line.listDevices.add(new Device(device, "127.0.0.5", "127.0.0.1", "", ""));
        in.stanBateriiSPTM = 100;
        TestLimitHolder holder = new TestLimitHolder() {
            public SpeedTestLimit getSpeedTestLimit() { return limit; }
            public void setSpeedTestLimit(SpeedTestLimit l) { limit = l; }
        };
        RepetiteurSenderI rep = new RepetiteurSenderI() {
            public void close() { }
            public void Send_to_repetytorUnx(UNX_rep unx) { }
            public void Send_to_repetytorTuz(TUZ_rep tuz) { }
            public void Send_to_repetytorST(ST20_rep s) { }
            public void Send_to_repetytorRh(RH_rep rh) { }
            public String getMessage() { return ""; }
            public String getMessageAsJSON() { return ""; }
            public void init() { }
            public void setKomunikat(String s, int logN) { }
        };
        Logger log = new Logger() {
            public void logInfo(String m) { }
            public void error(String tag, String m) { }
        };
        TwoStringLogger log2 = new TwoStringLogger() {
            public void e(String a, String b) { }
            public void w(String a, String b) { }
            public void i(String a, String b) { }
            public void d(String a, String b) { }
        };
        // t at this moment is the start time handed to the instance, so timing in later drive()
        // calls counts from here.
        return new Pomiar_ST20(new MainDriver(0, in, new OutputState(), s -> { }), new BadanieOcena(), new ProcessData(), line,
                holder, rep, new HashMap<>(), dist, new SimpleTestServerConnection(), (a, b) -> { }, s -> { }, log2, log,
                t, SPTProcedure.STANDARD, s -> { }, s -> 0);
    }

    /** The vehicle holds kmh for ms milliseconds, one reading every 100 ms. */
    private void drive(double kmh, long ms) {
        in.st20Kmh_lewa = kmh;
        // From T, drive(30, 2000) ticks at T, T+100, ..., T+1900 (20 readings) and leaves t at
        // T+2000, so back-to-back calls neither overlap nor leave a gap.
        for (long end = t + ms; t < end; t += 100) st.aktualizacjaStanuPomiaru(t);
    }

    private void startTest() {
        st = st20(DistName.Standard, "ST20");
        drive(0, 1500);
        st.eventGest(EventGest.CLICK, t);
        drive(0, 3200);   // lowering
        assertEquals(Pomiar_ST20.Stan_pomiaru.Pomiar, st.stan_pomiaru);
    }

    @Test
    public void averageOfFiveSecondsWithinFourKmhOfTheReference() {
        startTest();
        // 20 readings at 30 followed by 33 at 32; only a five-second window of 50 samples is
        // expected to count.
        drive(30, 2000);
        drive(32, 3300);
        assertNotEquals(Pomiar_ST20.Stan_pomiaru.Pomiar, st.stan_pomiaru);
        // A window of 20 samples at 30 and 30 at 32 averages (600 + 960) / 50 = 31.2, the expected
        // result.
        assertEquals(31.2, st.sredni_wynik, 0.25);
    }

    @Test
    public void aMissRestartsTheWindow() {
        startTest();
        drive(30, 3000);
        drive(36, 100);     // 6 km/h off the reference: the samples so far are dropped
        drive(37, 4000);
        // Four seconds at 37 after the miss are not enough to finish, which shows the window
        // restarted instead of keeping the 30 km/h samples.
        assertEquals(Pomiar_ST20.Stan_pomiaru.Pomiar, st.stan_pomiaru);
        drive(37, 1500);
        // An average of 37 shows that the earlier 30 km/h readings were dropped.
        assertEquals(37.0, st.sredni_wynik, 0.1);
    }

    @Test
    public void twoTicksPerTimestampAsTheUdpLinkGives() {
        // UDP_Q3_1 hands each datagram on twice (Analiza, then an empty frame): same clock value
        startTest();
        in.st20Kmh_lewa = 33;
        // Each clock value is ticked twice; with a constant 33, the result must still come out as
        // 33.
        for (long end = t + 6000; t < end; t += 100) {
            st.aktualizacjaStanuPomiaru(t);
            st.aktualizacjaStanuPomiaru(t);
        }
        assertEquals(33.0, st.sredni_wynik, 0.01);
    }

    @Test
    public void nothingCountsAtTenKmhOrBelow() {
        startTest();
        // Eight seconds at 10 km/h, longer than the window, still leave the state at Pomiar, so
        // these readings are not counted.
        drive(10, 8000);
        assertEquals(Pomiar_ST20.Stan_pomiaru.Pomiar, st.stan_pomiaru);
    }

    @Test
    public void aLiftRaisedToItsUpperSensorWaitsForTheVehicle() {
        // An SPT20T device starts by raising the lift and stays in Inicjalizacja until in.T is
        // set.
        st = st20(DistName.Standard, "SPT20T");
        drive(0, 500);
        assertEquals(Pomiar_ST20.Stan_pomiaru.Inicjalizacja, st.stan_pomiaru);   // raising
        in.T = true;   // the upper sensor
        drive(0, 500);
        assertEquals(Pomiar_ST20.Stan_pomiaru.Oczekiwanie_na_najazd, st.stan_pomiaru);
    }

    /**
     * Builds a fresh instance, sets the starting limit, then records the limit's name before the
     * gestures and after each of three gestures.
     */
    private String cycle(DistName dist, EventGest gest, SpeedTestLimit from) {
        st = st20(dist, "ST20");
        limit = from;
        StringBuilder seen = new StringBuilder(limit.name());
        for (int i = 0; i < 3; i++) {
            st.eventGest(gest, t);
            seen.append(' ').append(limit.name());
        }
        return seen.toString();
    }

    @Test
    public void upAndDownCycleTheLimitPerDistribution() {
        // Standard steps through three values, with DOWN the reverse of UP; Indonesia and
        // Philippines alternate between one limit and EXEMPTED.
        assertEquals("ST20 ST30 EXEMPTED ST20", cycle(DistName.Standard, EventGest.UP, SpeedTestLimit.ST20));
        assertEquals("ST20 EXEMPTED ST30 ST20", cycle(DistName.Standard, EventGest.DOWN, SpeedTestLimit.ST20));
        assertEquals("ST40 EXEMPTED ST40 EXEMPTED", cycle(DistName.Indonesia, EventGest.UP, SpeedTestLimit.ST40));
        assertEquals("ST20 EXEMPTED ST20 EXEMPTED", cycle(DistName.Philippines, EventGest.DOWN, SpeedTestLimit.ST20));
    }
}
