/*
 * Callback interface with a single no-argument, no-result callNewData method.
 */
package pl.solrelia.commonTools.interfaces;

public interface CallableNewData {
    void callNewData();
}
