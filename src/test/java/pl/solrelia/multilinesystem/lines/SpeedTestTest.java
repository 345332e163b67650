/*
 * Changes the speed limit with vertical gestures before the start, then runs the test against
 * spm1000.py and checks the average, the repeater's display and the card.
 */
package pl.solrelia.multilinesystem.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.R;

/** Speed test (fragment_st20), Standalone, line 1 (see SpeedLine). */
public class SpeedTestTest extends SpeedLine {
    @Test
    public void limitChangedThenSamplesAveragedOntoCard() throws Exception {
        startSpeedLine();
        click(R.id._button_dev_st20);
        idle(500);
        try {
            // before the start UP/DOWN cycle the limit: 20 -> 30 -> 20 -> exempted -> 20 -> 30
            assertEquals("20 KM/H", text(R.id._stType));
            // A gesture upwards (negative y) raises the limit one step and one downwards lowers
            // it, as the assertions below show.
            gesture(0, -200);
            idle(300);
            assertEquals("30 KM/H", text(R.id._stType));
            gesture(0, 200);
            idle(300);
            assertEquals("20 KM/H", text(R.id._stType));
            gesture(0, 200);
            idle(300);
            // In the exempted state the label no longer shows a km/h limit.
            assertTrue(text(R.id._stType), !text(R.id._stType).contains("KM/H"));
            gesture(0, -200);
            idle(300);
            assertEquals("20 KM/H", text(R.id._stType));
            // This last step sets 30 just before the tap that starts the test; setSpeed is checked
            // for 30.0 below.
            gesture(0, -200);
            tapAndWaitForResult();
            double avg = Double.parseDouble(KartaPojazdu.speedTest.averageResult.replace(',', '.'));
            // 38.0 is the --top-speed spm1000.py was started with.
            assertEquals(38.0, avg, 0.3);
            // the repeater display followed the speed while the test ran
            long speeds = output.get(repeater).stream().filter(l -> l.contains("Hold the speed 30 km/h"))
                    .map(l -> l.replaceAll(".*st20_current_speed=(\\d+).*", "$1")).distinct().count();
            // More than five distinct speeds in lines for the 30 km/h hold show that the display
            // was updated during the run, not sent once.
            assertTrue("speeds shown: " + speeds, speeds > 5);
            assertEquals("30.0", KartaPojazdu.speedTest.setSpeed);
            assertTrue(KartaPojazdu.speedTest.byloBadanie && !KartaPojazdu.speedTest.exempted);
        } finally {
            System.out.println("DEV " + device + " " + output.get(device));
            System.out.println("REP " + output.get(repeater));
        }
    }
}
