/*
 * Makes a cached response expire when the current time and the cache time fall on different
 * calendar days, measured in the default time zone, and ignores the valid-time argument.
 */
package com.talvavan.pay.http;

import com.lzy.okgo.cache.policy.NoneCacheRequestPolicy;

import java.util.Calendar;

public class DayCachePolicy<T> extends NoneCacheRequestPolicy<T> {

    @Override
    public boolean cacheExpire(long cacheTime, long validTime, long now) {
        return !isSameDay(now, cacheTime);
    }

    public static boolean isSameDay(long oneTime, long anotherTime) {
        Calendar time1 = Calendar.getInstance();
        time1.clear();
        time1.setTimeInMillis(oneTime);

        Calendar time2 = Calendar.getInstance();
        time2.clear();
        time2.setTimeInMillis(anotherTime);

        return isSameDay(time1, time2);
    }

    /**
     * Year, month and day-of-month must all match, so the same date in different years returns
     * false.
     */
    public static boolean isSameDay(Calendar one, Calendar another) {
        return one.get(Calendar.YEAR) == another.get(Calendar.YEAR) && one.get(Calendar.MONTH) == another.get(Calendar.MONTH) && one.get(Calendar.DAY_OF_MONTH) == another.get(Calendar.DAY_OF_MONTH);
    }

    protected DayCachePolicy() {
        super(null);
    }
}
