/*
 * Holds regular expressions for device ids and form fields. detectType classifies a 12-character
 * id by its leading digits, and typeToGroup folds those types into two groups.
 */
package com.lorsator.installertool.ecuModel.util;

import java.util.regex.Pattern;

public class InputPatterns {
    /**
     * All device-id patterns are exactly 12 digits, and their leading digits do not overlap, so at
     * most one matches a given id.
     */
    private static String typeOnePattern = "^[13][0-9]{11}$";
    private static String typeTwoPattern = "^40[345][0-9]{9}$";
    private static String typeFourPattern = "^5[0-9]{11}$";
    private static String typeSixPattern = "^6[0-9]{11}$";
    private static String typeSevenPattern = "^40[6789][0-9]{9}$";
    private static String typeEightPattern = "^8[0-9]{11}$";
    
    /******************************* Input Format *****************************/
    public static String nameInputPattern = "^[a-zA-Z0-9@_.\\s]{1,30}$";
    public static String passwordPattern = "^.{6,75}$";
    public static String textLengthPattern = "^.{1,50}$";
    public static String emailPattern = "^[0-9a-zA-Z][_.0-9a-zA-Z-]{0,31}@([0-9a-zA-Z][0-9a-zA-Z-]{0,30}\\.){1,4}[a-zA-Z]{2,8}$";
    public static String phonePattern = "^[0-9-+()\\s]{3,20}$";
    public static String shortTextPattern = "^.{1,32}$";
    /**
     * Accepts 200 through 999, or exactly 1000.
     */
    public static String portPattern = "^([2-9]\\d\\d|200|1000)$";
    /**
     * Up to 12 integer digits with an optional 1–3 digit fraction: "12.345" matches, but "12." and
     * "12.3456" do not.
     */
    public static String decimalPattern = "^\\d{1,12}(\\.\\d{1,3})?$";

    public static int detectType(String deviceId) {
        // Ids that are not 12 characters give -1. A 12-character id matching no pattern gives 0,
        // for example "402123456789".
        if (deviceId.length() != 12) {
            return -1;
        }

        if (Pattern.matches(typeEightPattern, deviceId)) {
            return 8;
        } else if (Pattern.matches(typeSevenPattern, deviceId)) {
            return 7;
        } else if (Pattern.matches(typeSixPattern, deviceId)) {
            return 6;
        } else if (Pattern.matches(typeFourPattern, deviceId)) {
            return 4;
        } else if (Pattern.matches(typeTwoPattern, deviceId)) {
            return 2;
        } else if (Pattern.matches(typeOnePattern, deviceId)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Types 2, 6 and 7 map to group 2; every other result, including 0 and -1, maps to group 4.
     */
    public static int typeToGroup(String deviceId) {
        int type = detectType(deviceId);
        if (type == 2 || type == 6 || type == 7) {
            return 2;
        } else {
            return 4;
        }
    }

    /**
     * Uses its own regex, not the emailPattern field above; the local variable shadows that
     * field's name.
     */
    public static boolean isValidEmail(String email) {
        Pattern emailPattern = Pattern
                .compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        return emailPattern.matcher(email).matches();
    }

}
