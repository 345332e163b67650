/*
 * Pulls the pending texts from a FilesQueueAndSaver and parses them all with one CIReader,
 * returning records keyed as in the queue map.
 */
package pl.solrelia.commonTools.OTCLan;

import java.util.Map;

import pl.solrelia.commonTools.interfaces.FilesQueueAndSaver;

public class OTCLanQueue {
    CIReader ciReader;
    FilesQueueAndSaver filesQueueAndSaver;



    public OTCLanQueue(FilesQueueAndSaver filesQueueAndSaver) {
        ciReader = new CIReader();
        this.filesQueueAndSaver = filesQueueAndSaver;
    }

    public Map<String, CIData> readAndParseFiles() {
        Map<String, String> ciQueue = filesQueueAndSaver.getCiQueue();

        return ciReader.processQueue(ciQueue);
    }
}
