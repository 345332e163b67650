package pl.solrelia.multilinesystem.otc;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

import pl.solrelia.mcv.inspection.VehicleInfoOTCLan;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class OtcVehicleListTest extends OtcTest {
    /** The list comes from CI/ on the share; pick a vehicle without class and set it. */
    @Test
    public void pickVehicleFromShareAndSetItsClass() throws Exception {
        startSpm();  // beacons from the start: the app binds its finder port first
        startShare();
        start("OTCLan", "127.0.0.1");
        configureSpeedTester("0001");
        enterShareLogin();
        ListView list = vehicleList();
        assertEquals(4, list.getCount());
        pick("NP-012-QR");
        VehicleInfoOTCLan v = (VehicleInfoOTCLan) StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd;
        assertEquals("NP-012-QR", v.nrRejestracyjny);
        assertEquals("CITROEN", v.getMarka());
        assertEquals(null, v.getVehicleClassForSpeedControl());

        click(R.id.klasa_3);
        click(R.id.bt_aktualizuj_dane);
        assertEquals("3", v.getVehicleClassForSpeedControl());
        assertEquals("3", KartaPojazdu.utacSpmReportData.getVehicleClass());
        assertEquals("NP-012-QR", text(R.id._nr_rej_pojazdu));
    }
}
