/*
 * Holds seven public HltResultsIn slots, each null until a caller assigns one, and can copy or
 * reset them.
 */
package pl.solrelia.mcv.results;

public class HltResultAll implements Cloneable {
    public HltResultsIn Aktualne_wskazania;

    public HltResultsIn Lampa_P;
    public HltResultsIn Lampa_L;
    public HltResultsIn Reflektor_przedni_P;
    public HltResultsIn Reflektor_przedni_L;
    public HltResultsIn Swiatlo_drogowe_P;
    public HltResultsIn Swiatlo_drogowe_L;

    public HltResultAll() {
    }

    /**
     * Shallow copy from Object.clone: the copy shares the same HltResultsIn instances, so editing
     * one's fields shows through both objects.
     */
    @java.lang.Override
    protected java.lang.Object clone() throws java.lang.CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Only the references are nulled; the HltResultsIn objects are left untouched, so earlier
     * clones keep theirs.
     */
    public void clear_all(){
        Aktualne_wskazania=null;
        Lampa_P=null;
        Lampa_L=null;
        Reflektor_przedni_P =null;
        Reflektor_przedni_L =null;
        Swiatlo_drogowe_P=null;
        Swiatlo_drogowe_L =null;
    }
}
