/*
 * Implements TwoStringLogger by printing each message to standard output, one line per call. The
 * level is spelled out as info, error, debug or warning before the tag and message.
 */
package pl.solrelia.commonTools.testUtils;

import pl.solrelia.commonTools.interfaces.TwoStringLogger;

public class PcTwoStringScreenLogger implements TwoStringLogger {

    @Override
    public void i(String tag, String msg) {
        System.out.printf("Log info tag: %s, msg %s%n", tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        System.out.printf("Log error tag: %s, msg %s%n", tag, msg);

    }

    @Override
    public void d(String tag, String msg) {
        System.out.printf("Log debug tag: %s, msg %s%n", tag, msg);

    }

    @Override
    public void w(String tag, String msg) {
        System.out.printf("Log warning tag: %s, msg %s%n", tag, msg);

    }
}
