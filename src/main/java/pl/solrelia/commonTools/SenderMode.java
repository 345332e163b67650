/*
 * Hook with one method, called by LatarniaUDP before each broadcast send.
 */
package pl.solrelia.commonTools;

public interface SenderMode {
    void setMode();
}
