/*
 * Sends UNX, TUZ, ST20 and RH result objects through one method each, returns the current message
 * as plain text or as JSON, and offers init, close and a setKomunikat that takes a text and an
 * int.
 */
package pl.solrelia.commonTools.interfaces;

import pl.solrelia.mcv.repetytorValues.RH_rep;
import pl.solrelia.mcv.repetytorValues.ST20_rep;
import pl.solrelia.mcv.repetytorValues.TUZ_rep;
import pl.solrelia.mcv.repetytorValues.UNX_rep;

public interface RepetiteurSenderI {
    void close();

    void Send_to_repetytorUnx(UNX_rep unx);

    void Send_to_repetytorTuz(TUZ_rep tuz);

    void Send_to_repetytorST(ST20_rep st);

    void Send_to_repetytorRh(RH_rep rh);

    String getMessage();

    String getMessageAsJSON();

    void init();

    void setKomunikat(String s, int logN);
}
