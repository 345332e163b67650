/*
 * Checks the line setup flow after login. The line file the server sends is stored as
 * mls_settings.xml, and the line list is read from it. Picking a line fills the device bar with
 * that line's devices, with their addresses. It also loads a checklist made of the common items
 * plus the line's own items.
 */
package pl.solrelia.multilinesystem.tcp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pl.solrelia.mcv.configurationData.ChecklistPozycja;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.ChecklistManager;
import pl.solrelia.multilinesystem.mobileUI.DialogFListaLinii;

/** The server's line file is saved; the line area lists its lines; picking one shows its devices and checklist. */
public class TcpLineTest extends TcpAppTest {
    @Test
    public void pickLineShowsItsDevicesAndChecklist() throws Exception {
        startTcp();
        loginJan();

        File saved = new File(activity.getFilesDir(), "mls_settings.xml");
        // Up to 10 s are allowed, since the file only appears after the server's reply.
        waitUntil("mls_settings.xml", 10000, saved::exists);
        // The saved file must match, as UTF-8 text, the lines.xml the station serves from
        // target/station-tcp.
        assertEquals(Files.readString(new File("target/station-tcp/lines.xml").toPath(), StandardCharsets.UTF_8),
                Files.readString(saved.toPath(), StandardCharsets.UTF_8));

        click(R.id._obszar_nr_linii);
        ListView list = awaitDialog(DialogFListaLinii.class).getView().findViewById(R.id._lista_dostepne_pojazdy);
        List<Object> lines = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) lines.add(list.getItemAtPosition(i));
        assertEquals(List.of("1", "2"), lines);

        // Position 0 holds line "1".
        org.robolectric.Shadows.shadowOf(list).performItemClick(0);
        idle(200);
        assertEquals("1", text(R.id._nr_kanalu));
        assertEquals(List.of("Home", "UNX", "TUZ", "RH", "ST20", "Light", "SLM", "Gas", "Checklist", "Report"), deviceBar());
        // The TUZ button's tag is the Device from the line file, so its address comes from there.
        assertEquals("127.0.1.3", ((Device) activity.findViewById(R.id._button_dev_tuz).getTag()).addressIP);

        // line 1's checklist: the common items and its own "Tachograph"
        waitUntil("checklist of line 1", 10000, () -> checklist().contains("Tachograph"));
        // Order matters: the common items come first and the line's own item comes last.
        assertEquals(List.of("Registration plates", "VIN matches documents", "Tyres and wheels", "Windscreen and wipers",
                "Seat belts", "Horn", "Exhaust leaks", "Spare wheel", "Tachograph"), checklist());
        // The short wait gives late requests time to reach the station before its errors are
        // checked.
        idle(500);
        assertStandInHadNoErrors();
    }

    /**
     * Reads ChecklistManager's current list descriptions in their stored order.
     */
    private static List<String> checklist() {
        List<String> out = new ArrayList<>();
        for (ChecklistPozycja p : ChecklistManager.getInstance().lista_kontrolna) out.add(p.opis);
        return out;
    }
}
