/*
 * Reversible byte-addition ciphers keyed by a long seed, plus SHA-1 hex helpers. Key bytes come
 * from the SHA-256 digest of the seed's eight big-endian bytes, computed by one shared static
 * digest. shChoosenBytes takes eight digest bytes to hide a float in eight bytes. shMixedBytes
 * permutes all 32 to mask a length-prefixed string padded to whole 32-byte blocks. Encryption adds
 * key bytes with wrap-around, decryption subtracts them, and Base64 carries the result as text;
 * calls must not overlap across threads because they share the digest.
 */
package pl.solrelia.commonTools.Cryptographic;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class Tools {
    /**
     * Created once when the class loads; it is null if SHA-256 cannot be found.
     */
    static MessageDigest messageDigest = getMD();
    private static int shLength = 32;

    private static MessageDigest getMD(){
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    static byte[] floatToByteArray(float value) {
        int intBits =  Float.floatToIntBits(value);
        return new byte[] {
                (byte) (intBits >> 24), (byte) (intBits >> 16), (byte) (intBits >> 8), (byte) (intBits) };
    }

    static float byteArrayToFloat(byte[] bytes) {
        int intBits =
                bytes[0] << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);

        return Float.intBitsToFloat(intBits);
    }

    static byte[] long2shaBytes(long inL){
        byte[] byteArray = new byte[8];
        byteArray[0] = (byte) (inL >> 56);  // Najbardziej znaczący bajt
        byteArray[1] = (byte) (inL >> 48);
        byteArray[2] = (byte) (inL >> 40);
        byteArray[3] = (byte) (inL >> 32);
        byteArray[4] = (byte) (inL >> 24);
        byteArray[5] = (byte) (inL >> 16);
        byteArray[6] = (byte) (inL >> 8);
        byteArray[7] = (byte) (inL);        // Najmniej znaczący bajt

        // digest returns the hash and resets the shared digest, so the next call starts clean.
        messageDigest.update(byteArray);
        return messageDigest.digest();
    }

    public static String shEncrypt(long seed, float value) {
        byte[] encryptedBytes = shEncrypt2Bs(seed, value);

        // Konwersja zaszyfrowanych bajtów na Base64, aby przechować jako String
        return Base64.getEncoder().encodeToString(encryptedBytes);
    }
    static byte[] shChoosenBytes(long seed){
        byte[] sha = long2shaBytes(seed);
        byte[] key = new byte[8];
        // All eight indices are below 32, the SHA-256 length.
        key[0] = sha[5];
        key[1] = sha[1];
        key[2] = sha[29];
        key[3] = sha[3];
        key[4] = sha[7];
        key[5] = sha[11];
        key[6] = sha[23];
        key[7] = sha[19];
        return key;
    }
    static byte[] shEncrypt2Bs(long seed, float value) {
        byte[] key = shChoosenBytes(seed);

        byte[] toEncrypt = floatToByteArray(value);
        byte[] encrypt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        for (int i = 0; i < 4; i++) {
            // Float bytes go to slots 0, 3, 6 and 1 (i=3 gives 9 mod 8); slots 2, 4, 5 and 7 stay
            // zero until the key is added.
            encrypt[(i * 3) % 8] = toEncrypt[i];
        }
        // Szyfrowanie przez dodawanie bajtów klucza do danych
        for (int i = 0; i < 8; i++) {
            encrypt[i] += key[i];
        }

        return encrypt;
    }

    public static float shDecrypt(long seed, String encryptedText) {
        byte[] bytesToDecrypt = Base64.getDecoder().decode(encryptedText);
        return shDecryptBytes(seed, bytesToDecrypt);
    }
    static float shDecryptBytes(long seed, byte[] bytesToDecrypt){
        byte[] key = shChoosenBytes(seed);

        for (int i = 0; i < 8; i++) {
            // Changes the caller's array in place, and the array needs at least 8 bytes.
            bytesToDecrypt[i] -= key[i];
        }

        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Reads back the slots 0, 3, 6 and 1 that shEncrypt2Bs wrote, undoing its placement.
            result[i] = bytesToDecrypt[(i * 3) % 8];
        }
        return byteArrayToFloat(result);
    }

    public static byte[] sha1(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // Uses the platform default charset, while SHA1Tools fixes US-ASCII, so the two agree
            // only when both encode the input alike.
            return messageDigest.digest(input.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String sha1AsByteHexString(String input) {
        StringBuilder sb = new StringBuilder();
        byte[] shaBytes = sha1(input);
        for (byte b : shaBytes)
            sb.append(String.format("%02X", b));

        return sb.toString();
    }

    public static byte[] shMixedBytes(long seed){
        byte[] bytes = long2shaBytes(seed);
        byte[] result = new byte[shLength];

        for (int i=0; i<shLength; ++i)
            result[i] = bytes[((i*5) % shLength)];

        return result;
    }

    static byte[] string2Bytes(String source){
        byte[] bytes = source.getBytes();
        int byteNo = bytes.length;
        // Header plus text are rounded up to whole 32-byte blocks: 30 text bytes fit in one block,
        // while 31 give (32/32)+1=2 blocks, 64 bytes. The zero padding after the text is masked
        // too.
        int arrCount = ((byteNo+1) / shLength) + 1;

        byte[] result = new byte[arrCount*shLength];

        result[0] = (byte) (byteNo % 128);
        // Length in base 128, low part first; both header bytes stay in 0..127 for lengths below
        // 16384, e.g. 138 is stored as 10 and 1.
        result[1] = (byte) (byteNo / 128);

        for (int i=0; i<byteNo; ++i) {
            result[i+2] = bytes[i];
        }

        return result;
    }

    static String bytes2String(byte[] source){
        // The read is unmasked, so it relies on both header bytes being non-negative, as
        // string2Bytes writes them.
        int byteNo = source[0] + 128*source[1];

        byte[] bytes = new byte[byteNo];
        for (int i=0; i<byteNo; ++i) {
            bytes[i] = source[i+2];
        }

        // Text is encoded with the default charset but read back as US-ASCII, so only ASCII text
        // returns unchanged.
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    static void encryptEnchancedBytes(long seed, byte[] bytes){
        byte[] keyBytes = shMixedBytes(seed);

        for (int i = 0; i < bytes.length; i++) {
            // Byte addition wraps mod 256: 0x7F plus 0x02 gives 0x81, and subtracting 0x02 in
            // decryptEnchancedBytes restores 0x7F.
            bytes[i] = (byte) (bytes[i] + keyBytes[i % shLength]);
        }
    }

    static void decryptEnchancedBytes(long seed, byte[] bytes){
        byte[] keyBytes = shMixedBytes(seed);

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] - keyBytes[i % shLength]);
        }
    }

    public static String encryptString(long seed, String text){
        byte[] encryptedBytes = string2Bytes(text);
        // Masks the padded buffer in place before it is encoded.
        encryptEnchancedBytes(seed, encryptedBytes);

        // Konwersja zaszyfrowanych bajtów na Base64, aby przechować jako String
        return Base64.getEncoder().encodeToString(encryptedBytes);
    }

    public static String decryptString(long seed, String encryptedText){
        byte[] bytes = Base64.getDecoder().decode(encryptedText);
        decryptEnchancedBytes(seed, bytes);
        return bytes2String(bytes);
    }
}
