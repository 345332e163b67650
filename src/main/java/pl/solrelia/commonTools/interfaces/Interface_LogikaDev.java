/*
 * Contract that accepts EventGest events, a state update given a timer value, and a close call.
 */
package pl.solrelia.commonTools.interfaces;

import pl.solrelia.mcv.enums.EventGest;

public interface Interface_LogikaDev {
    void eventGest(EventGest myEvents);

    void aktualizacjaStanuPomiaru(long timer);

    void close();
}
