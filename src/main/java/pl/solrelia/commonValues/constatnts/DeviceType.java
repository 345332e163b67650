/*
 * Enum of device kinds, with a lookup that maps a service name string to one of its constants.
 */
package pl.solrelia.commonValues.constatnts;

public enum DeviceType {
    HOME,
    RH,
    TUZ,
    UN,
    ST,
    HLT,
    GAS,
    SLM;

    public static DeviceType getTypeByName(String serviceType) {
        // The match is exact and case-sensitive, so "rh" or an unknown name falls to HOME, and a
        // null argument makes the String switch throw NullPointerException.
        return switch (serviceType) {
            case "RH" -> RH;
            case "TUZ" -> TUZ;
            case "UN" -> UN;
            case "ST" -> ST;
            case "HLT" -> HLT;
            case "GAS" -> GAS;
            case "SLM" -> SLM;
            default -> HOME;
        };
    }
}
