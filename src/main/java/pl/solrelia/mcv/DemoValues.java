/*
 * Fixed sample results for the UNX, TUZ and RH tests, each with an axle number, readings, timing
 * and a completion message. Most values are ready-formatted strings that already include their
 * unit. The RH wheel results and force range are floats instead.
 */
package pl.solrelia.mcv;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class DemoValues {
//UNX
    public static int unxNrOsi = 1;
    public static String unxWynik = "1.2"; // Bez jednostki

    public static String unxKomunikat = "Test completed";

    //TUZ
    public static int tuzNrOsi = 1;
    public static String tuzWynikL = "70 %";
    public static String tuzWynikP = "68 %";
    public static String tuzWynikRoznica = "3 %";
    public static String tuzCzasPomiaru = "8 s";
    public static String tuzNaciskL = "323"; //daN
    public static String tuzNaciskP = "304"; //daN
    public static String tuzKomunikat = "Test completed";

    //RH
    public static int rhNrOsi = 1;

    /**
     * Unlike the TUZ results, these are bare floats with no unit, so any display code must format
     * them itself.
     */
    public static float rhWynikP = 2.84f;
    public static float rhWynikL = 3.21f;
    public static String rhRoznica = "12"; //daN
    /**
     * Has the same value as Constants.RANGE_RH_FORCE_LITE_VEHICLE, but it is a separate field, so
     * changing one does not change the other.
     */
    public static float rhZakresSil = 6f; //kN
    public static String rhDzwigniaHamulca = "14"; //cm

    public static String rhCzasPomiaru = "9 s";
    public static String rhNaciskOsi = "627"; //daN
    public static String rhKomunikat = "Test completed";

}
