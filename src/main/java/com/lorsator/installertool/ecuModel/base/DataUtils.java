/*
 * Static helpers for fixed-width strings, number formatting, asset reading, JSON parsing into
 * arrays and maps, and in-place list sorting. JSON work uses fastjson: parseMapList and
 * parseObjectMapList stream a top-level array of flat objects into one map per object, which the
 * sort helpers and groupByKey then reorder or collapse by a key. Failures are mostly caught and
 * logged, so callers get "0", "", an empty or partly filled result, or a caller-chosen fallback
 * instead of an exception. Only the comparators let parse errors escape.
 */
package com.lorsator.installertool.ecuModel.base;

import android.content.res.AssetManager;
import android.util.Log;

import com.lorsator.installertool.BaseApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DataUtils {
    /**
     * @param type true on the left; false on the right
     * @param str  String
     * @param len  size of filling
     * @return String
     */
    public static String padString(boolean type, String str, int len) {
        // Loops until the string reaches len, so a string already that long comes back unchanged.
        // Left padding prepends '0' characters, while right padding appends NUL characters; e.g.
        // "7" with len 3 gives "007" on the left and "7\0\0" on the right.
        while (str.length() < len) {
            StringBuffer sb = new StringBuffer();
            if (type)
                sb.append("0");
            else {
                sb.append(str);
                str = "\0";
            }
            str = sb.append(str).toString();
        }
        return str;
    }

    /**
     * Copies bytes from startIndex until a zero byte or len bytes, whichever comes first, and
     * decodes them with the platform default charset. An index past the array end is caught and
     * yields ""; e.g. {65,66,0,67} from 0 with len 4 gives "AB".
     */
    public static String readCString(byte bArr[], int startIndex, int len) {
        //buffer for the copied bytes
        byte[] str = new byte[len + 1];
        int j = startIndex, k = 0, l = 0;
        for (int i = 0; i < str.length && j < startIndex + len; i++) {
            try {
                if (bArr[j] == 0)
                    break;
                else {
                    str[k] = bArr[j];
                    k++;
                    j++;
                    l++;
                }
            } catch (Exception ex) {
                com.orhanobut.logger.Logger.e(ex, "Resolve");
                return "";
            }
        }
        return new String(str, 0, l);
    }

    /**
     * double value of formatting
     *
     * @param value doubleNum
     * @return String value after formatting
     */
    public static String formatDouble(double value) {
        // Goes through the decimal string form so output matches what was printed, not the binary
        // value. Trailing zeros are stripped and printed without exponent: 12.50 gives "12.5",
        // 100.0 gives "100". NaN or infinity cannot become a BigDecimal, so "0" is returned.
        String str = "0";
        try {
            if (value == 0) {
                value = 0;
            }
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(value));
            BigDecimal bigDecimalColor = bigDecimal.stripTrailingZeros();
            str = bigDecimalColor.toPlainString();
        } catch (Exception ex) {
            Log.e("Resolve", ex.toString());
            return str;
        }
        return str;
    }

    /**
     * value of formatting
     *
     * @param value doublevalue after formatting
     */
    public static String formatNumber(Object value) {
        String str = "0";
        try {
            // Null, the text "null" and the empty string are checked before parseDouble, so they
            // become 0 instead of throwing. Any other non-numeric text throws there and falls to
            // the catch, which returns "0".
            if (value == null || "null".equalsIgnoreCase(String.valueOf(value)) || String.valueOf(value).isEmpty() || (Double.parseDouble(String.valueOf(value))) == 0) {
                value = 0;
            }
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(value));
            BigDecimal bigDecimalColor = bigDecimal.stripTrailingZeros();
            str = bigDecimalColor.toPlainString();
        } catch (Exception ex) {
            Log.e("Resolve", ex.toString());
            return str;
        }
        return str;
    }

    /**
     * value of formatting,with exception returning custom contents
     *
     * @param value doublevalue
     * @param error error returning
     * @return String value after formatting
     */
    public static String formatOrDefault(Object value, String error) {
        try {
            String objStr = String.valueOf(value);
            // Any value that parses to zero is rewritten as "0", so forms such as "-0.0" print as
            // "0". Text that Double accepts but BigDecimal rejects, and any non-numeric or null
            // value, returns the caller's fallback.
            if ((Double.parseDouble(objStr)) == 0) {
                objStr = "0";
            }
            BigDecimal bigDecimal = new BigDecimal(objStr);
            BigDecimal bigDecimalColor = bigDecimal.stripTrailingZeros();
            return bigDecimalColor.toPlainString();
        } catch (Exception ex) {
            Log.e("Resolve", ex.toString());
            return error;
        }
    }

    /**
     * read the json
     *
     * @param fileName jsonfilename
     * @return json
     */
    public static String readAssetText(String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            // convert the json to string
            //return the resource manager of application to convert the resource into string
            AssetManager assets = BaseApplication.getInstance().getApplicationContext().getAssets();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assets.open(fileName), StandardCharsets.UTF_8));
            String text;
            while ((text = bufferedReader.readLine()) != null) {
                // Lines are joined with no separator, so the line breaks are lost; readAssetLines
                // keeps them. A missing asset or read error gives "".
                sb.append(text);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            com.orhanobut.logger.Logger.e(ex, "Resolve");
            return "";
        }
        return sb.toString();
    }

    /**
     * obtain the one value of Json
     *
     * @param fileName jsonfilename
     * @param key      jsonkey
     * @return json
     */
    public static String getJsonValue(String fileName, String key) {
        // Expects the asset to hold a top-level array of flat objects and scans every entry of
        // every object. The last match for key wins when it occurs more than once. "" is returned
        // when nothing matches or the file cannot be read.
        StringBuilder stringBuilder = new StringBuilder();
        String value = "";
        try {
            AssetManager assets = BaseApplication.getInstance().getApplicationContext().getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader
                    (assets.open(fileName), StandardCharsets.UTF_8));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            String str = stringBuilder.toString();
            try {
                com.alibaba.fastjson.JSONReader reader = new com.alibaba.fastjson.JSONReader(new java.io.StringReader(str));
                reader.startArray();
                List<String> name = new ArrayList<>();
                while (reader.hasNext()) {
                    reader.startObject();
                    while (reader.hasNext()) {
                        String stringName = reader.readString();
                        Object nObject = reader.readObject();
                        // A JSON null here makes toString throw, which ends the scan through the
                        // inner catch and returns whatever was matched before it.
                        String valueTemp = nObject.toString();
                        if (key.equals(stringName)) {
                            value = valueTemp;
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
            } catch (Exception ex) {
                ex.printStackTrace();
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.orhanobut.logger.Logger.e(e, "Resolve");
        }
        return value;
    }

    /**
     * @param str the string of the List Json
     * @return String
     */
    public static String sumToFixed(String str, int num) {
        // Sums the non-null entries of a JSON string array and formats the total to num decimals
        // with a US locale, so the separator is always a dot.
        double sum = 0;
        try {
            // If parsing fails or an entry is not numeric, the entries added before the failure
            // still form the sum.
            List<String> stringList = com.alibaba.fastjson.JSON.parseArray(str, String.class);
            String[] resultArray = new String[stringList.size()];
            for (int i = 0; i < stringList.size(); i++) {
                if (stringList.get(i) != null) {
                    sum += Double.parseDouble(stringList.get(i));
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        // Example: ["1.234","2"] with num 2 gives "3.23".
        str = String.format(Locale.US, "%." + String.valueOf(num) + "f", sum);
        sum = Double.parseDouble(str);
        // A total that rounds to zero, such as "0.00", is returned as "0".
        if (sum == 0) {
            str = "0";
        }
        return str;

    }

    /**
     * @param str the string of the List Json
     * @return String[]
     */
    public static String[] parseStringArray(String str) {
        // Starts empty so that a parse failure returns a zero-length array.
        String[] resultArray = new String[0];
        try {
            com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSON.parseArray(str);
            resultArray = new String[array.size()];
            for (int i = 0; i < array.size(); i++) {
                // Each element is stringified. A null element throws, leaving it and every later
                // slot null in the returned array.
                resultArray[i] = array.get(i).toString();
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return resultArray;
    }

    /**
     * @param key the key of json
     * @return String[]
     */
    public static String[] parseArrayField(String str, String key) {
        // Reads the array under key from a JSON object and stringifies each element. If the
        // object, the key or its array is missing, the exception is logged and the caller receives
        // this 32-slot array of nulls.
        String[] result = new String[32];
        try {
            com.alibaba.fastjson.JSONArray stringArrays = com.alibaba.fastjson.JSON.parseObject(str).getJSONArray(key);
            result = new String[stringArrays.size()];
            for (int i = 0; i < stringArrays.size(); i++) {
                result[i] = stringArrays.get(i).toString();
            }
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e, "Resolve");
        }
        return result;
    }

    /**
     * @param str          the string of the List Json
     * @param defaultValue the default value when resolving the json
     * @return String
     */
    public static String[] parseStringListOrDefault(String str, String defaultValue) {
        // Like parseStringArray but keeps the 32-slot null array when the input cannot be parsed
        // as a string list.
        String[] result = new String[32];
        try {
            List<String> list = com.alibaba.fastjson.JSON.parseArray(str, String.class);
            result = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // JSON null entries are replaced by defaultValue, so for ["a",null] with "-" the
                // result is ["a","-"].
                if (list.get(i) == null) {
                    result[i] = defaultValue;
                } else {
                    result[i] = list.get(i);
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return result;
    }


    /**
     * @param str the string of the Json List
     * @return List<Map < String, String>>
     */
    public static List<Map<String, String>> parseMapList(String str) {
        // Null input gives an empty list; on a parse error, the maps finished before the error are
        // returned.
        List<Map<String, String>> mapList = new ArrayList<>();
        if (str == null) {
            return mapList;
        }
        // Only a leading newline triggers the removal, and then every newline in the string is
        // dropped.
        if (str.startsWith("\n")) {
            str = str.replace("\n", "");
        }
        // A single object such as {"a":1} is wrapped as [{"a":1}] so the array reader can handle
        // it. Input that starts or ends with a bracket is left as is.
        if (!str.startsWith("[") && !str.endsWith("]")) {
            str = "[" + str + "]";
        }
        try {
            com.alibaba.fastjson.JSONReader reader = new com.alibaba.fastjson.JSONReader(new java.io.StringReader(str));
            reader.startArray();
            while (reader.hasNext()) {
                reader.startObject();
                // HashMap does not keep the JSON key order, and a repeated key keeps its last
                // value.
                Map<String, String> map = new HashMap<>();
                while (reader.hasNext()) {
                    String stringName = reader.readString();
                    Object resultObject = reader.readObject();
                    String valueTemp = "";
                    // JSON nulls are stored as "" and every other value as its toString text, so
                    // nested objects become JSON text.
                    if (resultObject != null) {
                        valueTemp = resultObject.toString();
                    }
                    map.put(stringName, valueTemp);
                }
                // Added only after the whole object was read, so an object cut short by an error
                // is not included.
                mapList.add(map);
                reader.endObject();
            }
            reader.endArray();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return mapList;
    }

    /**
     * @param str the string of the Json List
     * @return List<Map < String, Object>>
     */
    public static List<Map<String, Object>> parseObjectMapList(String str) {
        // Same parsing as parseMapList, but values keep their parsed types (numbers, strings,
        // nested JSON).
        List<Map<String, Object>> mapList = new ArrayList<>();
        if (str == null) {
            return mapList;
        }
        if (str.startsWith("\n")) {
            str = str.replace("\n", "");
        }
        boolean type = str.startsWith("[");
        boolean type1 = str.endsWith("]");
        if (!type && !type1) {
            str = "[" + str + "]";
        }
        try {
            com.alibaba.fastjson.JSONReader reader = new com.alibaba.fastjson.JSONReader(new java.io.StringReader(str));
            reader.startArray();
            while (reader.hasNext()) {
                reader.startObject();
                Map<String, Object> map = new HashMap<>();
                while (reader.hasNext()) {
                    String stringName = reader.readString();
                    Object resultObject = reader.readObject();
                    // JSON nulls are stored as the string "0", not as a number.
                    if (resultObject == null) {
                        resultObject = "0";
                    }
                    map.put(stringName, resultObject);
                }
                mapList.add(map);
                reader.endObject();
            }
            reader.endArray();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return mapList;
    }

    /**
     * (long)sorting
     */
    public static void sortByLongAsc(List<Map<String, Object>> listMap, final String key) {
        // Sorts in place by the key's value read as a long via its string form. A missing key
        // ("null") or a decimal such as "1.5" throws NumberFormatException out of the sort.
        // Collections.sort is stable, so equal values keep their order.
        Collections.sort(listMap, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                return Long.valueOf(String.valueOf(o1.get(key)))
                        .compareTo(Long.valueOf(String.valueOf(o2.get(key))));
            }
        });
    }

    /**
     * Same parsing as sortByLongAsc, but comparing the second map to the first gives largest
     * first.
     */
    public static void sortByLongDesc(List<Map<String, Object>> listMap, final String key) {
        Collections.sort(listMap, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                Long keyX = Long.valueOf(String.valueOf(o1.get(key)));
                Long keyY = Long.valueOf(String.valueOf(o2.get(key)));
                return keyY.compareTo(keyX);
            }
        });
    }

    /**
     * (long)sorting
     */
    public static void sortStringMapsNumeric(List<Map<String, String>> listMap, final String key) {
        Collections.sort(listMap, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                // A missing key gives a null string, which Long.valueOf rejects with
                // NumberFormatException.
                return Long.valueOf(o1.get(key)).compareTo(Long.valueOf(o2.get(key)));
            }
        });
    }

    /**
     * (String)sorting
     */
    public static void sortStringMapsText(List<Map<String, String>> listMap, final String key) {
        Collections.sort(listMap, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                // Compares the text character by character, so "10" sorts before "9"; a missing
                // key throws NullPointerException.
                return o1.get(key).compareTo(o2.get(key));
            }
        });
    }

    /**
     * sort strings in natural order
     */
    public static void sortStrings(List<String> listStr) {
        // Natural String order, by UTF-16 code unit; a null element throws NullPointerException.
        Collections.sort(listStr, new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                return x.compareTo(y);
            }
        });
    }

    /**
     * Same as readAssetText except that each line, including the last, is followed by "\n".
     */
    public static String readAssetLines(String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            // convert the json to string
            //return the resource manager of application to convert the resource into string
            AssetManager assets = BaseApplication.getInstance().getApplicationContext().getAssets();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assets.open(fileName), StandardCharsets.UTF_8));
            String text;
            while ((text = bufferedReader.readLine()) != null) {
                sb.append(text).append("\n");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            com.orhanobut.logger.Logger.e(ex, "Resolve");
            return "";
        }
        return sb.toString();
    }

    /**
     * keeps the last map for each value of groupKey, in first-seen order
     *
     * @param list     list
     * @param groupKey grouping key
     * @return List<Map < String, String>>
     */
    public static List<Map<String, String>> groupByKey(List<Map<String, String>> list, String groupKey) {
        // Example: with groupKey "t", [{t:a,n:1},{t:b,n:2},{t:a,n:3}] gives [{t:a,n:3},{t:b,n:2}].
        List<Map<String, String>> result = new ArrayList<>();
        // LinkedHashMap keeps a key's first position when later puts replace its value, which
        // gives first-seen order with last-seen content.
        Map<String, Map<String, String>> groupedMap = new LinkedHashMap<>();
        List<String> typeList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> tmpMap = list.get(i);
            groupedMap.put(tmpMap.get(groupKey), tmpMap);
        }
        Set<String> attrTypeSet = groupedMap.keySet();
        for (String key : attrTypeSet) {
            Map<String, String> tmpMap = groupedMap.get(key);
            // Writes the group value back into the kept map, so the caller's input maps are
            // changed. Maps lacking groupKey share the null group.
            tmpMap.put(groupKey, key);
            result.add(tmpMap);
        }
        return result;
    }
}
