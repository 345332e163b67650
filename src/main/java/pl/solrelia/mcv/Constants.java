/*
 * Shared values: the control characters 2, 3 and 23 (STX, ETX, ETB) with their string forms, a TCP
 * port, ARGB colour integers, millisecond durations and force ranges.
 */
package pl.solrelia.mcv;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class Constants {

    public static char STX = 2;
    public static char ETX = 3;
    public static char ETB = 23;
    /**
     * The string forms are computed once, when the class is initialised, so assigning a new value
     * to STX later does not change STX_S.
     */
    public static String STX_S = String.valueOf(STX);
    public static String ETX_S = String.valueOf(ETX);
    public static String ETB_S = String.valueOf(ETB);
    public static int TCP_HLT_PORT = 33113;

    public static int ORANGE = 0xFFFF8800;
    public static int WHITE = 0xFFFFFFFF;
    public static int GREEN = 0xFF00FF00;
    public static int RED = 0xFFFF0000;
    public static int YELLOW = 0xFFFFFF00;
    
    public static long SECOND = 1000;
    /**
     * Equals 60 000 ms; SECOND is also in milliseconds.
     */
    public static long MINUTE = 1000*60;

    public static float RANGE_RH_FORCE_LITE_VEHICLE = 6f;
    public static float RANGE_RH_FORCE_HGV_VEHICLE = 30f;
}
