/*
 * Callback that receives TCP data as a StringBuilder buffer and a length, together with a
 * StringSender.
 */
package pl.solrelia.commonTools.interfaces;

public interface NewDataI {
    void noweDaneOdTCP(StringSender wysylaczTcp, StringBuilder bufor, int dlugosc);
}
