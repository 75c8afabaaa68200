/*
 * Checks three static InstallerUtils helpers against fixed inputs. Thousands separators go only
 * into the integer part. Rounding is half-up on the decimal value. A locale code maps to
 * configured Resources, with English for codes the table lacks.
 */
package com.lorsator.installertool.library;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.lorsator.installertool.util.InstallerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * util/InstallerUtils helpers no screen calls: addThousandsSeparators, formatDoubleRounded and
 * createLocalizedResources (with the toLocale table it uses).
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerUtilsTest {

    @Test
    public void thousandsAreSeparatedInTheIntegerPartOnly() {
        // Commas go every three digits from the decimal point leftwards; the fractional part 891
        // is left alone.
        assertEquals("1,234,567.891", InstallerUtils.addThousandsSeparators("1234567.891"));
        assertEquals("123,456", InstallerUtils.addThousandsSeparators("123456"));
        // A string that already holds a comma comes back unchanged.
        assertEquals("12,34", InstallerUtils.addThousandsSeparators("12,34"));
    }

    @Test
    public void roundingIsHalfUpOnTheDecimalValue() {
        // As a double, 1.005 is stored just below 1.005, so getting 1.01 shows the rounding works
        // on the decimal form.
        assertEquals("1.01", InstallerUtils.formatDoubleRounded(1.005, 2));
        assertEquals("2.5", InstallerUtils.formatDoubleRounded(2.5, 1));
        // A null digit count leaves 0.1 as it is.
        assertEquals("0.1", InstallerUtils.formatDoubleRounded(0.1, null));
    }

    @Test
    public void localizedResourcesTakeTheLocaleOfTheCodeAndEnglishOtherwise() {
        Resources brazil = InstallerUtils.createLocalizedResources("pt_BR");
        assertEquals(new Locale("pt", "BR"), brazil.getConfiguration().getLocales().get(0));
        Resources taiwan = InstallerUtils.createLocalizedResources("zh_TW");
        assertEquals(Locale.TRADITIONAL_CHINESE, taiwan.getConfiguration().getLocales().get(0));
        // de_DE is not in the table, so the Resources fall back to English.
        Resources unknown = InstallerUtils.createLocalizedResources("de_DE");
        assertEquals(Locale.ENGLISH, unknown.getConfiguration().getLocales().get(0));
    }
}
