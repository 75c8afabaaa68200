/*
 * Calls the static InputValidator.validate with a list of text, the application context and a rule
 * code, and compares the list it returns. The list is true on success, or false followed by the
 * message; code 11 puts a true before both.
 */
package com.lorsator.installertool.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lorsator.installertool.util.InputValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * util/InputValidator rules no form reaches: the validate codes of last_name (2), remark (11), list-given bounds (-1)
 * and an unknown code. The forms use 1, 3-10, 12 and 13.
 */
@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {
    /**
     * validate takes a Context, so the Robolectric application is supplied.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a string of n letters "a", to reach exact length limits.
     */
    private static String repeat(int n) {
        return String.join("", Collections.nCopies(n, "a"));
    }

    @Test
    public void optionalNameMayBeBlankButNotLongerThanFifty() {
        // Code 2 accepts text that is only blanks, and 51 letters goes over its 50-letter limit.
        assertEquals(List.of(true), InputValidator.validate(List.of("   "), context, 2));
        assertEquals(List.of(false, "Length must be 0 to50"), InputValidator.validate(List.of(repeat(51)), context, 2));
    }

    @Test
    public void remarkUpTo2048PassesAndLongerAddsTheRefusalAfterTheSuccessMark() {
        // 2048 letters gives two trues; 2049 gives a true, then false and the message.
        assertEquals(List.of(true, true), InputValidator.validate(List.of(repeat(2048)), context, 11));
        assertEquals(List.of(true, false, "Length must be 0 to2048"),
                InputValidator.validate(List.of(repeat(2049)), context, 11));
    }

    @Test
    public void boundsGivenInTheListAreApplied() {
        // With code -1, the list's second and third entries are the minimum and maximum length.
        // "abc" is 3 and fits 1 to 3, while "abcd" is 4 and does not.
        assertEquals(List.of(true), InputValidator.validate(List.of("abc", "1", "3"), context, -1));
        assertEquals(List.of(false, "Length must be 1 to3"), InputValidator.validate(List.of("abcd", "1", "3"), context, -1));
    }

    @Test
    public void unknownCodeGivesAnEmptyResult() {
        // A code with no rule yields an empty list rather than true or false.
        assertEquals(List.of(), InputValidator.validate(List.of("x"), context, 99));
    }
}
