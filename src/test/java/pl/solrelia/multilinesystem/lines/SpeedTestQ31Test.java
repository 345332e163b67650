package pl.solrelia.multilinesystem.lines;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.R;

/** Speed test (fragment_st20) on line 2, whose ST20 speaks q3_1 over UDP (q3_1.py at 127.0.4.2). */
public class SpeedTestQ31Test extends SpeedLine {
    @Test
    public void samplesOverUdpAveragedOntoCard() throws Exception {
        Process q31 = stub("q3_1.py", "--host", "127.0.4.2", "--st20-speed", "37.5");
        startSpeedLine("2", "127.0.4.5");
        click(R.id._button_dev_st20);
        idle(500);
        try {
            tapAndWaitForResult();
            // The average may use a decimal comma, which is replaced before parsing.
            assertEquals(37.5, Double.parseDouble(KartaPojazdu.speedTest.averageResult.replace(',', '.')), 0.3);
            // The limit is left untouched here, so the default 20 is stored.
            assertEquals("20.0", KartaPojazdu.speedTest.setSpeed);
        } finally {
            System.out.println("Q31 " + output.get(q31));
        }
    }
}
