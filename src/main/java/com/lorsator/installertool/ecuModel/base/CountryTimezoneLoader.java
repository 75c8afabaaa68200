package com.lorsator.installertool.ecuModel.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Time zones for the zone pickers, from the platform's zone ids "Area/Zone": one map per zone with "area" (e.g.
 * "Europe") and "timezone" (the rest, e.g. "Berlin"); callers send area + "/" + timezone to the device.
 */
public class CountryTimezoneLoader {

    private static final String[] AREAS = {
            "Africa", "America", "Antarctica", "Asia", "Atlantic", "Australia", "Europe", "Indian", "Pacific"
    };

    public static List<Map<String, String>> loadTimezones() {
        List<Map<String, String>> list = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            int slash = id.indexOf('/');
            // Ids with no area part, such as "UTC", are skipped, and so is an id with a leading
            // slash.
            if (slash <= 0) {
                continue;
            }
            String area = id.substring(0, slash);
            // Only the listed areas are kept, so ids like "Etc/GMT+1" are left out.
            if (!isArea(area)) {
                continue;
            }
            Map<String, String> item = new HashMap<>();
            item.put("area", area);
            // The rest may contain more slashes: "America/Argentina/Salta" gives
            // "Argentina/Salta", and area + "/" + timezone rebuilds the full id.
            item.put("timezone", id.substring(slash + 1));
            list.add(item);
        }
        return list;
    }

    private static boolean isArea(String area) {
        for (String a : AREAS) {
            if (a.equals(area)) {
                return true;
            }
        }
        return false;
    }
}
