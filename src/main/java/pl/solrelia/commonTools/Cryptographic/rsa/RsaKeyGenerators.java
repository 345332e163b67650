/*
 * Generates one RSA key pair per instance and exports it as Base64 strings, as raw encoded key
 * files, or as a two-line text file whose private half can be XOR-masked with a password. The
 * private key's getEncoded bytes are PKCS#8 and the public key's are X.509, which is the layout
 * RsaTools reads back with PKCS8EncodedKeySpec and X509EncodedKeySpec. Every export method reads
 * the fields set by the constructor.
 */
package pl.solrelia.commonTools.Cryptographic.rsa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

import pl.solrelia.commonTools.Cryptographic.CryptoConstants;

public class RsaKeyGenerators {
    /**
     * Mutable statics read by each constructor call, so changing them affects only instances
     * created afterwards.
     */
    public static String ALGORITHM = "RSA";
    public static int KEY_LENGTH = 2048;



    private PrivateKey privateKey;
    private PublicKey publicKey;

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * If the algorithm is unavailable the exception is only printed and both keys stay null, so
     * later export calls throw NullPointerException.
     */
    public RsaKeyGenerators() {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM);
            keyPairGenerator.initialize(KEY_LENGTH);
            KeyPair pair = keyPairGenerator.generateKeyPair();
            privateKey = pair.getPrivate();
            publicKey = pair.getPublic();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public String getBase64PrivateKey(){
        byte[] plainBytes = privateKey.getEncoded();
        // Prints the encoded length to standard output as a side effect on each call.
        System.out.println("Private key length: "+plainBytes.length);
        return Base64.getEncoder().encodeToString(plainBytes);
    }

    public String getBase64PublicKey(){
        byte[] plainBytes = publicKey.getEncoded();

        return Base64.getEncoder().encodeToString(plainBytes);
    }

    public void writePrivate(Path path) throws IOException {
        writeToFile(path, privateKey.getEncoded());
    }

    public void writePublic(Path path) throws IOException {
        writeToFile(path, publicKey.getEncoded());
    }

    /**
     * Writes two files named privateKey and publicKey inside the given directory, creating the
     * directory if needed.
     */
    public void writeKeysToDir(Path path) throws IOException {
        writePrivate(path.resolve("privateKey"));
        writePublic(path.resolve("publicKey"));
    }

    private void writeToFile(Path path, byte[] key) throws IOException {
        File f = new File(path.toString());
        // Creates missing parent directories; FileOutputStream then replaces any existing file
        // content.
        if (f.getParentFile() != null) f.getParentFile().mkdirs();

        FileOutputStream fos = new FileOutputStream(f);
        fos.write(key);
        fos.flush();
        fos.close();
    }

    /**
     * Same two-line private:/public: layout as writeMaskedKeys, but with the private key unmasked.
     */
    public void writeToTextFile(Path path) throws IOException {
        String pr = getBase64PrivateKey();
        String pu = getBase64PublicKey();
        FileWriter writer = new FileWriter(path.toString());
        writer.write("private:"+pr);
        writer.write("\npublic:"+pu);
        writer.close();
    }

    public void writeMaskedKeys(Path path, String password) throws IOException {
        byte[] passwordBytes = CryptoConstants.getBytes(password);
        byte[] privateBytes = privateKey.getEncoded();
        byte[] publicBytes = publicKey.getEncoded();
        // XORs each private key byte with the password bytes cycled by index; for example, with a
        // 4-byte password, byte 5 uses password byte 1. Applying the same XOR again restores the
        // key, which is what RsaTools.loadKeys does.
        for (int i = 0; i < privateBytes.length; i++) {
            privateBytes[i] = privateBytes[i] ^= passwordBytes[i%passwordBytes.length];
        }
        String privString = Base64.getEncoder().encodeToString(privateBytes);
        // The public key is written unmasked.
        String pubString = Base64.getEncoder().encodeToString(publicBytes);

        FileWriter writer = new FileWriter(path.toString());
        writer.write("private:"+privString);
        writer.write("\npublic:"+pubString );
        writer.close();
    }
}
