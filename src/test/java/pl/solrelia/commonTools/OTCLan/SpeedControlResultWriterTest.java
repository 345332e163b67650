/*
 * Tests the .V file that SpeedControlResultWriter.generateVFile builds from device info and a cST
 * result. The file is checked in layers: the IDENTIFICATION and MESURES text, the omission of
 * empty values, an EMPREINTE that is the SHA-1 of all text before it, and a CONDENSAT that is hex
 * RC4 ciphertext. The CONDENSAT decrypts to the text up to CONDENSAT= with one ##digits## marker
 * inserted.
 */
package pl.solrelia.commonTools.OTCLan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import pl.solrelia.mcv.inspectionData.cST;

/** The .V result file of the OTC-LAN speed test. */
public class SpeedControlResultWriterTest {

    /**
     * The expected start of the file, ending at EMPREINTE=. It has no CMM06 line, and CM06 shows
     * the date 2026-02-16T12:24:00 written as 16022026.
     */
    private static final String SIGNED_PART = "[IDENTIFICATION]\r\n"
            + "CM01=BRAND\r\nCM02=MODEL\r\nCM03=CERT\r\nCM04=SN42\r\nCM05=FW1\r\nCM06=16022026\r\nCM07=SPEC\r\n"
            + "CM08=AB123CD\r\nCM09=01032026100000\r\nCM10=01032026100230\r\nCM11=LANCERT\r\nCM12=HOST\r\nCM13=HOSTCERT\r\n"
            + "[MESURES]\r\n"
            + "CMM01=7\r\nCMM02=2\r\nCMM03=1\r\nCMM04=4.2\r\nCMM05=12.8\r\nCMM07=1\r\nCMM08=47.3\r\nCMM09=40.4\r\nCMM10=1\r\n"
            + "[CRC]\r\nEMPREINTE=";

    private final SpeedControlResultWriter writer = new SpeedControlResultWriter();

    private String fullFile() {
        // Thirteen values, in the order of the keys CM01 to CM13.
        SpeedControlDeviceInfo info = new SpeedControlDeviceInfo("BRAND", "MODEL", "CERT", "SN42", "FW1",
                "2026-02-16T12:24:00", "SPEC", "AB123CD", "01032026100000", "01032026100230", "LANCERT", "HOST", "HOSTCERT");
        // Its nine measurement values appear as CMM01 to CMM05 and CMM07 to CMM10 in SIGNED_PART.
        cST st = new cST(true, false, "", "", "7", "2", "1", "4.2", "12.8", "1", "47.3", "40.4", "1");
        return writer.generateVFile(info, st);
    }

    @Test
    public void measurementsGoUnderTheirKeysInTheirSections() {
        assertTrue(fullFile().startsWith(SIGNED_PART));
    }

    @Test
    public void emptyValuesAreLeftOut() {
        SpeedControlDeviceInfo info = new SpeedControlDeviceInfo("BRAND", "", null, "SN42", "FW1",
                null, "SPEC", "AB123CD", "01032026100000", "01032026100230", "LANCERT", "HOST", "HOSTCERT");
        // null takes the place of the value that would be written as CMM03.
        cST st = new cST(true, false, "", "", "7", "2", null, "4.2", "12.8", "1", "47.3", "40.4", "1");
        String file = writer.generateVFile(info, st);
        // Both "" and null are dropped together with their key, so no bare CM02= line appears.
        assertFalse(file.contains("CM02="));
        assertFalse(file.contains("CM03="));
        assertFalse(file.contains("CM06="));
        assertFalse(file.contains("CMM03="));
        // The line after CM01 is CM04, which shows that CM02 and CM03 left no blank lines.
        assertTrue(file.contains("CM01=BRAND\r\nCM04=SN42\r\n"));
    }

    @Test
    public void empreinteIsSha1OfTheTextUpToIt() throws Exception {
        String file = fullFile();
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(SIGNED_PART.getBytes(StandardCharsets.US_ASCII));
        String expected = HexFormat.of().withUpperCase().formatHex(sha1);
        // +10 is the length of CONDENSAT=, so the compared prefix ends right after that key.
        assertEquals(SIGNED_PART + expected + "\r\nCONDENSAT=", file.substring(0, file.indexOf("CONDENSAT=") + 10));
    }

    @Test
    public void condensatDecryptsToTheSignedTextWithOneMarker() throws Exception {
        String file = fullFile();
        int at = file.indexOf("CONDENSAT=") + "CONDENSAT=".length();
        Cipher rc4 = Cipher.getInstance("RC4");
        // Uses the writer's own key; RC4 is symmetric, so decrypt mode undoes the writer's
        // encryption.
        rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(writer.keyHex), "RC4"));
        String clear = new String(rc4.doFinal(HexFormat.of().parseHex(file.substring(at))), StandardCharsets.US_ASCII);
        // The marker is ## around exactly ten digits; the test matches only its shape, not its
        // value.
        Matcher marker = Pattern.compile("##\\d{10}##").matcher(clear);
        assertTrue(marker.find());
        String withoutMarker = clear.substring(0, marker.start()) + clear.substring(marker.end());
        // With the marker removed, the plaintext equals the file up to and including CONDENSAT=,
        // so the ciphertext covers the EMPREINTE line too.
        assertEquals(file.substring(0, at), withoutMarker);
    }
}
