/*
 * Decides whether a calibration history is acceptable at a given moment. checkCalibration turns
 * (date, success) pairs into a map and applies the date-distance rule. A calendar-year rule sits
 * alongside it. Both rules use moreThan, which counts calendar months and checks the day only when
 * the gap equals the limit.
 */
package pl.solrelia.commonTools.OTCLan;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import pl.project13.core.util.Pair;

public class OTCLanTools {

    public static boolean checkCalibration(List<Pair<LocalDateTime, Boolean>> calibrations, LocalDateTime now) {
        return checkCalibrationUsingDateDistance(getCalibMap(calibrations), now);
    }

    /**
     * A repeated date keeps the flag of its last occurrence in the list, since put overwrites the
     * earlier one.
     */
    static Map<LocalDateTime, Boolean> getCalibMap(List<Pair<LocalDateTime, Boolean>> calibrations) {
        Map<LocalDateTime, Boolean> calibMap = new HashMap<>();
        for (Pair<LocalDateTime, Boolean> c : calibrations) {
            calibMap.put(c.first, c.second);
        }
        return calibMap;
    }

    static boolean checkCalibrationUsingDateDistance(Map<LocalDateTime, Boolean> calibMap, LocalDateTime now) {
        if (calibMap.isEmpty()) {
            return false;
        }
        LocalDateTime latelyCalib = null;
        LocalDateTime mostLatelyCalib = null;
        boolean isOK = false;
        // Ascending order leaves isOK as the newest entry's flag, latelyCalib as the newest
        // success and mostLatelyCalib as the success before it; e.g. now 2024-06-15 with successes
        // 2023-09-10 and 2024-03-01 gives gaps of 9 and 3 months, so both limits hold.
        for (LocalDateTime d : calibMap.keySet().stream().sorted().collect(Collectors.toList())) {
            isOK = calibMap.get(d);
            if (isOK) {
                mostLatelyCalib = latelyCalib;
                latelyCalib = d;
            }
        }
        return isOK && !moreThan(now, latelyCalib, 8) && (mostLatelyCalib == null || !moreThan(now, mostLatelyCalib, 12));
    }

    static boolean checkCalibrationUsingCalendarYears(Map<LocalDateTime, Boolean> calibMap, LocalDateTime now) {
        if (calibMap.isEmpty()) {
            return false;
        }
        List<LocalDateTime> sortedCalibrations = calibMap.keySet().stream().sorted().collect(Collectors.toList());

        int first = sortedCalibrations.get(0).getYear();
        int previosYear = now.getYear() - 1;
        List<LocalDateTime> lastYearCalibrations = new ArrayList<>();
        List<LocalDateTime> currentYearCalibrations = new ArrayList<>();
        LocalDateTime latelyCalib = null;
        boolean isOK = false;

        for (LocalDateTime d : sortedCalibrations) {
            isOK = calibMap.get(d);
            if (isOK) {
                int year = d.getYear();
                if (year == previosYear) {
                    lastYearCalibrations.add(d);
                }
                if (year == now.getYear()) {
                    currentYearCalibrations.add(d);
                }
                latelyCalib = d;
            }
        }
        // With now in 2024, previosYear is 2023, so the first clause holds when the earliest
        // entry, successful or not, is from 2023 or later.
        boolean yearsOK = first > previosYear-1 ||  lastYearCalibrations.size() >= 2 || currentYearCalibrations.size() >= 2;

        return isOK && !moreThan(now, latelyCalib, 8) && yearsOK;
    }

    static boolean moreThan(LocalDateTime now, LocalDateTime latelyCalib, int months) {
        if (latelyCalib == null) {
            return true;
        }
        // E.g. now 2024-09-15 and calibration 2024-01-10 give 8 months with day 10 before 15, so
        // the gap counts as over 8; a calibration on 2024-01-20 does not.
        int monthsDiff = (now.getYear() - latelyCalib.getYear()) * 12 + now.getMonthValue() - latelyCalib.getMonthValue();
        return ( ((monthsDiff > months)) || (monthsDiff == months && (latelyCalib.getDayOfMonth() < now.getDayOfMonth()))
        );
    }
}
