package pl.solrelia.multilinesystem.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.AppTest;
import pl.solrelia.multilinesystem.R;

/**
 * Side slip (fragment_unx), Standalone, line 1: UNO at 127.0.0.2 (line_controller.py, always the
 * full line frame), repeater display at 127.0.0.1:22101 (repeater.py).
 */
public class SideSlipTest extends AppTest {
    @Test
    public void passGivesExtremeOnScreenCardAndDisplay() throws Exception {
        Process rep = stub("repeater.py", "--host", "127.0.0.1", "--port", "22101");
        Process lc = stub("line_controller.py", "--host", "127.0.0.2", "--mode", "main", "--unx-slip", "-3.0", "--autorun", "4");
        start("Standalone", null);
        pickLine("1");
        click(R.id._button_dev_unx);
        try {
            // the pass peaks at -3.0 (plus noise): the result is the extreme with the larger
            // magnitude, sign kept; the display showed it moving during the pass, then the result
            waitUntil("side slip result on the display", 30000, () -> output.get(rep).stream()
                    .anyMatch(l -> l.contains("Measurement done") && l.matches(".*unx_w=-(2[.,]9|3[.,][01]) .*")));
            List<String> values = new ArrayList<>();
            for (String l : output.get(rep))
                if (l.contains("\"Measuring\"")) values.add(l.replaceAll(".*unx_w=(\\S+).*", "$1"));
            assertTrue("display while measuring " + values, values.stream().anyMatch(v -> v.matches("-[12][.,].*")));
            idle(300);
            String shown = text(R.id._wartosc_UNX);
            assertTrue(shown, shown.matches("-(2[.,]9|3[.,][01])"));
            // Standalone sends nowhere: a tap stores the result on the vehicle card (axle 1)
            gesture(0, 0);
            assertTrue(KartaPojazdu.listUNX.get(0).byloBadanie);
            assertEquals(shown, KartaPojazdu.listUNX.get(0).wynik);
        } finally {
            System.out.println("LC " + output.get(lc));
            System.out.println("REP " + output.get(rep));
        }
    }
}
