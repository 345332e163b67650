/*
 * Stores two ints passed to the constructor and fixes a third at 157.
 */
package pl.solrelia.commonTools.Cryptographic;

public class PinGenerator {
    private final int p;
    private final int x;
    private final int x2;
    public PinGenerator(int p, int x){
        this.p = p;
        this.x = x;
        x2 = 157;
    }
}
