/*
 * Static helpers for form screens that filter, rename and reshape maps and lists of field data,
 * build share strings, expand position fields and keep a recent-items list. None of them keep
 * state between calls, and each builds and returns a new collection, leaving its inputs unchanged.
 * Two helpers hide or show a label and read a status string. Others return fixed tables: field
 * groups keyed 0 to 3 with localized labels, and default group lists keyed 1 and 2. The public
 * static enabled flag is the only shared mutable value.
 */
package com.lorsator.installertool.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorsator.installertool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormUtils {
    /**
     * Returns false only for null or "1"; "0", "2" and any other string, including unknown codes,
     * return true.
     */
    public static boolean isNotDisabled(String data) {
        if (data == null) {
            return false;
        }

        switch (data) {
            case "0":
                return true;
            case "1":
                return false;
            case "2":
                return true;
        }
        return true;
    }

    /**
     * Option 0 hides the view with GONE and 1 shows it; any other value leaves its visibility
     * unchanged.
     */
    public static void setViewVisibility(TextView tv, int visibilityOption) {
        switch (visibilityOption) {
            case 0:
                tv.setVisibility(View.GONE);
                break;
            case 1:
                tv.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Drops only entries whose value is exactly the empty string; null values and whitespace
     * strings are copied, since "".equals(null) is false.
     */
    public static Map<String,Object> removeEmptyValues(Map<String, Object> data) {
        Map<String,Object> newData = new HashMap<>();
        for (Map.Entry<String,Object> e : data.entrySet()) {
            if (!"".equals(e.getValue())) {
                newData.put(e.getKey(), e.getValue());
            }
        }
        return newData;
    }

    /**
     * Only entries whose value is "1" add segments, and the key share_flag adds two. For example
     * {share_flag:1, x:1, y:0} gives "share_flag&1/share_flag&2/x&1/" (segment order follows map
     * iteration). The result is an empty list when nothing was appended, otherwise a one-element
     * list.
     */
    public static List<String> buildShareParams(Map<String,String> shareFlags) {
        List<String> shareList = new ArrayList<>();
        StringBuilder shareBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : shareFlags.entrySet()) {
            if ("share_flag".equals(entry.getKey())) {
                if ("1".equals(entry.getValue())) {
                    shareBuilder.append("share_flag&1/share_flag&2/");
                }
            } else {
                if ("1".equals(entry.getValue())) {
                    shareBuilder.append(entry.getKey()).append("&").append(entry.getValue()).append("/");
                }
            }
        }
        if (!"".equals(shareBuilder.toString())) {
            shareList.add(shareBuilder.toString());
        }
        return shareList;
    }

    /**
     * Each field is a one-entry map from field key to localized label. Groups 2 and 3 are present
     * but empty, so callers get an empty list rather than null for them.
     */
    public static Map<Integer, List<Map<String, String>>> buildFieldGroups(Context context) {
        Map<Integer, List<Map<String, String>>> defaultFieldsMap = new HashMap<>();

        List<Map<String, String>> fieldList1 = new ArrayList<>();
        fieldList1.add(singleEntryMap("username", context.getResources().getString(R.string.username)));
        fieldList1.add(singleEntryMap("firstname", context.getResources().getString(R.string.first_name)));
        fieldList1.add(singleEntryMap("ecu_dev_id", context.getResources().getString(R.string.ECU_E_ID_No)));
        fieldList1.add(singleEntryMap("inverter_dev_id", context.getResources().getString(R.string.Inverter_E_ID_No)));
        defaultFieldsMap.put(0, fieldList1);

        List<Map<String, String>> fieldList2 = new ArrayList<>();
        fieldList2.add(singleEntryMap("username", context.getResources().getString(R.string.users_title)));
        fieldList2.add(singleEntryMap("company_name", context.getResources().getString(R.string.company_title)));
        defaultFieldsMap.put(1, fieldList2);

        List<Map<String, String>> fieldList3 = new ArrayList<>();
        defaultFieldsMap.put(2, fieldList3);

        List<Map<String, String>> fieldList4 = new ArrayList<>();
        defaultFieldsMap.put(3, fieldList4);

        return defaultFieldsMap;
    }

    private static Map<String, String> singleEntryMap(String key, String value) {
        Map<String, String> tempMap = new HashMap<>();
        tempMap.put(key, value);
        return tempMap;
    }

    /**
     * Each entry's first character is its group and the rest its field id, so entries must be
     * non-empty or substring(1) throws. Group "2" entries are dropped, and "position" expands in
     * place, e.g. "1position" becomes "1country", "1state", "1city".
     */
    public static List<String> expandPositionFields(List<String> rawList) {
        List<String> newList = new ArrayList<>();
        for (String param : rawList) {
            String traceId = param.substring(1);
            String group = param.substring(0, 1);
            if (!"2".equals(group)) {
                if ("position".equals(traceId)) {
                    newList.add(group + "country");
                    newList.add(group + "state");
                    param = group + "city";
                }
                newList.add(param);
            }
        }
        return newList;
    }

    /**
     * Gives 1 → [0] and 2 → [1, 0].
     */
    public static Map<Integer, List<Integer>> buildDefaultGroups() {
        Map<Integer, List<Integer>> defaultGroups = new HashMap<>();
        List<Integer> group1 = new ArrayList<>();
        group1.add(0);
        defaultGroups.put(1, group1);
        List<Integer> group2 = new ArrayList<>();
        group2.add(1);
        group2.add(0);
        defaultGroups.put(2, group2);
        return defaultGroups;
    }

    /**
     * Moves newItem to the end, so the newest is last and appears once. Example: ["a","b"] plus
     * "a" gives ["b","a"]. The oldest entry is dropped when the incoming list had more than 20
     * items, e.g. 21 items without newItem give 22 then 21. A null list returns an empty list
     * without newItem.
     */
    public static List<String> addRecentItem(List<String> currentData, String newItem) {
        List<String> newData = new ArrayList<>();

        if (currentData != null) {
            for(String item: currentData) {
                if (!newItem.equals(item)) {
                    newData.add(item);
                }
            }
            newData.add(newItem);
            if (currentData.size() > 20) {
                newData.remove(0);
            }
        }

        return newData;
    }

    /**
     * Whitespace-only strings are returned unchanged; only null and "" become "--".
     */
    public static String dashIfEmpty(String valueString) {
        if (valueString == null || "".equals(valueString)) {
            return "--";
        }
        return valueString;
    }

    /**
     * Copies only keys present in both maps whose data value is not "", renaming each to key plus
     * its suffix from keyMap. Example: keyMap {city:"_1"} and dataMap {city:"Oslo"} give
     * {city_1:"Oslo"}. Because containsKey is checked, a stored null is copied.
     */
    public static Map<String, Object> mapWithSuffixKeys(Map<String, Object> dataMap, Map<String, String> keyMap) {
        Map<String, Object> formMap = new HashMap<>();
        for (Map.Entry<String, String> e : keyMap.entrySet()) {
            Object value = dataMap.get(e.getKey());
            if (dataMap.containsKey(e.getKey()) && !"".equals(value)) {
                formMap.put(e.getKey() + e.getValue(), value);
            }
        }
        return formMap;
    }

    public static boolean enabled = false;
}
