/*
 * Changes one value in a CI file on the share without touching its EMPREINTE, then checks that
 * picking that vehicle shows the incorrect-file toast and selects nothing. A vehicle whose file
 * was left as it is must still be picked from the same list.
 */
package pl.solrelia.multilinesystem.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class OtcCiFingerprintTest extends OtcTest {
    /** A CI file whose text no longer matches its EMPREINTE is listed but refused. */
    @Test
    public void vehicleWithBadFingerprintIsRefused() throws Exception {
        startSpm();  // beacons from the start: the app binds its finder port first
        startShare();
        File ci = new File(share, "CI/EF456GH.CI");
        // Read and written back as US-ASCII so that only the replaced characters change.
        String text = new String(Files.readAllBytes(ci.toPath()), StandardCharsets.US_ASCII);
        // If the text has no "C009=2020", the file stays unchanged and the first pick is not
        // refused.
        Files.write(ci.toPath(), text.replace("C009=2020", "C009=2900").getBytes(StandardCharsets.US_ASCII));
        start("OTCLan", "127.0.0.1");
        configureSpeedTester("0001");
        enterShareLogin();
        ListView list = vehicleList();
        shadowOf(list).performItemClick(rowOf(list, "EF-456-GH"));
        idle(300);
        assertEquals(activity.getString(R.string.otclan_incorrect_file), toast());
        // A refused file leaves no vehicle selected.
        assertNull(StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd);

        // The list still works after a refusal.
        shadowOf(list).performItemClick(rowOf(list, "AB-123-CD"));
        idle(300);
        assertEquals("AB-123-CD", StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd.nrRejestracyjny);
    }
}
