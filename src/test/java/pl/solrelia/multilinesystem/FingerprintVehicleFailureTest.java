package pl.solrelia.multilinesystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowBiometricPrompt;

import pl.solrelia.multilinesystem.singletons.StateContainer;

/** Three failed scans at the vehicle pick end the app; no test starts on the vehicle. */
public class FingerprintVehicleFailureTest extends FingerprintScreen {
    @Test
    public void threeFailedScansAtVehiclePickEndTheApp() throws Exception {
        startPhilippines();
        finger();
        waitUntil("logged in", 10000, () -> StateContainer.getInstance().getProcessData().loged_user.isLogin);
        pickLine("1");
        tapVehicle(1001);
        for (int i = 0; i < 3; i++) {
            ShadowBiometricPrompt.failCurrentSessionOnce();
            idle(200);
        }
        assertTrue(activity.isFinishing());
        assertFalse(event("start 1001"));  // the vehicle is reported taken before the check, but no test starts
    }
}
