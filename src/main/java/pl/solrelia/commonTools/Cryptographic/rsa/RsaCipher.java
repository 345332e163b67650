/*
 * Wraps RSA operations around one private key: decryptText reverses encryptText, and signText
 * produces bytes that verifiedBytes or verifyTextB64 recover with the matching public key. The
 * instance methods reuse two Cipher objects built once in the constructor, while the static
 * methods build a fresh Cipher per call from the key passed in. Text crosses the boundary as UTF-8
 * bytes and ciphertext as Base64, except signText, whose raw output must be Base64-encoded before
 * verifiedBytes can read it.
 */
package pl.solrelia.commonTools.Cryptographic.rsa;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {
    private final PrivateKey privateKey;
    /**
     * Initialized for decryption with the private key; doFinal resets it to that initialized state
     * after each call, so it can be reused.
     */
    private final Cipher cipher;
    private final Cipher signer;

    public Cipher getSigner() {
        return signer;
    }

    /**
     * Both Ciphers are initialized here, so an unusable key fails at construction rather than on
     * first use.
     */
    public RsaCipher(PrivateKey privateKey) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        this.privateKey = privateKey;
        cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        signer = Cipher.getInstance("RSA");
        signer.init(Cipher.ENCRYPT_MODE, privateKey);
    }

    public String decryptText(String msg) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] encoded = Base64.getDecoder().decode(msg);
        // Input that does not fit in a single RSA block makes doFinal throw
        // IllegalBlockSizeException; there is no chunking.
        return new String(cipher.doFinal(encoded), "UTF-8");
    }

    public static String encryptText(String msg, PublicKey publicKey) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.getEncoder().encodeToString(cipher.doFinal(msg.getBytes("UTF-8")));
    }

    public static String verifyTextB64(String encryptedText, PublicKey verifyPublicKey) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        // Decodes the recovered bytes with the platform default charset, whereas decryptText uses
        // UTF-8.
        return new String(verifiedBytes(encryptedText, verifyPublicKey));
    }

    public static byte[] verifiedBytes(String encryptedText, PublicKey verifyPublicKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, verifyPublicKey);

        byte[] plainBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText));
        return plainBytes;
    }

    public byte[] signText(String text) throws IllegalBlockSizeException, BadPaddingException {

        return signer.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }
}
