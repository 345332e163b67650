/*
 * Drives the line configuration screen, opened from settings: renames the current line, adds a
 * device through the new-device screen, then deletes it from the list. After each step it checks
 * the stored devices per line and the device bar. The rename moves the devices: afterwards "LM"
 * holds none, "L2" holds the SPM-1000, and the current-line preference names "L2".
 */
package pl.solrelia.multilinesystem.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_values.LineDevice;
import pl.solrelia.multilinesystem.mobileUI.LineConfigurationActivity;
import pl.solrelia.multilinesystem.mobileUI.NewDeviceActivity;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class OtcLineConfigurationTest extends OtcTest {
    /** Rename the line, add a device, delete it; the device bar follows. */
    @Test
    public void renameLineAddAndDeleteDevice() {
        start("OTCLan", "127.0.0.1");
        settings().findPreference("screenConfig").performClick();
        LineConfigurationActivity lines = opened(LineConfigurationActivity.class);

        type(lines, R.id.et_lineName, "L2");
        lines.findViewById(R.id.saveLine).performClick();
        idle(100);
        // Saving asks for confirmation, and the rename only takes effect once the latest dialog's
        // positive button is tapped.
        positive(ShadowDialog.getLatestDialog());
        assertEquals("L2", ContextsHandle.getInstance().pref.getString("Current_selected_line", "-"));
        assertEquals(0, devicesOf("LM").size());
        assertEquals("[SPM-1000]", types("L2"));

        lines.findViewById(R.id.addDevice).performClick();
        NewDeviceActivity add = opened(lines, NewDeviceActivity.class);
        Spinner spinner = add.findViewById(R.id.spinner);
        spinner.setSelection(11);  // HLT
        idle(100);
        type(add, R.id.ET_ip_address, "127.0.3.9");
        add.findViewById(R.id.saveDevice).performClick();
        idle(100);
        assertEquals("[SPM-1000, HLT]", types("L2"));
        assertEquals("127.0.3.9", devicesOf("L2").get(1).ipAddress);
        click(R.id._button_dev_home);   // the bar is rebuilt from the line configuration
        assertTrue(deviceBar().toString(), deviceBar().contains("Light"));

        backTo(lines);
        RecyclerView rows = lines.findViewById(R.id.recyclerView);
        // Measuring and laying out the list by hand creates its view holders. Without this,
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Position 1 is the HLT added above, since the stored order puts it after the SPM-1000.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDelete).performClick();
        idle(100);
        assertEquals("[SPM-1000]", types("L2"));
        assertEquals(1, rows.getAdapter().getItemCount());
        click(R.id._button_dev_home);
        assertFalse(deviceBar().toString(), deviceBar().contains("Light"));
    }

    /**
     * Device types of a line in stored order, printed as a list, e.g. "[SPM-1000, HLT]", so one
     * assertion checks both contents and order.
     */
    private static String types(String line) {
        List<LineDevice> d = devicesOf(line);
        return d.stream().map(x -> x.type).collect(Collectors.toList()).toString();
    }
}
