/*
 * Serialises an OutStatus into the text frame sent over TCP and into a readable multi-line form
 * for logs. It also applies incoming named values back onto an OutStatus. toSentTcp and toPrint
 * build the same six sections through the package-private section methods, so a field added to a
 * section appears in both outputs. Every field is written as NAME=value followed by an ETB
 * character, except the final B field.
 */
package pl.solrelia.commonTools.tcpDriverTools;

import pl.solrelia.commonTools.tcpClients.TcpTools;
import pl.solrelia.commonValues.driverData.OutStatus;
import pl.solrelia.commonValues.driverData.SPair;

public class OutStatusTools {
    public static String toSentTcp(OutStatus outStatus) {
        String a1_8 = a1_8ToSend(outStatus);
        String rest = aRest(outStatus);
        String countWeightPart = ncw(outStatus);
        String boolPart = boolPart(outStatus);
        String hzPart = hz(outStatus);
        String st20 = st(outStatus);

        // The sections are joined in a fixed order between STX and ETX. B has no trailing ETB, so
        // the frame ends with B=value and then ETX. Reordering these calls changes the field order
        // on the wire.
        return ((char) 02 + a1_8 + rest + countWeightPart + boolPart
                + hzPart + st20 + (char) 03);
    }

    public static String toPrint(OutStatus outStatus) {
        String a1_8 = a1_8ToSend(outStatus);
        String rest = aRest(outStatus);
        String countWeightPart = ncw(outStatus);
        String boolPart = boolPart(outStatus);
        String hzPart = hz(outStatus);
        String st20 = st(outStatus);


        // Unlike the sent frame, this form has no STX or ETX markers. Each section stands on its
        // own line, with ETB shown as [ETB] and commas turned into dots.
        return TcpTools.makeCommandReadable(a1_8) + "\n" +
                TcpTools.makeCommandReadable(rest) + "\n" +
                TcpTools.makeCommandReadable(countWeightPart) + "\n" +
                TcpTools.makeCommandReadable(boolPart) + "\n" +
                TcpTools.makeCommandReadable(hzPart) + "\n" +
                TcpTools.makeCommandReadable(st20) + "\n";

    }

    static String a1_8ToSend(OutStatus outStatus) {
        // String.format uses the JVM default locale, so the decimal separator can be a comma. A0
        // and A1 keep one decimal, so 12.34 becomes 12.3. A2 to A8 use %.0f, which rounds half up,
        // so 12.5 becomes 13.
        return "A0=" + String.format("%.1f", outStatus.getA0()) + (char) 0x17 +
                "A1=" + String.format("%.1f", outStatus.getA1()) + (char) 0x17 +
                "A2=" + String.format("%.0f", outStatus.getA2()) + (char) 0x17 +
                "A3=" + String.format("%.0f", outStatus.getA3()) + (char) 0x17 +
                "A4=" + String.format("%.0f", outStatus.getA4()) + (char) 0x17 +
                "A5=" + String.format("%.0f", outStatus.getA5()) + (char) 0x17 +
                "A6=" + String.format("%.0f", outStatus.getA6()) + (char) 0x17 +
                "A7=" + String.format("%.0f", outStatus.getA7()) + (char) 0x17 +
                "A8=" + String.format("%.0f", outStatus.getA8()) + (char) 0x17;
    }

    static String aRest(OutStatus outStatus) {
        // The i and a variants of A2 to A5 are whole numbers with their own ETB terminators. They
        // follow directly after the terminator of A8.
        return "A2i=" + String.format("%.0f", outStatus.getA2i()) + (char) 0x17 +
                "A3i=" + String.format("%.0f", outStatus.getA3i()) + (char) 0x17 +
                "A4i=" + String.format("%.0f", outStatus.getA4i()) + (char) 0x17 +
                "A5i=" + String.format("%.0f", outStatus.getA5i()) + (char) 0x17 +
                "A2a=" + String.format("%.0f", outStatus.getA2a()) + (char) 0x17 +
                "A3a=" + String.format("%.0f", outStatus.getA3a()) + (char) 0x17 +
                "A4a=" + String.format("%.0f", outStatus.getA4a()) + (char) 0x17 +
                "A5a=" + String.format("%.0f", outStatus.getA5a()) + (char) 0x17;
    }

    static String ncw(OutStatus outStatus) {
        return "N=" + String.format("%.0f", outStatus.getN()) + (char) 0x17 +
                "C=" + String.format("%.0f", outStatus.getC()) + (char) 0x17 +
                "W=" + String.format("%.0f", outStatus.getW()) + (char) 0x17 ;
    }


    static String boolPart(OutStatus outStatus) {
        // Booleans are sent as the digits 1 and 0 rather than as words.
        return "NL=" + ((outStatus.isNL()) ? "1" : "0") + (char) 0x17 +
                "NP=" + ((outStatus.isNP()) ? "1" : "0") + (char) 0x17 +
                "OL=" + ((outStatus.isOL()) ? "1" : "0") + (char) 0x17 +
                "OP=" + ((outStatus.isOP()) ? "1" : "0") + (char) 0x17 +
                "PL=" + ((outStatus.isPL()) ? "1" : "0") + (char) 0x17 +
                "PP=" + ((outStatus.isPP()) ? "1" : "0") + (char) 0x17;
    }

    static String hz(OutStatus outStatus) {
        return "HZL=" + String.format("%.0f", outStatus.getHzL()) + (char) 0x17 +
                "HZP=" + String.format("%.0f", outStatus.getHzP()) + (char) 0x17;
    }

    static String st(OutStatus outStatus) {
        // ST20L_kmh keeps two decimals. B is the last field of the frame, so it carries no ETB of
        // its own, and toSentTcp appends ETX after it.
        return "ST20_status=" + String.format("%.0f", outStatus.getST20_status()) + (char) 0x17 +
                "ST20L_kmh=" + String.format("%.2f", outStatus.getST20_kmh()) + (char) 0x17 +
                "ST20_DOWN=" + ((outStatus.isST20_DOWN() ? "1" : "0") + (char) 0x17) +
                "T=" + tValueInFrame(outStatus) + (char) 0x17 +
                "B=" + String.format("%.0f", outStatus.getBattery());
    }

    private static String tValueInFrame(OutStatus outStatus) {
        // Packs two flags into one digit: emergency stop adds 1 and T adds 2. That gives 0 for
        // neither, 1 for stop only, 2 for T only and 3 for both.
        if (outStatus.isEmergencyStop()) {
            return outStatus.isT() ? "3" : "1";
        } else {
            return outStatus.isT() ? "2" : "0";
        }
    }


    public static void update(OutStatus outStatus, SPair sPair) {
        double v = sPair.getV();
        // Only the names RHL and RHR are handled, writing the value to A6 and A7 respectively. Any
        // other name leaves outStatus unchanged.
        switch (sPair.getName()) {
            case "RHL":
                outStatus.setA6(v);
                break;

            case "RHR":
                outStatus.setA7(v);
                break;
        }
    }


}
