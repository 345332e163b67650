package pl.solrelia.multilinesystem.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

import pl.solrelia.commonTools.OTCLan.CorrectedClock;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;

public class OtcClockSyncTest extends OtcTest {
    /**
     * Picking a vehicle writes SYNC/SOLRELIA_SPM-1000_0001.SYNC on the share, takes the
     * share's time of it as CorrectedClock's offset (this share runs on the same clock), removes
     * it, and starts the test time from the corrected clock.
     */
    @Test
    public void pickingAVehicleSyncsTheClockWithTheShare() throws Exception {
        startSpm();  // beacons from the start: the app binds its finder port first
        startShare();
        start("OTCLan", "127.0.0.1");
        configureSpeedTester("0001");
        enterShareLogin();
        File sync = new File(share, "SYNC");
        long before = sync.lastModified();
        Set<String> seen = ConcurrentHashMap.newKeySet();
        Thread watch = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                String[] names = sync.list();
                if (names != null) seen.addAll(List.of(names));
            }
        });
        watch.setDaemon(true);
        watch.start();
        Thread.sleep(1100);
        LocalDateTime picked = LocalDateTime.now();
        pick("JK-789-LM");
        waitUntil("the SYNC file to come and go", 10000, () -> sync.lastModified() > before && sync.list().length == 0);
        watch.interrupt();
        assertEquals(Set.of("SOLRELIA_SPM-1000_0001.SYNC"), seen);
        assertTrue("offset " + CorrectedClock.getInstance().getOffset(), Math.abs(CorrectedClock.getInstance().getOffset()) <= 2);
        Duration d = Duration.between(picked, MobileUtils.getInstance().getTestBeginTime());
        assertTrue(d.toString(), !d.isNegative() && d.getSeconds() < 15);
        assertEquals(0, sync.list().length);
    }
}
