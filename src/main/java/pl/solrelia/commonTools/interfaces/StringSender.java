/*
 * Single Send method that takes a whole message string.
 */
package pl.solrelia.commonTools.interfaces;

public interface StringSender {
    void Send(String messageToSend);
}
