/*
 * Encrypts and decrypts strings with DES, using the same key scheme as AesTools. A base seed is
 * hashed from the constructor string. Each call adds it to the int seed times 999983 and feeds the
 * sum to a seeded SHA1PRNG that drives the key generator. Decryption therefore needs the same
 * seedBase and seed as encryption. Failures print a message and return null rather than throwing.
 */
package pl.solrelia.commonTools.Cryptographic;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class DesTools implements CryptoTools {
    KeyGenerator keyGenerator;
    SecureRandom secureRandom;
    Cipher cipher;
    private final long baseSeed;

    public DesTools(String seedBase){
        baseSeed = PolynomialHashing.getInstance().hash(seedBase);
        try {
            keyGenerator = KeyGenerator.getInstance("DES");
            secureRandom = SecureRandom.getInstance("SHA1PRNG");
            // Plain "DES" leaves mode and padding to the provider's defaults, so both sides must
            // run with providers that agree on them.
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        }
    }

    public static SecretKey generateKeyWithLongSeed(long longSeed) throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance("DES");

        // Tworzenie SecureRandom z long
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
        secureRandom.setSeed(longSeed); // Ustawianie long jako ziarno

        // Inicjalizacja generatora z użyciem SecureRandom
        keyGen.init(56, secureRandom); // 56-bitowy klucz
        return keyGen.generateKey();
    }

    @Override
    public String encrypt(int seed, String password) {
        long num = (long) seed;
        // Widening first keeps int seed times 999983 from overflowing; seed 1 gives 999983 plus
        // baseSeed.
        num *= 999983L;
        try {
            SecretKey secretKey = generateKeyWithLongSeed(num + baseSeed);
            // Inicjalizacja szyfru DES w trybie Encrypt
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // The UTF-8 bytes are encrypted, and decrypt decodes with UTF-8 as well, so any text
            // round-trips.
            byte[] encryptedBytes = cipher.doFinal(password.getBytes("UTF-8"));

            // Zwracamy zaszyfrowane dane jako String (w formacie Base64)
            return Base64.getEncoder().encodeToString(encryptedBytes);
        }
        catch (Exception e){
            // A null password or a key failure lands here and the method returns null.
            System.out.println("Error while encrypting: " + e.getMessage());
        }

        return null;
    }

    @Override
    public String decrypt(int seed, String encryptedPassword) {
        long num = (long) seed;
        num *= 999983L;
        try {
            SecretKey secretKey = generateKeyWithLongSeed(num + baseSeed);
            // Inicjalizacja szyfru DES w trybie Decrypt
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // Odstawianie zaszyfrowanego hasła (przekształcenie Base64 na bajty)
            byte[] decryptedBytes = Base64.getDecoder().decode(encryptedPassword);

            // Deszyfrowanie
            byte[] plainTextBytes = cipher.doFinal(decryptedBytes);

            // Zwrócenie odszyfrowanego hasła jako String
            return new String(plainTextBytes, "UTF-8");
        }
        catch (Exception e){
            // A wrong seed usually fails the padding check here, giving null instead of garbled
            // text.
            System.out.println("Error while decrypting: " + e.getMessage());
        }

        return null;
    }

    /**
     * Builds two keys from one seed and prints the result of equals on the two key objects.
     */
    static public void test(String arg[]) throws Exception{
        long longSeed = 123456789L; // Przykładowe ziarno
        SecretKey key1 = generateKeyWithLongSeed(longSeed);
        SecretKey key2 = generateKeyWithLongSeed(longSeed);
        System.out.println("Klucze są takie same: " + key1.equals(key2));
    }
}
