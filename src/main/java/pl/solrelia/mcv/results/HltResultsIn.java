/*
 * Mutable set of public double readings, each starting as NaN so an unset value differs from a
 * measured zero; NaN is unequal even to itself, so test with Double.isNaN.
 */
package pl.solrelia.mcv.results;

public class HltResultsIn implements Cloneable {

    public byte NO = 0x0;

    //Reflektory i lampy drogowe
    public double Drogowe_H = Double.NaN;
    public double Drogowe_V = Double.NaN;
    public double Drogowe_cd = Double.NaN;

    //Reflektory i lampy mijania
    public double Mijania_wysokosc = Double.NaN;
    public double Mijania_H = Double.NaN;
    public double Mijania_V = Double.NaN;

    //Dodatkowy pomiar wysokosci wiazki
    public double Wysokosc_cel_to_lampa = Double.NaN;

    public HltResultsIn() {
    }

    /**
     * Public shallow copy; the copy is fully independent because every field is a primitive.
     */
    @java.lang.Override
    public java.lang.Object clone() throws java.lang.CloneNotSupportedException {
        return super.clone();
    }
}
