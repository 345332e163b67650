/*
 * Rebuilds RSA keys from the forms RsaKeyGenerators writes: raw PKCS#8 or X.509 bytes from a file,
 * Base64 strings, or the two-line private:/public: text file. Each path ends in buildPrivateKey or
 * buildPublicKey, or in loadKeys' inline copy of the same steps, which hand the bytes to an RSA
 * KeyFactory. Password variants first undo a cyclic XOR mask over the private key bytes before
 * parsing.
 */
package pl.solrelia.commonTools.Cryptographic.rsa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import pl.project13.core.util.Pair;
import pl.solrelia.commonTools.Cryptographic.CryptoConstants;

public class RsaTools {

    public static PrivateKey loadPrivate(String path) throws Exception {
        return loadPrivate(new File(path).toPath());
    }

    /**
     * Expects the raw bytes written by RsaKeyGenerators.writePrivate; a Base64 text file here
     * fails with InvalidKeySpecException.
     */
    public static PrivateKey loadPrivate(Path path) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = Files.readAllBytes(path);
        return buildPrivateKey(keyBytes);
    }

    public static PrivateKey loadPrivate(Path path, String password) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = Files.readAllBytes(path);
        return buildPrivateKey(keyBytes,password);
    }

    /**
     * Unmasks in place, overwriting the caller's array; XOR with the same cycled password bytes
     * reverses the masking, so byte 9 of a key with a 4-byte password is XORed with password byte
     * 1 again.
     */
    private static PrivateKey buildPrivateKey(byte[] keyBytes, String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] passwordBytes = CryptoConstants.getBytes(password);
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i]=keyBytes[i] ^= passwordBytes[i%passwordBytes.length];
        }

        return buildPrivateKey(keyBytes);
    }

    private static PrivateKey buildPrivateKey(byte[] keyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");

        return kf.generatePrivate(spec);
    }


    /**
     * Inverse of RsaKeyGenerators.getBase64PrivateKey; text that is not valid Base64 makes the
     * decoder throw IllegalArgumentException.
     */
    public static PrivateKey decodePrivateKey(String privateKeyBase64) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return buildPrivateKey(Base64.getDecoder().decode(privateKeyBase64));
    }

    public static PublicKey loadPublic(String path) throws Exception {

        // Reads the raw X.509 bytes that RsaKeyGenerators.writePublic writes.
        return buildPublicKey(Files.readAllBytes(new File(path).toPath()));
    }

    public static PublicKey decodePublicKey(String publicKeyBase64) throws NoSuchAlgorithmException, InvalidKeySpecException {

        return buildPublicKey(Base64.getDecoder().decode(publicKeyBase64));
    }

    private static PublicKey buildPublicKey(byte[] keyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePublic(spec);
    }

    /**
     * Reads the first line as the private key and the second as the public key, matching
     * writeMaskedKeys. Any exception, such as a missing line or unparseable key bytes, is printed
     * and null is returned, so callers must check for null.
     */
    public static Pair<PrivateKey, PublicKey> loadKeys(Path path, String password){
        String string = path.toString();
        try (BufferedReader br = new BufferedReader(new FileReader(string))) {
            String privateString = br.readLine();
            String publicString = br.readLine();

            byte[] passwordBytes = CryptoConstants.getBytes(password);
            // Base64 text contains no colon, so index 1 after splitting on ':' is the whole
            // encoded key that follows the private: label.
            byte[] privateBytes = Base64.getDecoder().decode(privateString.split(":")[1]);
            byte[] publicBytes = Base64.getDecoder().decode(publicString.split(":")[1]);
            for (int i = 0; i < privateBytes.length; i++) {
                // Same cyclic XOR as writeMaskedKeys; only the private key was masked, so the
                // public bytes are parsed as they are.
                privateBytes[i] = privateBytes[i] ^= passwordBytes[i%passwordBytes.length];
            }


            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(privateBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");

            return Pair.of(kf.generatePrivate(spec), kf.generatePublic(new X509EncodedKeySpec(publicBytes)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
