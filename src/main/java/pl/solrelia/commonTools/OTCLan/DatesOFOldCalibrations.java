/*
 * Looks up a fixed date and time for each known identifier in a hard-coded table and parses the
 * stored text on each call.
 */
package pl.solrelia.commonTools.OTCLan;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class DatesOFOldCalibrations {
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm");

    /**
     * Values must match FORMATTER's pattern exactly, or LocalDateTime.parse throws
     * DateTimeParseException at lookup time rather than at construction.
     */
    private final Map<String, String> calibrations = new HashMap<>() {{
        put("102/2026", "2026.02.16 12:24");
        put("103/2026", "2026.02.16 12:57");
        put("104/2026", "2026.02.16 13:34");
        put("105/2026", "2026.02.16 13:50");
        put("106/2026", "2026.02.16 14:12");
        put("107/2026", "2026.02.16 14:48");
        put("108/2026", "2026.02.17 07:15");
        put("109/2026", "2026.02.17 09:34");
        put("110/2026", "2026.02.17 08:31");
        put("111/2026", "2026.02.17 10:13");
        put("112/2026", "2026.02.23 15:26");
        put("113/2026", "2026.02.24 10:43");
        put("114/2026", "2026.02.25 08:00");
        put("115/2026", "2026.02.24 09:14");
        put("116/2026", "2026.02.24 11:19");
        put("117/2026", "2026.02.24 10:59");
        put("118/2026", "2026.02.23 17:33");
        put("119/2026", "2026.02.23 17:52");
    }};

    public LocalDateTime getCalibrationTime(String id) {
        String value = calibrations.get(id);
        // Unknown identifiers, and null, which HashMap accepts as a lookup key, return null rather
        // than throwing. Lookup is by exact key string, with no trimming or normalization.
        if(value == null) return null;

        return LocalDateTime.parse(value, FORMATTER);
    }


}
