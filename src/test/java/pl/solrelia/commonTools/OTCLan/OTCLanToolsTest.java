/*
 * Checks OTCLanTools.checkCalibration against a fixed current time, using lists of (date, passed)
 * calibrations given oldest first. The cases probe the 8 and 12 month limits exactly and one day
 * beyond them, a failed latest entry, a failed entry in between, a single entry and an empty list.
 */
package pl.solrelia.commonTools.OTCLan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import pl.project13.core.util.Pair;

/** The calibration gate of the OTC-LAN speed test: last calibration OK and at most 8 months old, the OK one before it at most 12. */
public class OTCLanToolsTest {

    /**
     * A fixed reference time keeps the month arithmetic repeatable; 15 October minus 8 months is
     * 15 February.
     */
    private static final LocalDateTime NOW = LocalDateTime.of(2026, 10, 15, 9, 0);

    @SafeVarargs
    private static boolean check(Pair<LocalDateTime, Boolean>... calibrations) {
        List<Pair<LocalDateTime, Boolean>> list = Arrays.asList(calibrations);
        // NOW is passed in explicitly, so the result does not depend on the real clock.
        return OTCLanTools.checkCalibration(list, NOW);
    }

    private static Pair<LocalDateTime, Boolean> ok(LocalDateTime d) {
        return Pair.of(d, true);
    }

    @Test
    public void acceptedAtExactlyEightAndTwelveMonths() {
        // Both limits are inclusive: a latest calibration exactly 8 months old and a previous one
        // exactly 12 months old still pass.
        assertTrue(check(ok(NOW.minusMonths(12)), ok(NOW.minusMonths(8))));
    }

    @Test
    public void refusedWhenLatestIsOneDayPastEightMonths() {
        assertFalse(check(ok(NOW.minusMonths(10)), ok(NOW.minusMonths(8).minusDays(1))));
    }

    @Test
    public void refusedWhenPreviousIsOneDayPastTwelveMonths() {
        assertFalse(check(ok(NOW.minusMonths(12).minusDays(1)), ok(NOW.minusMonths(1))));
    }

    @Test
    public void refusedWhenLatestCalibrationFailed() {
        // Two good older calibrations do not help when the newest one failed.
        assertFalse(check(ok(NOW.minusMonths(3)), ok(NOW.minusMonths(2)), Pair.of(NOW.minusMonths(1), false)));
    }

    @Test
    public void failedCalibrationDoesNotCountAsThePreviousOne() {
        // The failed entry at 6 months is passed over, so the previous OK one is 13 months old,
        // past the 12 month limit.
        assertFalse(check(ok(NOW.minusMonths(13)), Pair.of(NOW.minusMonths(6), false), ok(NOW.minusMonths(1))));
    }

    @Test
    public void singleRecentCalibrationIsAccepted() {
        // A single OK calibration 1 month old is accepted without any earlier one.
        assertTrue(check(ok(NOW.minusMonths(1))));
    }

    @Test
    public void noCalibrationIsRefused() {
        assertFalse(check());
    }
}
