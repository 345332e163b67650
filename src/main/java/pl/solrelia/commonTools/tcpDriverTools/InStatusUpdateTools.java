/*
 * Copies fields of a received status into an InStatus object. Each flag method reads a string in
 * which every position stands for a separate flag, and only the character '1' sets a flag true.
 * updateSPT parses a hexadecimal string into an int and stores it in one of three slots chosen by
 * index.
 */
package pl.solrelia.commonTools.tcpDriverTools;

import pl.solrelia.commonValues.driverData.InStatus;

public class InStatusUpdateTools {
    public static void updateRho(String rho, InStatus status)
    {
        // Position 0 feeds the _L flag, 1 the _P flag and 2 the _K flag, so "101" sets L and K
        // true and P false. A string shorter than three characters throws
        // StringIndexOutOfBoundsException after the earlier setters have already run.
        status.setRHO_L(rho.charAt(0) == '1');
        status.setRHO_P(rho.charAt(1) == '1');
        status.setRHO_K(rho.charAt(2) == '1');
    }

    public static void updateRhc(String rhc, InStatus status)
    {
        status.setRHC_L(rhc.charAt(0) == '1');
        status.setRHC_P(rhc.charAt(1) == '1');
        status.setRHC_K(rhc.charAt(2) == '1');
    }

    public static void updateRhr(String rhr, InStatus status)
    {
        status.setRHR_L(rhr.charAt(0) == '1');
        status.setRHR_P(rhr.charAt(1) == '1');
        status.setRHR_K(rhr.charAt(2) == '1');
    }

    public static void updateTuz(String tuz, InStatus status)
    {
        status.setTUZ_L(tuz.charAt(0) == '1');
        status.setTUZ_P(tuz.charAt(1) == '1');
        status.setTUZ_K(tuz.charAt(2) == '1');

    }

    public static void updateSlu(String slu, InStatus status)
    {
        // Here the three positions feed SYG, LED and UBR, in that order.
        status.setSYG(slu.charAt(0) == '1');
        status.setLED(slu.charAt(1) == '1');
        status.setUBR(slu.charAt(2) == '1');

    }
    public static void updateUsp(String usp, InStatus status)
    {
        // Only the first character is read, and any further characters are ignored.
        status.setUSP(usp.charAt(0) == '1');
    }

    public static void updateSPT(int arrayId, String sptParameter, InStatus status)
    {
        // Parsing happens before the switch, so a malformed string throws NumberFormatException
        // even when arrayId matches no slot.
        int param = parse4digitToInt(sptParameter);

        // Index 0 goes to SPTL, 1 to SPTP and 2 to SPTX. Any other index leaves status unchanged.
        switch(arrayId)
        {
            case 0:
                status.setSPTL(param);
                break;
            case 1:
                status.setSPTP(param);
                break;
            case 2:
                status.setSPTX(param);
                break;
        }

    }

    private static int parse4digitToInt(String hex)
    {
        // Radix 16 accepts any length, not just four digits: "1A2B" gives 6699. A non-hex string
        // throws NumberFormatException.
        return Integer.parseInt(hex,16);
    }
}
