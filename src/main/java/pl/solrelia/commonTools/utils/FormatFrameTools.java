/*
 * Turns frame text into readable forms: a paired-column layout for ETX/ETB-delimited TCP frames,
 * and a spaced hex dump of bytes.
 */
package pl.solrelia.commonTools.utils;

import java.nio.charset.StandardCharsets;

import pl.solrelia.commonValues.constatnts.TcpConstants;

public class FormatFrameTools {

    public static String formatStringMDTcpFrame(String source) {
        StringBuilder resp = new StringBuilder();
        // Byte 0x02 becomes a space, and only the text before the first ETX_STRING separator is
        // kept.
        String columns[] = source.replace((char)0x02, ' ').split(TcpConstants.ETX_STRING);
        columns = columns[0].split(TcpConstants.ETB_STRING);
        boolean depend = true;
        for (String column : columns) {
            resp.append(column);
            // Separators alternate between three spaces and a newline, so fields print in pairs:
            // columns A, B, C, D give the lines "A   B" and "C   D".
            resp.append(depend ? "   ": "\n");
            depend = !depend;
        }
        return resp.toString();
    }


    public static String formatStringToHex(String data){
        // Encodes the text as UTF-8 and dumps 16 bytes per line.
        return formatBytesToHex(16,data.getBytes(StandardCharsets.UTF_8));
    }

    public static String formatBytesToHex(int bytePerLine, byte[] data) {

        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (byte b : data) {
            // Each byte prints as two uppercase hex digits plus a space, so byte -1 gives "FF ".
            sb.append(String.format("%02X ", b));
            // Every bytePerLine-th byte ends a line, and the other bytes get an extra space.
            if (i < bytePerLine - 1) {
                sb.append(" ");
                i++;
            } else {
                sb.append("\n");
                i = 0;
            }
        }
        return sb.toString();
    }
}
