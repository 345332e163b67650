package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import pl.solrelia.multilinesystem.singletons.StateContainer;

/**
 * With the station server's distname Philippines, a recognised finger lets login, vehicle pick
 * and the report's confirmation go on, and only then reach the server.
 */
public class FingerprintTest extends FingerprintScreen {
    @Test
    public void recognisedFingerLetsLoginVehiclePickAndReportConfirmGoOn() throws Exception {
        startPhilippines();
        assertFalse(event("login tcp"));
        finger();
        waitUntil("logged in", 10000, () -> StateContainer.getInstance().getProcessData().loged_user.isLogin);
        pickLine("1");

        tapVehicle(1001);
        assertFalse(event("vehicle-taken 1001"));
        finger();
        waitUntil("vehicle taken", 10000, () -> event("vehicle-taken 1001"));
        waitUntil("vehicle picked", 10000, () -> StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd != null);

        click(R.id._button_dev_report);
        activity.findViewById(R.id.bt_confirm).performClick();
        finger();
        waitUntil("fingerprint status at the server", 10000, () -> event("result tcp 1001 FINGER - True stat=1"));
    }
}
