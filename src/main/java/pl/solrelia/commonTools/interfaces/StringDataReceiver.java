/*
 * Registers a NewDataI receiver through a single setter method.
 */
package pl.solrelia.commonTools.interfaces;

public interface StringDataReceiver {
    void SetInterfejsOdbiorcy(NewDataI odbiorca);
}
