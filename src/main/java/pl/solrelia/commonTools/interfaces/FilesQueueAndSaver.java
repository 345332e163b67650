/*
 * Exposes a string map queue, a save by catalog and filename that returns a boolean, and a
 * per-catalog task sync.
 */
package pl.solrelia.commonTools.interfaces;

import java.util.Map;

public interface FilesQueueAndSaver {
    Map<String, String> getCiQueue();

    boolean save(String catalog, String content, String filename);


    boolean syncData(String nazwaKatalogu, Runnable taskToSync);


}
