/*
 * Hashes strings of up to 255 characters into 0..999982 as a polynomial in base 726 modulo 999983.
 * It uses a power table that the lazily created singleton fills once.
 */
package pl.solrelia.commonTools.Cryptographic;

public class PolynomialHashing {
    public static final long MODULE = 999983L;
    public static final long SEED = 726L;
    static final int length = 255;
    static final long[] powerTab = new long[length];

    private static volatile PolynomialHashing instance = null;

    public static PolynomialHashing getInstance() {
        if (instance == null) {
            synchronized (PolynomialHashing.class) {
                if (instance == null) {
                    instance = new PolynomialHashing();
                }
            }
        }
        return instance;
    }

    private PolynomialHashing(){
        long rootCounter = 1;
        for (int i=0; i<length; ++i){
            // The table is filled from the end: powerTab[254]=1, powerTab[253]=726,
            // powerTab[252]=527076. Character i of a string therefore gets weight 726^(254-i) mod
            // 999983.
            powerTab[length-i-1] = rootCounter;
            rootCounter = (rootCounter * SEED) % MODULE;
        }
    }

    public int hash(String source) {
        int n = source.length();
        // Strings longer than the table return -1 instead of a hash.
        if (length < n) return -1;

        long sum = 0;
        for (int i=0; i<n; i++){
            // Each term stays below 999983*65536, so the long sum cannot overflow before the
            // modulo.
            sum = (sum + powerTab[i] * source.charAt(i)) % MODULE;
        }

        return (int) sum;
    }
}
