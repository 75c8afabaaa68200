package com.lorsator.installertool.library;

import static org.junit.Assert.assertEquals;

import com.lorsator.installertool.util.SignatureUtil;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** util/SignatureUtil request signing: no request uses it. */
public class SignatureUtilTest {

    @Test
    public void paramsJoinSortedCapitalsFirstAndPrefixesBeforeLongerKeys() {
        // LinkedHashMap keeps the unsorted insertion order, so any order in the result can only
        // come from the sort.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("B", "3");
        params.put("ab", "4");
        // Expected order B, a, ab, b: uppercase sorts before lowercase by character code, and a
        // key comes before a longer key it prefixes.
        assertEquals("B3a1ab4b2", SignatureUtil.buildSortedParams(params));
    }

    @Test
    public void signatureIsTheUppercaseHmacSha1OfTheUrlEncodedText() {
        // HMAC-SHA1 with the built-in key over "a1b%202" (a space is sent as %20, not +)
        assertEquals("299B6D53CFD95F9E1E100A7A24AF6EAB9D942A6E", SignatureUtil.signString("a1b 2"));
    }
}
