package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.fingerprint.FingerprintManager;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import pl.solrelia.multilinesystem.custom_arrays.Lista_pojazdow_model;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/**
 * The fingerprint check when the station server's distname is Philippines: it guards login,
 * vehicle pick and the report's confirmation; three failed scans end the app.
 */
public class FingerprintTest extends FingerprintScreen {
    @Test
    public void recognisedFingerLetsLoginVehiclePickAndReportConfirmGoOn() throws Exception {
        startPhilippines();
        assertFalse(event("login tcp"));
        finger();
        waitUntil("logged in", 10000, () -> StateContainer.getInstance().getProcessData().loged_user.isLogin);
        pickLine("1");

        click(R.id._obszar_nr_rejestracyjny);
        waitUntil("vehicle list", 10000, () -> {
            DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
            return d != null && d.getView() != null
                    && ((ListView) d.getView().findViewById(R.id._lista_dostepne_pojazdy)).getCount() > 0;
        });
        ListView list = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog"))
                .getView().findViewById(R.id._lista_dostepne_pojazdy);
        for (int i = 0; i < list.getCount(); i++)
            if (((Lista_pojazdow_model) list.getItemAtPosition(i)).id_badania == 1001)
                list.performItemClick(list.getChildAt(i), i, i);
        idle(300);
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
