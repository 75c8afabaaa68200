/*
 * Checks one form input against rules chosen by a numeric input type and reports the outcome as a
 * list of objects. Each check returns true on success, or appends false and a localized message to
 * the shared list and returns false. validate runs the checks for its type in order, stopping at
 * the first failure, and appends true when all pass. getFieldTypes maps field keys to these type
 * codes. Range checks also compare a value with a second entry, parsed as integers.
 */
package com.lorsator.installertool.util;

import android.content.Context;

import com.lorsator.installertool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    /**
     * Bounds are inclusive; the message is built from localized text around min and max. A null
     * string throws.
     */
    public static boolean checkLength(String checkString, int min, int max, Context context, List<Object> validation) {
        int currentLength = checkString.length();
        if (currentLength < min || currentLength > max) {
            validation.add(false);
            validation.add(context.getResources().getString(R.string.length_is)+ " " + min + " " + context.getResources().getString(R.string.to) + max);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The test is a case-sensitive substring match, so "Script" passes.
     */
    private static boolean checkNoScript(String inputString, Context context, List<Object> validation) {
        if (inputString.contains("script")) {
            validation.add(false);
            validation.add(context.getResources().getString(R.string.invalid_input_script));
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkEmail(String inputEmail, Context context, List<Object> validation) {
        Matcher m = Pattern.compile("^[0-9a-zA-Z][_.0-9a-zA-Z-]{0,31}@([0-9a-zA-Z][0-9a-zA-Z-]{0,30}\\.){1,4}[a-zA-Z]{2,8}$").matcher(inputEmail);
        if (m.find()) {
            return true;
        } else {
            validation.add(false);
            validation.add(context.getResources().getString(R.string.invalid_input));
            return false;
        }
    }

    /**
     * Only "" and a single space count as empty; two spaces pass.
     */
    private static boolean checkNotEmpty(String inputString, Context context, List<Object> validation) {
        if (inputString == null || "".equals(inputString) || " ".equals(inputString)) {
            validation.add(false);
            validation.add(context.getResources().getString(R.string.notnull));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Needs at least one digit and one ASCII letter, and 6 to 32 characters other than line
     * terminators; "abc123" passes, "abcdef" fails.
     */
    public static boolean checkPasswordStrength(String password, Context context, List<Object> validation) {
        Matcher m = Pattern.compile("^(?=.*\\d)(?=.*[a-zA-Z]).{6,32}$").matcher(password);
        if (m.find()) {
            return true;
        } else {
            validation.add(false);
            validation.add(context.getResources().getString(R.string.invalid_input));
            return false;
        }
    }

    /**
     * Checks length only and reuses the generic invalid-input message.
     */
    private static boolean checkPasswordLength(String password, Context context, List<Object> validation) {
        int currentLength = password.length();
        if (currentLength < 6 || currentLength > 32) {
            validation.add(false);
            validation.add(context.getResources().getString(R.string.invalid_input));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Allows up to 20 characters from the bracketed class, which includes ASCII letters, digits
     * and whitespace; the empty string passes.
     */
    private static boolean checkAlphanumericSpace(String inputString, Context context, List<Object> validation) {
        Matcher m = Pattern.compile("^[0-9a-zA-Z-\\s]{0,20}$").matcher(inputString);
        if (m.find()) {
            return true;
        } else {
            validation.add(false);
            validation.add(context.getResources().getString(R.string.invalid_input));
            return false;
        }
    }

    /**
     * original must be non-null; the confirmation may be null and then fails.
     */
    private static boolean checkMatch(String confirm, String original, Context context, List<Object> validation) {
        if (original.equals(confirm)) {
            return true;
        } else {
            validation.add(false);
            validation.add(context.getResources().getString(R.string.not_match));
            return false;
        }
    }

    /**
     * Up to 20 characters from the class, which includes digits, plus, parentheses and whitespace;
     * an empty string passes.
     */
    public static boolean checkPhone(String inputPhone, Context context, List<Object> validation) {
        Matcher m = Pattern.compile("^[0-9-+()\\s]{0,20}$").matcher(inputPhone);
        if (m.find()) {
            return true;
        } else {
            validation.add(false);
            validation.add(context.getResources().getString(R.string.invalid_input));
            return false;
        }
    }

    // Passes when either bound is blank; otherwise requires small <= big.
    private static boolean checkRange(String smallString, String bigString, Context context, List<Object> validation) {
        // Examples: ("5","10") passes, ("10","5") fails, (" ","3") passes because a bound is
        // blank, and ("a","3") fails because parsing fails.
        boolean ok = false;

        if (smallString == null || "".equals(smallString.trim())) {
            ok = true;
        }

        if (bigString == null || "".equals(bigString.trim())) {
            ok = true;
        }

        if (ok) {
            // pass
        } else if (isRangeInOrder(smallString, bigString)) {
            // pass
        } else {
            validation.add(false);
            validation.add(context.getResources().getString(R.string.invalid_input));
            return false;
        }
        return true;
    }

    /**
     * Both strings must be non-null; non-integers or values outside int range throw
     * NumberFormatException and count as out of order.
     */
    private static boolean isRangeInOrder(String smallString, String bigString) {
        try {
            return Integer.parseInt(smallString.trim()) <= Integer.parseInt(bigString.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Values are validate's input types; first_name and company_name share 1, and password and
     * rePassword both use 7.
     */
    public static Map<String, Integer> getFieldTypes() {
        Map<String, Integer> fieldTypes = new HashMap<>();
        fieldTypes.put("first_name", 1);
        fieldTypes.put("last_name", 2);
        fieldTypes.put("email", 3);
        fieldTypes.put("user_tel", 4);
        fieldTypes.put("remark", 11);
        fieldTypes.put("company_name", 1);
        fieldTypes.put("city", 5);
        fieldTypes.put("user_addr", 6);
        fieldTypes.put("zip_postal_code", 12);
        fieldTypes.put("password", 7);
        fieldTypes.put("rePassword", 7);
        return fieldTypes;
    }

    // Result is [false, message] on failure, ending with true on success.
    public static List<Object> validate(List<String> dataList, Context context, int inputType) {
        // Only the first entry is trimmed here; dataList must be non-empty and its first entry
        // non-null.
        String inputOne = dataList.get(0).trim();
        List<Object> validation = new ArrayList<>();

        switch (inputType) {
            // No emptiness check, so a blank phone passes.
            case 4: // phone
                if (!checkPhone(inputOne, context, validation)) {
                    return validation;
                }
                break;
            case 12: // zip / postal code
                if (!checkLength(inputOne, 0, 20, context, validation) ||
                        !checkAlphanumericSpace(inputOne, context, validation)) {
                    return validation;
                }
                break;
            case 1: // required name
                if (!checkNotEmpty(inputOne, context, validation) ||
                        !checkLength(inputOne, 1, 50, context, validation)) {
                    return validation;
                }
                break;
            case 2: // optional name
                if (!checkLength(inputOne, 0, 50, context, validation)) {
                    return validation;
                }
                break;
            case 11: // remark
                // true is added before the length check, so success yields [true, true] and
                // failure [true, false, message].
                addSuccess(validation);
                if (!checkLength(inputOne, 0, 2048, context, validation)) {
                    return validation;
                }
                break;
            case -1: // length bounds given in the list
                // Bounds come untrimmed from entries 1 and 2; a non-integer throws
                // NumberFormatException out of validate.
                String left = dataList.get(1);
                String right = dataList.get(2);
                if (!checkLength(inputOne, Integer.parseInt(left), Integer.parseInt(right), context, validation)) {
                    return validation;
                }
                break;
            case 5: // city
                if (!checkNotEmpty(inputOne, context, validation) ||
                        !checkLength(inputOne, 1, 32, context, validation) ||
                        !checkNoScript(inputOne, context, validation)) {
                    return validation;
                }
                break;
            case 3: // email
                if (!checkNotEmpty(inputOne, context, validation) ||
                        !checkEmail(inputOne, context, validation)) {
                    return validation;
                }
                break;
            case 6: // address
                if (!checkLength(inputOne, 0, 100, context, validation) ||
                        !checkNoScript(inputOne, context, validation)) {
                    return validation;
                }
                break;
            case 7: // password
                String compare = dataList.get(1).trim();

                if (!checkNotEmpty(inputOne, context, validation) ||
                        !checkPasswordStrength(inputOne, context, validation)) {
                    return validation;
                }
                break;
            case 8: // password confirmation
                // Entry 0 is the new password and entry 1 the confirmation; the confirmation must
                // equal the trimmed password.
                String br = dataList.get(1).trim();

                if (!checkNotEmpty(inputOne, context, validation) ||
                        !checkPasswordStrength(inputOne, context, validation) ||
                        !checkMatch(br, inputOne, context, validation)) {
                    return validation;
                }
                break;
            case 9: // lower bound
                // Entry 0 is the lower bound and entry 1 the upper: ["3","10"] passes, ["12","10"]
                // fails. Each value is at most 5 characters.
                String cleanLeft = dataList.get(1).trim();
                if (!checkLength(inputOne, 0, 5, context, validation) ||
                        !checkRange(inputOne, cleanLeft, context, validation)) {
                    return validation;
                }
                break;
            case 10: // upper bound
                // Arguments are swapped relative to type 9, since entry 0 here is the upper bound.
                String cleanRight = dataList.get(1).trim();
                if (!checkLength(inputOne, 0, 5, context, validation) ||
                        !checkRange(cleanRight, inputOne, context, validation)) {
                    return validation;
                }
                break;
            case 13: // password length
                if (!checkNotEmpty(inputOne, context, validation) ||
                        !checkPasswordLength(inputOne, context, validation)) {
                    return validation;
                }
                break;
            default:
                // An unknown type returns an empty list, with neither true nor false.
                return validation;
        }
        // Checks short-circuit, so a failing input adds exactly one false and message pair.
        addSuccess(validation);
        return validation;
    }

    private static void addSuccess(List<Object> validation) {
        validation.add(true);
    }
}
