/*
 * The ASCII control characters STX, ETB and ETX, plus two HLT markers, held as char constants.
 * Each also has a one-character String copy for concatenating or searching frames.
 */
package pl.solrelia.commonValues.constatnts;

public class TcpConstants {
    public static final char STX = 2;
    public static final char ETB = 23;
    public static final char ETX = 3;

    public static final char HLT_BEGIN = 1;
    /**
     * Char 255 is U+00FF: encoding it as ISO-8859-1 gives the single byte 0xFF, while UTF-8
     * produces two bytes.
     */
    public static final char HLT_END = (char)255;

    public static final String STX_STRING = String.valueOf(STX);
    public static final String ETB_STRING = String.valueOf(ETB);
    public static final String ETX_STRING = String.valueOf(ETX);

    public static final String HLT_BEGIN_STRING = String.valueOf(HLT_BEGIN);
    public static final String HLT_END_STRING = String.valueOf(HLT_END);

    public static final String TEST_SEND_STRING = "";
    public static final String INIT_FRAME = "";
}
