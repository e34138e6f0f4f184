package com.velviria.feelsowarm.base.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class NumberFormatUtilsTest {

    @Test
    public void countsBelowOneThousandStayAsTheyAreAndLargerOnesAreShownInK() {
        Locale.setDefault(Locale.CHINA);
        assertEquals("999", NumberFormatUtils.formatCount(999));
        assertEquals("-5", NumberFormatUtils.formatCount(-5));
        assertEquals("1k", NumberFormatUtils.formatCount(1000));
        assertEquals("1.2k", NumberFormatUtils.formatCount(1234));
        // no grouping separator
        assertEquals("1234.6k", NumberFormatUtils.formatCount(1234567));
    }
}
