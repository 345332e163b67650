/*
 * Parses newline-separated key=value text into CIData records and checks each one:
 * SHA1Tools.encrypt of the text before the fingerprint must equal the EMPREINTE value, the C023
 * class must be absent or in 1 to 4, and a C012 value must be present. processQueue applies
 * processData to every entry of a map and keeps the keys; processData fills the record line by
 * line through readLine, then runs the three checks. The reader holds no state, so one instance
 * can parse any number of texts.
 */
package pl.solrelia.commonTools.OTCLan;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import pl.solrelia.commonTools.Cryptographic.SHA1Tools;

public class CIReader {

    public static final String C_001 = "C001";
    public static final String C_002 = "C002";
    public static final String C_003 = "C003";
    public static final String C_004 = "C004";
    public static final String C_005 = "C005";
    public static final String C_006 = "C006";
    public static final String C_007 = "C007";
    public static final String C_008 = "C008";
    public static final String C_009 = "C009";
    public static final String C_010 = "C010";
    public static final String C_011 = "C011";
    public static final String C_012 = "C012";
    public static final String EMPREINTE = "EMPREINTE";
    public static final String C_023 = "C023";

    public CIReader() {
    }

    public Map<String, CIData> processQueue(Map<String, String> ciQueue) {

        Map<String, CIData> ciDataMap = new HashMap<>();
        // The result is a HashMap, so entries come back in no particular order; each text is
        // parsed independently.
        for (String key : ciQueue.keySet()) {
            String data = ciQueue.get(key);
            ciDataMap.put(key, processData(data));
        }

        return ciDataMap;
    }

    public CIData processData(String data) {
        CIData ciData = new CIData();
        // Accepts both LF and CRLF line endings; a later line with the same key overwrites an
        // earlier one.
        for (String line : data.split("\\r?\\n")) {
            readLine(ciData, line);
        }
        // The same three checks run again for the individual flags, so correct always equals their
        // conjunction.
        ciData.setCorrect(verifyFingerprint(ciData.getFingerprint(), data) && verifyClass(ciData) && verifyC012(ciData));
        ciData.setFingerprintCorrect(verifyFingerprint(ciData.getFingerprint(), data));
        ciData.setClassCorrect(verifyClass(ciData));
        ciData.setC012Correct(verifyC012(ciData));

        return ciData;
    }

    public boolean verifyC012(CIData ciData) {
        return ciData.getTime() != null;
    }


    public boolean verifyClass(CIData ciData) {
        Set<String> categories = Set.of("1", "2", "3", "4");
        if (ciData.getVehicleClassForSpeedControl() != null) {
            return categories.contains(ciData.getVehicleClassForSpeedControl());
        }
        return true;
    }

    /**
     * With (?s) the match after the lookbehind runs to the end of the text, so only the first
     * EMPREINTE= counts: "C001=AB1\nEMPREINTE=f0" is hashed as "C001=AB1\nEMPREINTE=". Without the
     * marker the whole text is hashed, and line endings are part of what is hashed.
     */
    public boolean verifyFingerprint(String sha1String, String data) {
        // the fingerprint covers everything before its own value
        String clearData = data.replaceAll("(?s)(?<=EMPREINTE=).*", "");
        String generatedSha1 = new SHA1Tools().encrypt(clearData);
        // equals(null) is false, so a record that lacks an EMPREINTE line fails this check.
        return generatedSha1.equals(sha1String);
    }

    public void readLine(CIData ciData, String line) {
        String[] split = line.split("=");
        // Only lines with exactly one '=' and a non-empty value pass. split drops trailing empty
        // parts, so "C001=" yields one part and "EMPREINTE=a=b" yields three; both are ignored, as
        // are unknown keys.
        if (split.length == 2) {
            String key = split[0];
            String value = split[1];

            switch (key) {
                case (C_001) -> ciData.setPlate(value);
                case (C_002) -> ciData.setRegistrationDate(value);
                case (C_003) -> ciData.setFuelType(value);
                case (C_004) -> ciData.setPowerSupply(value);
                case (C_005) -> ciData.setCatalyst(value);
                case (C_006) -> ciData.setMake(value);
                case (C_007) -> ciData.setModel(value);
                case (C_008) -> ciData.setType(value);
                case (C_009) -> ciData.setGvrw(value);
                case (C_010) -> ciData.setNumberOfSeats(value);
                case (C_011) -> ciData.setCategory(value);
                case (C_012) -> ciData.setTime(value);
                case (C_023) -> ciData.setVehicleClassForSpeedControl(value);
                case (EMPREINTE) -> ciData.setFingerprint(value);
            }
        }
    }


}
