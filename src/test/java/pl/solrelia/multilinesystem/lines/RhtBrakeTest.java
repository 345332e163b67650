package pl.solrelia.multilinesystem.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/**
 * RHT roller brakes (fragment_rht) on line 1 of a station copy at 127.0.6.x whose roller device
 * is an RHT with select_slippage_coefficient=true.
 */
public class RhtBrakeTest extends LineOverTcp {
    @Test
    public void slippageSetThenLeftRollerOnly() throws Exception {
        // The replace needs the exact attribute text of the copied lines.xml, spacing included,
        // after stationCopy has moved its addresses to 127.0.6.x; if nothing matches, the line
        // keeps its RHO device.
        String data = stationCopy(x -> x.replace("typ=\"RHO\"   ip=\"127.0.6.4\" ip_repetytor=\"127.0.6.1\" protokol=\"\" param=\"\"",
                "typ=\"RHT\"   ip=\"127.0.6.4\" ip_repetytor=\"127.0.6.1\" protokol=\"\" param=\"select_slippage_coefficient=true\""));
        startLineAt("127.0.6.1", data, "127.0.6.1", "127.0.6.4", "--mode", "main", "--rh-adhesion", "3.5");
        click(R.id._button_dev_rhr);
        try {
            idle(1000);
            // the slippage coefficient (POS, 20 by default) set to 35 through its dialog
            click(R.id.change_slippage_value_btn);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((SeekBar) d.findViewById(R.id.seekBar)).setProgress(35);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(500);
            waitUntil("POS=35 sent", 5000, () -> output.get(device).stream().anyMatch(l -> l.contains("POS=35")));

            // both rollers picked, then the right one dropped again: only the left one runs
            click(R.id.btn_l_rhb);
            click(R.id.btn_p_rhb);
            // A second click on the right roller's button drops it again, so only the left roller
            // stays picked.
            click(R.id.btn_p_rhb);
            idle(1000);
            // The first tap starts the run.
            gesture(0, 0);
            waitUntil("left gauge moving", 20000, () -> StateContainer.getInstance().driver.rhZegarL > 1);
            waitUntil("service brake result sent", 30000, () -> output.get(server).stream()
                    .anyMatch(l -> l.startsWith("result tcp 1001 RH_rob 1 ")));
            assertTrue(output.get(device).stream().anyMatch(l -> l.endsWith("roller L on")));
            assertFalse(output.get(device).stream().anyMatch(l -> l.endsWith("roller P on")));
            idle(500);
            // The card is only read after this second tap.
            gesture(0, 0);
            assertTrue(KartaPojazdu.listRhRob.get(0).byloBadanie);
            assertTrue(KartaPojazdu.listRhRob.get(0).poslizgL);
            // The left result is the device's adhesion of 3.5 within 0.15; the right one stays 0
            // because that roller never ran.
            assertEquals(3.5, Double.parseDouble(KartaPojazdu.listRhRob.get(0).wynikL), 0.15);
            assertEquals(0.0, Double.parseDouble(KartaPojazdu.listRhRob.get(0).wynikP), 0.01);
        } finally {
            // Printed in finally so the process logs are there when an assertion fails.
            System.out.println("SRV " + output.get(server));
            System.out.println("DEV " + output.get(device));
            System.out.println("REP " + output.get(repeater));
        }
    }
}
