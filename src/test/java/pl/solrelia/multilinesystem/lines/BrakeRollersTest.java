package pl.solrelia.multilinesystem.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/** Roller brakes (fragment_rhr, RHO) on line 1, TCP mode (see LineOverTcp). */
public class BrakeRollersTest extends LineOverTcp {
    private boolean sent(String kind) {
        return output.get(server).stream().anyMatch(l -> l.startsWith("result tcp 1001 " + kind + " 1 "));
    }

    @Test
    public void serviceThenParkingBrakeOnAxleOne() throws Exception {
        // left wheel slips at 3.5 kN, right at 3.325 kN
        startLine("127.0.0.4", "--mode", "main", "--rh-adhesion", "3.5");
        click(R.id._button_dev_rhr);
        try {
            idle(1000);
            gesture(0, 0);
            // gauges move, both wheels slip, the test ends by itself and its result is sent
            waitUntil("gauges moving", 20000, () -> StateContainer.getInstance().driver.rhZegarL > 1);
            waitUntil("service brake result sent", 30000, () -> sent("RH_rob"));
            // the display followed the forces
            long forces = output.get(repeater).stream().filter(l -> l.contains("RP_TRYB_RH"))
                    .map(l -> l.replaceAll(".*rh_L=(\\S+).*", "$1")).distinct().count();
            assertTrue("forces shown: " + forces, forces > 5);
            idle(500);
            gesture(0, 0);
            assertTrue(KartaPojazdu.listRhRob.get(0).byloBadanie);
            // the left wheel's slip stopped both rollers
            assertTrue(KartaPojazdu.listRhRob.get(0).poslizgL);
            // final force = max(peak, last): the peak at the slip, not the force after it
            double left = Double.parseDouble(KartaPojazdu.listRhRob.get(0).wynikL);
            assertEquals(3.5, left, 0.15);
            // the right force when both stopped: line_controller.py raises it at 0.9 of the left's
            // rate above the same 0.15 kN rolling resistance, and on while the stop is on its way
            // (frames pass on a slow machine), but below its own slip at 0.95 of the left's 3.5 kN
            double right = Double.parseDouble(KartaPojazdu.listRhRob.get(0).wynikP);
            assertTrue("right " + right, right > 0.15 + 0.9 * (left - 0.15) - 0.1 && right < 0.95 * 3.5 + 0.02);
            // the station's efficiency counts both wheel loads (300 + 291 kg, line_controller.py's)
            String result = output.get(server).stream().filter(l -> l.startsWith("result tcp 1001 RH_rob 1 ")).findFirst().get();
            assertEquals((left + right) * 1000 / (591 * 9.81) * 100, Double.parseDouble(result.replaceAll(".*eff=(\\S+).*", "$1")), 3);

            // parking brake on the same axle: LEFT steps service -> parking, not yet run here, so
            // it starts afresh (not on the service result); left wheel, then right, each ended by
            // bt_complete_test
            gesture(-300, 0);
            idle(1000);
            gesture(0, 0);
            waitUntil("left wheel braking", 20000, () -> StateContainer.getInstance().driver.rhZegarL > 1);
            click(R.id.bt_complete_test);
            idle(1000);
            gesture(0, 0);
            waitUntil("right wheel braking", 20000, () -> StateContainer.getInstance().driver.rhZegarP > 1);
            click(R.id.bt_complete_test);
            waitUntil("parking brake result sent", 10000, () -> sent("RH_pos"));
            idle(500);
            gesture(0, 0);
            assertTrue(KartaPojazdu.listRhPos.get(0).byloBadanie);
            assertTrue(Double.parseDouble(KartaPojazdu.listRhPos.get(0).wynikL) < 3.3);
        } finally {
            System.out.println("SRV " + output.get(server));
            System.out.println("DEV " + output.get(device));
            System.out.println("REP " + output.get(repeater));
        }
    }
}
