/*
 * Hashes a password's US-ASCII bytes with SHA-1 and returns the digest as 40 uppercase hex
 * characters, one-way.
 */
package pl.solrelia.commonTools.Cryptographic;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Tools {
    public String encrypt(String password) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            byte[] hashedBytes = messageDigest.digest(password.getBytes(StandardCharsets.US_ASCII));
            StringBuilder hexPassword = new StringBuilder();

            for (byte b : hashedBytes) {
                // %02X keeps leading zeros, so each of the 20 digest bytes becomes exactly two
                // characters.
                hexPassword.append(String.format("%02X", b));
            }
            return hexPassword.toString();
        }
         catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

    }

    public String decrypt(int seed, String encryptedPassword) {
        return "";
    }
}
