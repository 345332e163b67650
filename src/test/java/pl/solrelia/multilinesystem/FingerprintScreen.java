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
        waitUntil("distname", 10000, () -> MobileUtils.getInstance().isFingerAuthorizationRequired());
        logIn("jan", "1234");
        assertNotNull("fingerprint prompt at login", ShadowBiometricPrompt.getCurrentPrompt());
    }

    protected void finger() {
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle(300);
    }
}
