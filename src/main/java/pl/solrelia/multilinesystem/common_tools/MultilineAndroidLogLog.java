/*
 * Forwards the info, error, debug and warning calls of TwoStringLogger to four BiConsumers, kept
 * in one lazily created shared instance.
 */
package pl.solrelia.multilinesystem.common_tools;

import java.util.function.BiConsumer;

import pl.solrelia.commonTools.interfaces.TwoStringLogger;

public class MultilineAndroidLogLog  implements TwoStringLogger {
    /**
     * The field is volatile, so the double-checked creation in getInstance publishes a fully built
     * object to other threads.
     */
    private static volatile MultilineAndroidLogLog instance = null;
    private BiConsumer<String, String> consumeI;
    private BiConsumer<String, String> consumeE;
    private BiConsumer<String, String> consumeD;
    private BiConsumer<String, String> consumeW;


    private MultilineAndroidLogLog() {
    }


    /**
     * The unsynchronised first check skips locking once the instance exists; the second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static MultilineAndroidLogLog getInstance() {
        if (instance == null) {
            synchronized (MultilineAndroidLogLog.class) { // Zabezpieczenie wielowątkowości
                if (instance == null) {
                    instance = new MultilineAndroidLogLog();
                }
            }
        }
        return instance;
    }

    /**
     * This must be called before any log method, because each log method calls its consumer
     * without a null check.
     */
    public void setLog(BiConsumer<String, String> consumeI,
                                    BiConsumer<String, String> consumeE,
                                    BiConsumer<String, String> consumeD,
                                    BiConsumer<String, String> consumeW) {
        this.consumeI = consumeI;
        this.consumeE = consumeE;
        this.consumeD = consumeD;
        this.consumeW = consumeW;
    }

    @Override
    public void i(String tag, String msg) {
      consumeI.accept(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
      consumeE.accept(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
       consumeD.accept(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
       consumeW.accept(tag, msg);
    }
}
