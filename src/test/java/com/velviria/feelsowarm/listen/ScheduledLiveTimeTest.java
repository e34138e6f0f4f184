package com.velviria.feelsowarm.listen.view;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/**
 * The start time of a scheduled live, as the date picker of the start-live page offers and
 * computes it: today, tomorrow and five more dates, at the picked hour and minute.
 */
public class ScheduledLiveTimeTest {

    private static Calendar midnight(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 0, 0, 0);
        return c;
    }

    @Test
    public void offersSevenDaysFromToday() {
        List<String> days = DatePickView.dayNames(midnight(2024, 12, 30));
        assertEquals(Arrays.asList("今天", "明天", "1月1日", "1月2日", "1月3日", "1月4日", "1月5日"), days);
    }

    @Test
    public void pickedDayHourAndMinuteMakeTheStartTime() {
        Calendar first = midnight(2024, 12, 30);
        long time = DatePickView.timeOf(first, 2, 20, 30);

        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2025, Calendar.JANUARY, 1, 20, 30, 0);
        assertEquals(expected.getTimeInMillis(), time);
        assertEquals(midnight(2024, 12, 30).getTimeInMillis(), first.getTimeInMillis());
    }
}
