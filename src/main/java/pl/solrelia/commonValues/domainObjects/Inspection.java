/*
 * Plain mutable record of an inspection, holding fifteen public fields that are filled by a single
 * positional constructor and then read or changed directly. Nothing checks the values, so nulls
 * and any int are accepted as given.
 */
package pl.solrelia.commonValues.domainObjects;

import java.util.Date;

public class Inspection {
    public int id;
    public int idPojazdu;
    public int badanieZakonczone;
    public String idKanaluPomiarowego;
    /**
     * java.util.Date is mutable, and the constructor stores the caller's instance rather than a
     * copy, so later changes to that Date show up here.
     */
    public java.util.Date dataUtworzenia;
    public java.util.Date dataZakonczenia;
    public String diagnosta;
    public int idDiagnosta;
    public int stanLicznika;
    public int flag;
    public java.util.Date flagTimestamp;
    public String phoneId;
    public int badanieRozpoczete;
    public String celInspekcji;
    public int mvisrNumber;

    /**
     * The parameters follow field order, and many neighbours share a type (int, String or Date). A
     * swap such as idPojazdu with badanieZakonczone, or dataUtworzenia with dataZakonczenia, still
     * compiles and silently stores the wrong values.
     */
    public Inspection(int id, int idPojazdu, int badanieZakonczone, String idKanaluPomiarowego, Date dataUtworzenia, Date dataZakonczenia, String diagnosta, int idDiagnosta, int stanLicznika, int flag, Date flagTimestamp, String phoneId, int badanieRozpoczete, String celInspekcji, int mvisrNumber) {
        this.id = id;
        this.idPojazdu = idPojazdu;
        this.badanieZakonczone = badanieZakonczone;
        this.idKanaluPomiarowego = idKanaluPomiarowego;
        this.dataUtworzenia = dataUtworzenia;
        this.dataZakonczenia = dataZakonczenia;
        this.diagnosta = diagnosta;
        this.idDiagnosta = idDiagnosta;
        this.stanLicznika = stanLicznika;
        this.flag = flag;
        this.flagTimestamp = flagTimestamp;
        this.phoneId = phoneId;
        this.badanieRozpoczete = badanieRozpoczete;
        this.celInspekcji = celInspekcji;
        this.mvisrNumber = mvisrNumber;
    }
}
