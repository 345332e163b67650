package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** Three failed scans at login end the app, and the login never reaches the server. */
public class FingerprintFailureTest extends FingerprintScreen {
    @Test
    public void threeFailedScansEndTheApp() throws Exception {
        startPhilippines();
        for (int i = 0; i < 3; i++) {
            ShadowBiometricPrompt.failCurrentSessionOnce();
            idle(200);
        }
        assertTrue(activity.isFinishing());
        assertFalse(event("login tcp"));
    }
}
