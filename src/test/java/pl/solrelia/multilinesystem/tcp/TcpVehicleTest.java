/*
 * Checks vehicle selection against the station. A second phone, phone-b, takes vehicle 1002 first,
 * and the queue is read row by row into plate, type and detail text. Choosing KR5678B must then be
 * refused, leaving no vehicle selected and no test started. Choosing WX1234A must take it, start a
 * test for jan and fill the home screen with its data.
 */
package pl.solrelia.multilinesystem.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/**
 * The plate area lists the open queue with vehicle-type icons; a vehicle another phone has
 * taken is refused; a free one is taken and its data shown on the home screen.
 */
public class TcpVehicleTest extends TcpAppTest {
    @Test
    public void queueTakenVehicleRefusedFreeVehicleShown() throws Exception {
        startTcp();
        loginJan();
        // Added to closeLater so phone-b's connection is closed after the test.
        OtherPhone phoneB = new OtherPhone(StationStandIn.HOST, "phone-b");
        closeLater.add(phoneB);
        phoneB.takeVehicle(1002);
        // Waiting here makes sure 1002 is already taken before the queue opens, so the refusal
        // below does not race phone-b.
        awaitEvent("vehicle-taken 1002 phone-b");

        ListView list = openQueue("WX1234A");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The icon is identified by the drawable resource Robolectric records it was created
            // from.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.img_type)).getDrawable()).getCreatedFromResId();
            // Any other icon maps to "?", so a wrong drawable fails the list assert instead of
            // throwing.
            String type = icon == R.drawable.vtype_osobowy ? "car" : icon == R.drawable.vtype_ciezarowy ? "truck"
                    : icon == R.drawable.vtype_motocykl ? "motorcycle" : "?";
            rows.add(((TextView) row.findViewById(R.id.nr_rej)).getText() + " " + type
                    + " " + ((TextView) row.findViewById(R.id.szczeg)).getText());
        }
        // A row ends in a space when its detail text is empty; only KR5678B carries one, 4x4.
        assertEquals(List.of("WX1234A car ", "KR5678B car 4x4", "GD9012C truck ", "PO3456D motorcycle "), rows);

        // KR5678B (1002) is phone-b's: refused, and the list comes back
        shadowOf(list).performItemClick(positionOf(list, "KR5678B"));
        awaitEvent("vehicle-refused 1002 " + PHONE + " phone-b");
        waitUntil("refusal shown", 5000, () -> "Vehicle taken. Choose another.".equals(latestToast()));
        idle(300);
        assertNull("no vehicle selected", StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd);
        // find returns null when no logged line matches, so this proves no start reached the
        // station for 1002.
        assertNull("no test started on 1002", station.find("start 1002 .*"));

        // WX1234A (1001) is free
        ListView again = ((pl.solrelia.multilinesystem.mobileUI.DialogFListaPojazdow) awaitDialog(
                pl.solrelia.multilinesystem.mobileUI.DialogFListaPojazdow.class)).getView().findViewById(R.id._lista_dostepne_pojazdy);
        shadowOf(again).performItemClick(positionOf(again, "WX1234A"));
        awaitEvent("vehicle-taken 1001 " + PHONE);
        awaitEvent("start 1001 " + PHONE + " jan");
        waitUntil("vehicle data on the home screen", 10000, () -> "Skoda Octavia".equals(text(R.id.pi_marka_i_model)));
        assertEquals("WX1234A", text(R.id._nr_rej_pojazdu));
        assertEquals("WX1234A", text(R.id.pi_nr_rejestracyjny));
        assertEquals("TMBJJ7NE0G0123456", text(R.id.pi_vin));
        assertEquals("1900", text(R.id.pi_dmc));
        assertEquals("M1", text(R.id.pi_kategoria_pojazdu));
        assertEquals("silver", text(R.id.pi_kolor_pojazdu));
        assertEquals("154000", text(R.id.pi_stan_licznika));
        assertTrue(activity.findViewById(R.id.ll_dane_pojazdu).isShown());
        assertStandInHadNoErrors();
    }
}
