/*
 * Logging callback with a plain info call and a tagged error call.
 */
package pl.solrelia.commonTools;

public interface Logger {
    void logInfo(String message);

    void error(String tag, String message);
}
