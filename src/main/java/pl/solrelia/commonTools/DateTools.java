package pl.solrelia.commonTools;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

public class DateTools {

    public static LocalDateTime offsetDateTimeBySeconds(LocalDateTime dateTime, long seconds) {
        return dateTime.plusSeconds(seconds);
    }

    /**
     * Midpoint of the two times; the order of the arguments does not matter.
     */
    public static LocalDateTime getAverageDateTime(LocalDateTime first, LocalDateTime second) {
        return first.plus(Duration.between(first, second).dividedBy(2));
    }

    /**
     * Whole seconds from local to server (server minus local), truncated toward zero; positive when
     * the server clock is ahead.
     */
    public static long getDifferenceInSeconds(LocalDateTime local, LocalDateTime server) {
        return ChronoUnit.SECONDS.between(local, server);
    }
}
