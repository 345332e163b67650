/*
 * Feeds three frame bodies straight to TCPSlm.Analiza and checks the sound level it writes into
 * inputState.slmDb.
 */
package pl.solrelia.multilinesystem.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;

import pl.solrelia.mcv.inspectionData.InputState;

/** The sound level meter's 14-character frame body as TCPSlm reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // TCPSlm needs only a Looper, not MyApp
public class TCPSlmFrameTest {
    @Test
    public void signExponentAndDigits() throws Exception {
        // setAccessible lets the test call the declared no-argument constructor whatever its
        // visibility; inputState must be set before Analiza runs.
        Constructor<TCPSlm> c = TCPSlm.class.getDeclaredConstructor();
        c.setAccessible(true);
        TCPSlm slm = c.newInstance();
        slm.inputState = new InputState();
        slm.Analiza("SLA10100000723");
        assertEquals(72.3, slm.inputState.slmDb, 1e-9);
        slm.Analiza("SLA11200001234");
        assertEquals(-12.34, slm.inputState.slmDb, 1e-9);
        // A short body must leave slmDb untouched, so the expected value is still the previous
        // frame's -12.34.
        slm.Analiza("SLA1000000095");
        assertEquals("a 13-character body is ignored", -12.34, slm.inputState.slmDb, 1e-9);
    }
}
