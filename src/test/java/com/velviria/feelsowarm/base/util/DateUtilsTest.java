package com.velviria.feelsowarm.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void durationsAreShownAsHoursMinutesSecondsAndCappedAtNinetyNineHours() {
        assertEquals("00:00:00", DateUtils.formatDuration(0));
        assertEquals("01:02:05", DateUtils.formatDuration(3725));
        assertEquals("99:59:59", DateUtils.formatDuration(100L * 3600));
    }

    @Test
    public void relativeTimesNameTheRecentPastAndDatesFallBackToTheirFormat() {
        long now = System.currentTimeMillis();
        String justNow = DateUtils.formatRelativeTime(now - 1000);
        assertTrue(justNow, justNow.equals("刚刚") || justNow.startsWith("昨天 "));
        assertTrue(DateUtils.formatRelativeTime(now - 24L * 3600 * 1000).startsWith("昨天 "));
        assertNull(DateUtils.formatDateTime(0, null));
        assertEquals("2020-01-02", DateUtils.formatDateTime(
                new java.util.GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis(), "yyyy-MM-dd"));
    }
}
