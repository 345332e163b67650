/*
 * Four methods, each taking a class name and a message string.
 */
package pl.solrelia.commonTools.interfaces;

public interface TwoStringLogger {
    void e(String nazwaKlasy, String error);

    void w(String nazwaKlasy, String warning);

    void i(String nazwaKlasy, String info);

    void d(String nazwaKlasy, String debug);
}
