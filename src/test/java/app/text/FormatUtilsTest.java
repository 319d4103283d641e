/*
 * Pins the exact texts of FormatUtils' two size formatters for sample byte counts, including the
 * unit boundary and the fallback cases.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The size texts that the settings screen (cache size) and the video downloads show. */
public class FormatUtilsTest {

    @Test
    public void fileSizeUsesDecimalUnitsAndSwitchesToGigabytesAboveOne() {
        assertEquals("2.5MB", FormatUtils.formatFileSize(2500000L));
        assertEquals("1.5GB", FormatUtils.formatFileSize(1500000000L));
        // Exactly 1,000,000,000 bytes stays in megabytes; only larger counts switch to GB.
        assertEquals("1000.0MB", FormatUtils.formatFileSize(1000000000L));
        assertEquals("0MB", FormatUtils.formatFileSize(0L));
    }

    @Test
    public void byteSizeKeepsTheGivenTextWhenTheInputIsNotAPositiveNumber() {
        assertEquals("1.5KB", FormatUtils.formatByteSize("1500", "-"));
        assertEquals("2.5MB", FormatUtils.formatByteSize("2500000", "-"));
        assertEquals("-", FormatUtils.formatByteSize("abc", "-"));
        // Zero counts as not positive, so the given fallback text comes back.
        assertEquals("-", FormatUtils.formatByteSize("0", "-"));
    }
}
