/*
 * Opens the checklist on vehicle 1001 and clicks every visible item once. It records their
 * descriptions, saves, and then waits for the station to log the parsed result, for PASS on screen
 * and for the saved-ok dialog.
 */
package pl.solrelia.multilinesystem.tcp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.controls.View_Pozycja_szx;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_szx_check_list;

/**
 * A result goes out as ML_RAPORT_START;id_badania=..;szx_l[..]=..;ML_RAPORT_END, the
 * station's verdict comes back as OCENA=SZX=True and the app shows PASS.
 */
public class TcpResultTest extends TcpAppTest {
    @Test
    public void checklistResultGoesOutAndPassComesBack() throws Exception {
        startTcp();
        fragment_szx_check_list f = openChecklistOnVehicle1001();
        List<String> shown = new ArrayList<>();
        for (View_Pozycja_szx r : checklistRows(f)) {
            shown.add(r.pozycja_obj.opis);
            r.performClick();                           // help -> good
        }
        assertEquals("the visible items of line 1", List.of("Registration plates", "VIN matches documents", "Tyres and wheels",
                "Windscreen and wipers", "Seat belts", "Horn", "Exhaust leaks", "Tachograph"), shown);

        f.getView().findViewById(R.id.bt_save).performClick();
        // A True verdict with no failed items depends on every row having been switched to good by
        // its click above.
        awaitEvent("result tcp 1001 SZX - True bad=-");  // parsed from the ML_RAPORT block
        waitUntil("PASS shown", 5000, () -> "PASS".equals(text(R.id._aktualny_komunikat)));
        awaitDialogWith(resString(R.string.szx_data_saved_ok));
        assertStandInHadNoErrors();
    }
}
