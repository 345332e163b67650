/*
 * Contract for reversible string ciphers keyed by an int seed; AesTools and DesTools implement it.
 */
package pl.solrelia.commonTools.Cryptographic;

public interface CryptoTools {
    String encrypt(int seed, String password);
    String decrypt(int seed, String password);
}
