/*
 * Checks StringUtils' date, text and number helpers, then stores three user values through a
 * Robolectric application context and reads them back.
 */
package com.example.weight.utils;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
    @Test
    public void weekdayAndTheOtherRules() {
        assertEquals("周三", StringUtils.getWeek("2026-12-16"));
        // A time after the date is accepted; the weekday comes from the date alone.
        assertEquals("周日", StringUtils.getWeek("2026-12-20 10:30:00"));
        // The trimmed lower-case word null counts as empty, but its capitalized form does not.
        assertTrue(StringUtils.isEmpty(" null "));
        assertFalse(StringUtils.isEmpty("Null"));
        assertEquals("138****5678", StringUtils.telSecret("13812345678"));
        assertEquals("0.50", StringUtils.floatTwo(0.5f));
        assertEquals("0.00", StringUtils.floatTwo("NULL"));
        // floatTwoAdd rounds up to two places: 1.231 becomes 1.24, while 1.23 stays as it is.
        assertEquals("1.24", StringUtils.floatTwoAdd("1.231"));
        assertEquals("1.23", StringUtils.floatTwoAdd("1.23"));

        Context context = RuntimeEnvironment.getApplication();
        StringUtils.saveUserID(context, "u1");
        StringUtils.savePhone(context, "13812345678");
        StringUtils.saveLogingPassWord(context, "pw");
        assertEquals("u1", StringUtils.getUserID(context));
        assertEquals("13812345678", StringUtils.getPhone(context));
        assertEquals("pw", StringUtils.getLogingPassWord(context));
    }
}
