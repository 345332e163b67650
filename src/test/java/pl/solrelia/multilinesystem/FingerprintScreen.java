/*
 * Provides the fingerprint tests' shared steps. A @Before step makes the shadowed
 * FingerprintManager report detected hardware and an enrolled finger. startPhilippines connects
 * over TCP, waits for fingerprint checks to be switched on, logs in and asserts that a biometric
 * prompt is pending. finger answers the current prompt with a successful scan. tapVehicle opens
 * the vehicle list dialog and clicks the row carrying a given inspection id.
 */
package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertNotNull;

import android.hardware.fingerprint.FingerprintManager;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;



import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import pl.solrelia.multilinesystem.custom_arrays.Lista_pojazdow_model;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;

/** A phone with an enrolled finger against a station server whose distname is Philippines. */
public abstract class FingerprintScreen extends SettingsScreen {
    @Before
    public void enrolledFinger() {
        FingerprintManager fm = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(fm);
        shadow.setIsHardwareDetected(true);
        shadow.setHasEnrolledFingerprints(true);
    }

    protected void startPhilippines() throws Exception {
        stationServer("--distname", "Philippines");
        start("TCP", "127.0.9.1");
        // Logging in only after MobileUtils reports fingerprint authorization as required makes
        // the login below the one the prompt guards.
        waitUntil("distname", 10000, () -> MobileUtils.getInstance().isFingerAuthorizationRequired());
        logIn("jan", "1234");
        assertNotNull("fingerprint prompt at login", ShadowBiometricPrompt.getCurrentPrompt());
    }

    protected void finger() {
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle(300);
    }

    /** Taps the plate area and picks the vehicle with this inspection id from the list. */
    protected void tapVehicle(int idBadania) {
        click(R.id._obszar_nr_rejestracyjny);
        // The list fills in later, so the wait needs a shown dialog, its view and at least one
        // row; dialog() may return null before the dialog appears.
        waitUntil("vehicle list", 10000, () -> {
            DialogFragment d = dialog();
            return d != null && d.getView() != null
                    && ((ListView) d.getView().findViewById(R.id._lista_dostepne_pojazdy)).getCount() > 0;
        });
        ListView list = dialog().getView().findViewById(R.id._lista_dostepne_pojazdy);
        // Every row whose model carries the given id_badania is clicked; if none matches, nothing
        // is clicked and the test goes on with no vehicle picked.
        for (int i = 0; i < list.getCount(); i++)
            if (((Lista_pojazdow_model) list.getItemAtPosition(i)).id_badania == idBadania)
                list.performItemClick(list.getChildAt(i), i, i);
        idle(300);
    }
}
