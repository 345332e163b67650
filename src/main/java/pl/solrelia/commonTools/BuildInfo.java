package pl.solrelia.commonTools;

/**
 * Version of the app for the lantern broadcast; the app supplies it, e.g. from its BuildConfig.
 */
public interface BuildInfo {
    /**
     * Build time in epoch milliseconds.
     */
    long getTimeStamp();

    String getVersionName();
}
