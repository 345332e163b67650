/*
 * Reverses the string scheme of Tools.encryptString. Base64 text is decoded, and a 32-byte key
 * derived from the seed is subtracted byte by byte. A two-byte length header then says how many of
 * the following bytes form the ASCII text. The key is the SHA-256 of the seed's eight big-endian
 * bytes, reordered exactly as Tools.shMixedBytes does, so the same seed on both sides restores the
 * text.
 */
package pl.solrelia.commonTools.Cryptographic;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class CryptographicTools {
    private static final int SH_LENGTH = 32;

    public static String decryptString(long seed, String password) {
        byte[] bytes = Base64.getDecoder().decode(password);
        decryptEnchancedBytes(seed, bytes);
        return bytesToString(bytes);
    }

    private static void decryptEnchancedBytes(long seed, byte[] bytes) {
        byte[] key = shMixedBytes(seed);
        for (int i = 0; i < bytes.length; i++) {
            // Byte subtraction wraps mod 256, undoing the addition done on encryption; the key
            // repeats every 32 bytes.
            bytes[i] -= key[i % SH_LENGTH];
        }
    }

    private static byte[] shMixedBytes(long seed){
        byte[] key = longToShaBytes(seed);
        byte[] result = new byte[SH_LENGTH];
        for (int i=0; i<SH_LENGTH; ++i) {
            // Since 5 and 32 share no factor, i*5 mod 32 hits each index once, so this is a
            // permutation; e.g. i=7 takes key[3].
            result[i] = key[(i*5) %SH_LENGTH];
        }
        return result;
    }

    private static byte[] longToShaBytes(long num){
        byte[] byteArray = new byte[8];
        byteArray[0] = (byte) (num >> 56);  // Najbardziej znaczący bajt
        byteArray[1] = (byte) (num >> 48);
        byteArray[2] = (byte) (num >> 40);
        byteArray[3] = (byte) (num >> 32);
        byteArray[4] = (byte) (num >> 24);
        byteArray[5] = (byte) (num >> 16);
        byteArray[6] = (byte) (num >> 8);
        byteArray[7] = (byte) (num);        // Najmniej znaczący bajt

        try {
            return MessageDigest.getInstance("SHA-256").digest(byteArray);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-256 not available", e);
        }
    }

    private static String bytesToString(byte[] bytes) {
        // Odczytanie długości tekstu z dwóch bajtów (w kodowaniu little endian)
        int length = (bytes[0] & 0xFF) + 128 * (bytes[1] & 0xFF);
        byte[] stringBytes = new byte[length];

        // Kopiowanie bajtów tekstu z pominięciem nagłówka długości
        System.arraycopy(bytes, 2, stringBytes, 0, length);

        // Zwracanie odtworzonego tekstu
        return new String(stringBytes, StandardCharsets.US_ASCII);
    }
}
