/*
 * Steps AxleSuspensionInspection with new_data(time) ticks and the tuz* readings of a shared
 * InputState, and reads the motor outputs from a shared OutputState. startRun() places the
 * vehicle, holds it long enough and starts the motors at 200 ms with static weights of 400 and
 * 500. finishRun() sets each wheel's minimum before that wheel's window and ticks past both
 * windows to the result. The tests check adhesion as minimum / static * 100, that readings taken
 * while the motor runs are ignored, the emergency stop, and when a placement counts as a position.
 */
package pl.solrelia.commonTools.inspectionLogic.suspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.mcv.enums.SuspensionInspectionState;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;

/** Suspension test of one axle: position check, wheel timeline, adhesion = min/static * 100, emergency stop. */
public class AxleSuspensionInspectionTest {

    private final InputState in = new InputState();
    private final OutputState out = new OutputState();
    /**
     * The same in and out go to the MainDriver, so the tests set inputs and read out.TUZ directly.
     */
    private final AxleSuspensionInspection asi =
            new AxleSuspensionInspection(in, new MainDriver(0, in, out, null), new ArrayList<>());

    /**
     * Sets the four position readings in the order tuzLL, tuzLP, tuzPL, tuzPP.
     */
    private void place(double ll, double lp, double pl, double pp) {
        in.tuzLL = ll; in.tuzLP = lp; in.tuzPL = pl; in.tuzPP = pp;
    }

    /** Vehicle placed at t=0, motors started at t=200 with static weights 400 (left) and 500 (right). */
    private void startRun() {
        place(200, 200, 250, 250);
        in.tuzLVal = 400;
        in.tuzPVal = 500;
        asi.new_data(0);
        asi.new_data(150);
        // startMotors returns 0 when the motors start and -1 when the position is refused, as the
        // later tests show.
        assertEquals(0, asi.startMotors(200));
    }

    /** Left wheel: motor to 4200, min tracked 4250-8250; right wheel from 8300: min tracked 12350-16350. */
    private void finishRun(double leftMin, double rightMin) {
        in.tuzLValMin = leftMin;
        asi.new_data(5000);
        asi.new_data(8300);
        in.tuzPValMin = rightMin;
        asi.new_data(13000);
        asi.new_data(16400);
        asi.new_data(16410);
    }

    @Test
    public void adhesionIsMinimumOverStaticWeight() {
        startRun();
        finishRun(280, 450);
        // Left adhesion is 280 / 400 * 100 = 70 and right adhesion is 450 / 500 * 100 = 90.
        assertEquals(70.0, asi.getWL(), 1e-9);
        assertEquals(90.0, asi.getWP(), 1e-9);
    }

    @Test
    public void readingsWhileTheMotorRunsAreIgnored() {
        startRun();
        // A minimum of 100 at 1200 ms, while the left motor is still running, must not count;
        // finishRun then sets 280 and the result stays 70.
        in.tuzLValMin = 100;
        asi.new_data(1200);
        finishRun(280, 450);
        assertEquals(70.0, asi.getWL(), 1e-9);
    }

    @Test
    public void emergencyStopTurnsMotorsOffAndEndsTheRun() {
        startRun();
        asi.new_data(1200);
        assertTrue(out.TUZ[0]);
        // in.T acts as the stop: all three TUZ outputs go off, the state jumps to EVALUATION, and
        // no adhesion is computed (WL is 0).
        in.T = true;
        asi.new_data(1210);
        assertFalse(out.TUZ[0] || out.TUZ[1] || out.TUZ[2]);
        assertEquals(SuspensionInspectionState.EVALUATION, asi.getStan_pomiaru());
        assertEquals(0.0, asi.getWL(), 0);
    }

    @Test
    public void positionMustHoldMoreThan100msBeforeMotorsStart() {
        place(200, 200, 250, 250);
        asi.new_data(0);
        // Held from 0, 100 ms is not enough; 101 ms is accepted, so the hold must exceed 100 ms.
        asi.new_data(100);
        assertEquals(-1, asi.startMotors(100));
        asi.new_data(101);
        assertEquals(0, asi.startMotors(101));
    }

    @Test
    public void sideOf50OrLessIsNotAPosition() {
        // The first side totals 25 + 25 = 50, which is too little to count even though the other
        // side is fine.
        place(25, 25, 250, 250);
        asi.new_data(0);
        asi.new_data(500);
        assertEquals(-1, asi.startMotors(500));
    }

    @Test
    public void lopsidedSideIsNotAPosition() {
        // The second side totals 410, but a 400 / 10 split is refused as a position.
        place(200, 200, 400, 10);
        asi.new_data(0);
        asi.new_data(500);
        assertEquals(-1, asi.startMotors(500));
    }
}
