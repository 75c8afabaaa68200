/*
 * Checks FormUtils.mapWithSuffixKeys. It copies each data key that also has a suffix to key plus
 * suffix, drops empty strings, keeps a null value, and skips keys found on only one side.
 */
package com.lorsator.installertool.library;

import static org.junit.Assert.assertEquals;

import com.lorsator.installertool.util.FormUtils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** util/FormUtils.mapWithSuffixKeys: the other helpers are called by the lists; this one by nothing. */
public class FormUtilsTest {

    @Test
    public void presentNonEmptyValuesAreCopiedUnderKeyPlusSuffix() {
        Map<String, Object> data = new HashMap<>();
        data.put("city", "Lyon");
        data.put("zip", "");
        data.put("state", null);
        data.put("other", "kept out");
        Map<String, String> suffixes = new HashMap<>();
        suffixes.put("city", "_1");
        suffixes.put("zip", "_1");
        suffixes.put("state", "_2");
        suffixes.put("country", "_3");

        // zip is left out for its empty string, other has no suffix, and country has no data.
        // state keeps its null value under state_2.
        Map<String, Object> expected = new HashMap<>();
        expected.put("city_1", "Lyon");
        expected.put("state_2", null);
        assertEquals(expected, FormUtils.mapWithSuffixKeys(data, suffixes));
    }
}
