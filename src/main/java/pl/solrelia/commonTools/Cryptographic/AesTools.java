/*
 * Encrypts and decrypts strings with AES, deriving each key from the polynomial hash of a
 * constructor string plus a per-call int seed. The constructor fixes the base seed.
 * generateKeyWithLongSeed turns a long into a key through a SHA1PRNG seeded with it. encrypt and
 * decrypt both rebuild that key, so a text decrypts only with the same seedBase and seed that
 * encrypted it. Both methods re-initialise the one shared cipher, so calls on one instance must
 * not overlap.
 */
package pl.solrelia.commonTools.Cryptographic;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class AesTools implements CryptoTools {
    KeyGenerator keyGenerator;
    SecureRandom secureRandom;
    private final Cipher cipher;
    /**
     * Hash of seedBase, in 0..999982, or -1 when seedBase is longer than 255 characters.
     */
    private final long baseSeed;

    public AesTools(String seedBase){
        baseSeed = PolynomialHashing.getInstance().hash(seedBase);
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
            secureRandom = SecureRandom.getInstance("SHA1PRNG");

            // Inicjalizacja szyfru AES w trybie ECB
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public static SecretKey generateKeyWithLongSeed(long longSeed) throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");

        // Tworzenie SecureRandom z long
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
        // Seeding before any output is drawn makes the generator's bytes, and so the key, depend
        // on this seed; encrypt and decrypt rely on equal seeds meeting on the same key.
        secureRandom.setSeed(longSeed); // Ustawianie long jako ziarno

        // Inicjalizacja generatora z użyciem SecureRandom
        keyGen.init(128, secureRandom); // 128-bitowy klucz
        return keyGen.generateKey();
    }

    @Override
    public String encrypt(int seed, String password) {
        long num = (long) seed;
        // The seed is widened before multiplying, so any int times 999983 fits in a long; e.g.
        // seed 42 gives 41999286, and baseSeed is then added to it.
        num *= 999983L;
        try {
            SecretKey secretKey = generateKeyWithLongSeed(num + baseSeed);
            // Inicjalizacja szyfru AES w trybie Encrypt
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encryptedBytes = cipher.doFinal(password.getBytes("UTF-8"));

            // Zwracamy zaszyfrowane dane jako String (w formacie Base64)
            return Base64.getEncoder().encodeToString(encryptedBytes);
        }
        catch (Exception e){
            // Any failure, a null password included, is printed and turned into a null result.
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
            // Inicjalizacja szyfru AES w trybie Decrypt
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // Odstawianie zaszyfrowanego hasła (przekształcenie Base64 na bajty)
            byte[] decryptedBytes = Base64.getDecoder().decode(encryptedPassword);

            // Deszyfrowanie
            byte[] plainTextBytes = cipher.doFinal(decryptedBytes);

            // Zwrócenie odszyfrowanego hasła jako String
            return new String(plainTextBytes, "UTF-8");
        }
        catch (Exception e){
            // A wrong seed or an altered text typically fails the padding check here and yields
            // null.
            System.out.println("Error while decrypting: " + e.getMessage());
        }

        return null;
    }

    /**
     * Checks that two keys from one seed have equal encodings, then round-trips a sample text with
     * seed 42.
     */
    static public void test(String arg[]) throws Exception {
        long longSeed = 987654321L; // Przykładowe ziarno
        SecretKey key1 = generateKeyWithLongSeed(longSeed);
        SecretKey key2 = generateKeyWithLongSeed(longSeed);
        System.out.println("Klucze AES są takie same: " + Arrays.equals(key1.getEncoded(), key2.getEncoded()));

        AesTools at = new AesTools("mojeHaslo");
        String texto = "Testowy tekst";
        String cyrfrado = at.encrypt(42, texto);
        System.out.println("Zaszyfrowany tekst: " + cyrfrado);
        String odsifrado = at.decrypt(42, cyrfrado);
        System.out.println("Odszyfrowany tekst: " + odsifrado);
    }
}
