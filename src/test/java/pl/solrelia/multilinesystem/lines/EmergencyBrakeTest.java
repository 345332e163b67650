/*
 * Runs the emergency-brake test of the roller-brake screen over TCP against an unchanged station
 * copy at 127.0.6.x, with the roller stub in main mode at 3.5 adhesion. Gestures step the brake
 * type and the axle. For each of two axles, the test waits for the left and then the right gauge
 * to rise, ends each wheel with bt_complete_test, and waits for an RH_awa result for that axle.
 * The stub outputs are printed whether or not it passes.
 */
package pl.solrelia.multilinesystem.lines;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/** Emergency brake on the RHO rollers (fragment_rhr), line 1 of a station copy at 127.0.6.x. */
public class EmergencyBrakeTest extends LineOverTcp {
    /**
     * The trailing space pins the axle, so axle 1 does not match a line for axle 12.
     */
    private boolean sent(String kind, int axle) {
        return output.get(server).stream().anyMatch(l -> l.startsWith("result tcp 1001 " + kind + " " + axle + " "));
    }

    @Test
    public void emergencyBrakePerWheelOnTwoAxles() throws Exception {
        startLineAt("127.0.6.1", stationCopy(x -> x), "127.0.6.1", "127.0.6.4", "--mode", "main", "--rh-adhesion", "3.5");
        click(R.id._button_dev_rhr);
        try {
            idle(1000);
            // RIGHT steps service -> hill descent -> emergency
            gesture(300, 0);
            gesture(300, 0);
            for (int axle = 1; axle <= 2; axle++) {
                // Only the second pass moves to the next axle; the first pass uses the axle
                // already selected.
                if (axle == 2) gesture(0, -300);
                idle(1000);
                gesture(0, 0);
                // the emergency brake goes wheel by wheel, each ended by bt_complete_test
                waitUntil("left wheel braking, axle " + axle, 20000, () -> StateContainer.getInstance().driver.rhZegarL > 1);
                click(R.id.bt_complete_test);
                idle(1000);
                gesture(0, 0);
                waitUntil("right wheel braking, axle " + axle, 20000, () -> StateContainer.getInstance().driver.rhZegarP > 1);
                click(R.id.bt_complete_test);
                // The loop variable changes, so an effectively final copy is captured by the
                // lambda.
                final int a = axle;
                waitUntil("emergency brake result sent, axle " + axle, 10000, () -> sent("RH_awa", a));
                idle(500);
                gesture(0, 0);
                // Axle numbers start at 1 while list indexes start at 0, so axle 2 reads entry 1.
                assertTrue(KartaPojazdu.listRhAwa.get(axle - 1).byloBadanie);
                assertTrue(Double.parseDouble(KartaPojazdu.listRhAwa.get(axle - 1).wynikL) > 1);
            }
            // the forces went to the emergency brake entries, not the service brake ones
            assertFalse(KartaPojazdu.listRhRob.get(0).byloBadanie);
        } finally {
            System.out.println("SRV " + output.get(server));
            System.out.println("DEV " + output.get(device));
            System.out.println("REP " + output.get(repeater));
        }
    }
}
