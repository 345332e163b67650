/*
 * Counts check calls and, once per interval in milliseconds, publishes how many calls occurred
 * since the previous publication.
 */
package pl.solrelia.commonTools.utils;

public class TimeCounter {
    public boolean check() {
        long now = System.currentTimeMillis();
        count++;
        // More than INTERVAL ms must pass, and the crossing call is counted: with 1000 ms and a
        // fifth call at 1001 ms, lastCount becomes 5.
        if ((last + INTERVAL) < now) {
            lastCount = count;
            last = now;
            count = 0; // reset licznika po interwale
            return true;
        } else {
            return false;
        }
    }

    public int getLastCount() {
        return lastCount;
    }

    long last;
    int count;
    int lastCount;
    final int INTERVAL;

    public TimeCounter(int interval) {
        // The first interval starts at construction.
        this.last = System.currentTimeMillis();
        this.count = 0;
        this.lastCount = 0;
        INTERVAL = interval;
    }

    public static TimeCounter getOneSekCounter() {
        return new TimeCounter(1000);
    }
}
