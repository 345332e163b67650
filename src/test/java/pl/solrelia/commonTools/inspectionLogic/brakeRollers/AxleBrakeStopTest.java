/*
 * Puts AxleBrakeInspection into service braking and checks what ends it and which force it
 * reports, plus the timing of the assisted roll-off. intoBraking() sets both wheel-present flags,
 * starts in Tarowanie and ticks for 7.3 s until Pomiar_zasadniczy is asserted. run() ticks every
 * 100 ms from the shared clock t, which each test continues with its own force and flag values.
 * Braking is expected to end on a slip, on a wheel leaving the rollers, or after 30 s.
 */
package pl.solrelia.commonTools.inspectionLogic.brakeRollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.mcv.enums.RhSurveyStage;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;
import pl.solrelia.mcv.inspectionData.ProcessData;

/** Service braking (Pomiar_zasadniczy): what ends it, and the force it reports; the assisted roll-off's start. */
public class AxleBrakeStopTest {
    private final InputState in = new InputState();
    private AxleBrakeInspection abi;
    private long t = 1_000_000;

    /** Ticks every 100 ms for ms milliseconds. */
    private void run(long ms) {
        for (long end = t + ms; t < end; t += 100) abi.aktualizacjaStanuPomiaru(t);
    }

    @Before
    public void intoBraking() {
        // Both flags are set before construction; wheelOffTheRollersEndsBrakingWithoutSlip clears
        // NP to take a wheel off.
        in.NL = in.NP = true;
        abi = new AxleBrakeInspection(in, new OutputState(), new MainDriver(0, in, new OutputState(), s -> { }), new ProcessData(), t);
        abi.setStan_pomiaru(RhSurveyStage.Tarowanie);
        run(7300);   // motors start (4 s) and rolling resistance (3 s)
        assertEquals(RhSurveyStage.Pomiar_zasadniczy, abi.getStan_pomiaru());
    }

    @Test
    public void slipEndsBrakingAndThePeakIsReported() {
        in.rhLVal = 3.0;
        in.rhPVal = 2.0;
        run(500);
        // The force falls from 3.0 to 2.4 while PL is set; a left-side slip is expected, and the
        // reported left force stays at the 3.0 peak rather than the last reading.
        in.rhLVal = 2.4;   // the wheel slips: the force falls
        in.PL = true;
        run(300);
        assertTrue(abi.isPoslizg_L());
        assertFalse(abi.isPoslizg_P());
        assertEquals(3.0, abi.getSila_koncowa_L(), 1e-9);
        assertEquals(2.0, abi.getSila_koncowa_P(), 1e-9);
    }

    @Test
    public void wheelOffTheRollersEndsBrakingWithoutSlip() {
        in.rhLVal = in.rhPVal = 1.5;
        run(500);
        // Clearing NP ends braking with neither slip flag set, and the right force reported is
        // 1.5, the last value before the wheel left.
        in.NP = false;
        run(300);
        assertTrue(abi.getStan_pomiaru() != RhSurveyStage.Pomiar_zasadniczy);
        assertFalse(abi.isPoslizg_L() || abi.isPoslizg_P());
        assertEquals(1.5, abi.getSila_koncowa_P(), 1e-9);
    }

    @Test
    public void brakingLastsAtMostThirtySeconds() {
        in.rhLVal = in.rhPVal = 1.0;
        // After 29.9 s braking continues; 0.5 s more passes the 30 s limit and must end it.
        run(29_900);
        assertEquals(RhSurveyStage.Pomiar_zasadniczy, abi.getStan_pomiaru());
        run(500);
        assertTrue(abi.getStan_pomiaru() != RhSurveyStage.Pomiar_zasadniczy);
    }

    @Test
    public void assistedRollOffStartsTheRollersAfterThreeSeconds() {
        abi.setStan_pomiaru(RhSurveyStage.Wspomaganie_zjazdu_start);
        // The motor stage is expected only after more than 3 s, and the waiting stage 3 s after
        // that.
        run(3100);
        assertEquals(RhSurveyStage.Wspomaganie_zjazdu_silniki_start, abi.getStan_pomiaru());
        run(3000);
        assertEquals(RhSurveyStage.Wspomaganie_zjazdu_oczekiwanie, abi.getStan_pomiaru());
    }
}
