/*
 * Contract for taking in received text or character data and for reporting whether to stop.
 */
package pl.solrelia.commonTools.tcpClients;

public interface DataConsumer {	
    void consumeData(String data);
    void consumeData(char[] data);
    boolean shouldStop();
}
