package pl.solrelia.commonTools.crc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The CRC is a 16-bit unsigned one: a byte above 127 and a CRC above 0x7FFF give the same bytes as in C. */
public class SeverynCRCTest {
    @Test
    public void signsAndChecksAsUnsigned16Bit() {
        byte[] frame = {0x02, (byte) 0x80, 0x03, 0, 0};
        SeverynCRC.signCRC(frame);
        assertArrayEquals(new byte[]{0x02, (byte) 0x80, 0x03, (byte) 0xB6, 0x02}, frame);
        assertTrue(SeverynCRC.checkCRC(frame));
    }
}
