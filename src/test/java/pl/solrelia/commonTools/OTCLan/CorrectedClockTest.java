package pl.solrelia.commonTools.OTCLan;

import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Test;

import pl.solrelia.commonTools.DateTools;

/** The clock shift as the OTC-LAN time sync sets it: offset = server - local, and the corrected clock runs that far from the local one. */
public class CorrectedClockTest {

    @After
    public void reset() {
        CorrectedClock.getInstance().setOffset(0);
    }

    @Test
    public void clockRunsAtServerTimeAfterSync() {
        LocalDateTime local = LocalDateTime.of(2026, 3, 1, 10, 0, 0);
        CorrectedClock clock = CorrectedClock.getInstance();
        clock.setOffset(DateTools.getDifferenceInSeconds(local, local.plusSeconds(90)));

        long ms = clock.getCuttentTimeMilliseconds() - System.currentTimeMillis();
        assertTrue(ms > 89_000 && ms < 91_000);
        long s = Duration.between(LocalDateTime.now(), clock.getCurrentTime()).toMillis();
        assertTrue(s > 89_000 && s < 91_000);
    }
}
