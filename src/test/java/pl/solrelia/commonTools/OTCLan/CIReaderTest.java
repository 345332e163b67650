/*
 * Tests CIReader.processData on vehicle files built in memory: a fixed body plus an optional C023
 * class line, signed by sign(). Each case changes one thing (a tampered plate, class 5, no class
 * line, no C012 line) and checks that the matching flag and the overall isCorrect agree.
 */
package pl.solrelia.commonTools.OTCLan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Test;

/** Reading a vehicle file: fields, EMPREINTE (upper-case hex SHA-1 of the text up to and including "EMPREINTE="), class and C012 checks. */
public class CIReaderTest {

    /**
     * The CRLF line endings are part of the hashed bytes, so changing them changes the
     * fingerprint.
     */
    private static final String BODY = "[DATA]\r\nC001=AB-123-CD\r\nC006=MAKE\r\nC007=MODEL\r\nC012=20260216122400\r\n";

    /**
     * Appends the EMPREINTE= key, hashes the whole text so far as US-ASCII with SHA-1, then writes
     * the 40 upper-case hex digits and a CRLF after the key.
     */
    static String sign(String body) throws Exception {
        String signed = body + "EMPREINTE=";
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signed.getBytes(StandardCharsets.US_ASCII));
        return signed + HexFormat.of().withUpperCase().formatHex(sha1) + "\r\n";
    }

    @Test
    public void goodFileIsReadWithItsFields() throws Exception {
        CIData d = new CIReader().processData(sign(BODY + "C023=2\r\n"));
        assertTrue(d.isCorrect());
        assertEquals("AB-123-CD", d.getPlate());
        assertEquals("MAKE", d.getMake());
        assertEquals("MODEL", d.getModel());
        assertEquals("20260216122400", d.getTime());
        assertEquals("2", d.getVehicleClassForSpeedControl());
    }

    @Test
    public void tamperedFileIsRefused() throws Exception {
        // The plate is changed after signing and the old hash is kept, so the fingerprint check
        // must fail.
        String tampered = sign(BODY + "C023=2\r\n").replace("AB-123-CD", "AB-123-CE");
        CIData d = new CIReader().processData(tampered);
        assertFalse(d.isFingerprintCorrect());
        assertFalse(d.isCorrect());
    }

    @Test
    public void classOutsideOneToFourIsRefused() throws Exception {
        // 5 is one above the allowed range of 1 to 4.
        CIData d = new CIReader().processData(sign(BODY + "C023=5\r\n"));
        assertFalse(d.isClassCorrect());
        assertFalse(d.isCorrect());
    }

    @Test
    public void missingClassIsAccepted() throws Exception {
        // A file with no C023 line at all is accepted, unlike a file with no C012 line.
        CIData d = new CIReader().processData(sign(BODY));
        assertTrue(d.isClassCorrect());
        assertTrue(d.isCorrect());
    }

    @Test
    public void missingC012IsRefused() throws Exception {
        CIData d = new CIReader().processData(sign(BODY.replace("C012=20260216122400\r\n", "")));
        assertFalse(d.isC012Correct());
        assertFalse(d.isCorrect());
    }
}
