/*
 * Process-wide singleton that shifts the system clock by an offset in seconds; the holder class
 * creates the instance lazily and thread-safely on the first getInstance call.
 */
package pl.solrelia.commonTools.OTCLan;

import java.time.LocalDateTime;

import pl.solrelia.commonTools.DateTools;

public class CorrectedClock {
    /**
     * volatile so that an offset set on one thread is seen by readers on other threads.
     */
    volatile long offset;

    private CorrectedClock() {
    }

    private static class SingletonHolder{
        private static final CorrectedClock INSTANCE = new CorrectedClock();
    }

    public static CorrectedClock getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public LocalDateTime getCurrentTime() {
        return DateTools.offsetDateTimeBySeconds(LocalDateTime.now(), offset);
    }

    public long getCuttentTimeMilliseconds() {
        return System.currentTimeMillis() + (offset * 1000);
    }
}
