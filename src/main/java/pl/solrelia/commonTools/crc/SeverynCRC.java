/*
 * Computes a 16-bit checksum over a byte buffer and stores or checks it in the buffer's last two
 * bytes, high byte first. Both signCRC and checkCRC run ModRTU_CRC over every byte except those
 * two, and a buffer shorter than two bytes is only logged.
 */
package pl.solrelia.commonTools.crc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeverynCRC {

    private static final Logger log = LoggerFactory.getLogger(SeverynCRC.class);

    /**
     * Obliczanie CRC
     */
    public static short ModRTU_CRC(byte[] buf, int len)
    {
        short crc = (short) 0xFFFF;
        for (int pos = 0; pos < len; pos++)
        {
            crc ^= (buf[pos] & 0xFF);
            for (int i = 8; i != 0; i--) {
                if ((crc & 0x0001) != 0) {
                    // Masking with 0xFFFF before the shift makes it a logical shift. Without the
                    // mask, the sign-extended short would shift 1 bits into the top, so the
                    // register would differ.
                    crc = (short) ((crc & 0xFFFF) >> 1);
                    crc ^= 0xC003;
                }
                else crc = (short) ((crc & 0xFFFF) >> 1);
            }
        }
        return crc;
    }

    /**
     * Podpisywanie CRC (dwa ostatnie bajty bufora)
     * @param buf
     */
    public static void signCRC(byte[] buf) {
        int len = buf.length-2;
        if(len<0) log.error("Buffer too short");
        else {
            short CRC = ModRTU_CRC(buf, len);
            buf[len] = (byte) ((CRC >> 8) & 0x00ff);
            // CRC % 256 keeps the same low eight bits as CRC even when the short is negative, so
            // after the mask this is the low byte, for example 0xFF for -1.
            buf[++len] = (byte) ((CRC % 256) & 0x00ff);
        }
    }

    /**
     * Sprawdzanie spójności CRC
     * @param buf
     */
    public static boolean checkCRC (byte[] buf) {
        int len = buf.length-2;
        if(len<0) {
            log.error("Buffer too short");
            return false;
        }
        else {
            short CRC = ModRTU_CRC(buf, len);
            return buf[len] == (byte) ((CRC >> 8) & 0x00ff) && buf[len + 1] == (byte) ((CRC % 256) & 0x00ff);
        }
    }
}
