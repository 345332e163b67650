package pl.solrelia.multilinesystem.lines;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/** Suspension (fragment_tuz) on line 1, TCP mode (see LineOverTcp). */
public class SuspensionTest extends LineOverTcp {
    @Test
    public void eachWheelsMinimumGivesAdhesionAndDifference() throws Exception {
        startLine("127.0.0.3", "--mode", "main", "--tuz-adhesion", "65");
        click(R.id._button_dev_tuz);
        try {
            // A wheel load ending in "kg" is what the test takes as the vehicle being in position.
            waitUntil("position correct", 15000, () -> StateContainer.getInstance().driver.tuzNaciskKolaL.endsWith("kg"));
            gesture(0, 0);
            // The wait is on the right wheel's result, which the assertions need along with the
            // left one.
            waitUntil("suspension result", 40000, () -> StateContainer.getInstance().driver.tuzWynikP.endsWith("%"));
            // the stand-in's shakers leave 65 % (left) and 61 % (right) of the static load
            assertEquals("65 %", StateContainer.getInstance().driver.tuzWynikL);
            assertEquals("61 %", StateContainer.getInstance().driver.tuzWynikP);
            // The results are compared as the exact strings the app shows, space and percent sign
            // included.
            assertEquals("7 %", StateContainer.getInstance().driver.tuzWynikRoznica);
            waitUntil("the result sent", 5000, () -> output.get(server).stream()
                    .anyMatch(l -> l.matches("result tcp 1001 TUZ 1 .*")));
            waitUntil("the result on the display", 5000, () -> output.get(repeater).stream()
                    .anyMatch(l -> l.contains("tuz_L=65 % tuz_P=61 % tuz_rozn=7 %")));
        } finally {
            // Printed in finally so the process logs are there when an assertion fails.
            System.out.println("SRV " + output.get(server));
            System.out.println("DEV " + output.get(device));
            System.out.println("REP " + output.get(repeater));
        }
    }
}
