package pl.solrelia.commonTools.Cryptographic;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class RC4Tools {

    /**
     * The key is given as hex, two digits per byte, e.g. "0000000000" is a 5-byte (40-bit) key.
     */
    public SecretKey prepareKeyFromHex(String keyHex) {
        byte[] key = new byte[keyHex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(keyHex.substring(2 * i, 2 * i + 2), 16);
        }
        return new SecretKeySpec(key, "RC4");
    }

    /**
     * RC4 of the US-ASCII bytes of text (the charset SHA1Tools hashes with), returned as uppercase
     * hex like SHA1Tools, so the result fits on one text line.
     */
    public String encrypt(SecretKey secretKey, String text) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encryptedBytes = cipher.doFinal(text.getBytes(StandardCharsets.US_ASCII));
            StringBuilder hex = new StringBuilder();
            for (byte b : encryptedBytes) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
