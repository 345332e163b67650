/*
 * Default engine speed and temperature, gravitational acceleration in m/s², and the request code
 * used when asking for camera permission.
 */
package pl.solrelia.mcv;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class MobileData {
    public static int RPM = 2000;
    public static int TEMP = 70;
    public static double G = 9.81; //m/s2

    public static int REQUEST_CAMERA_PERMISSION = 200;
}
