package com.velviria.feelsowarm.base.util;

/**
 * Spaces out repeated taps: after a tap at time t the next one counts from nextAllowedTime(t).
 */
public class ClickThrottle {

    /** Shortest time between two counted taps, ms. */
    public static final long MIN_INTERVAL_MS = 150;

    private static final ClickThrottle INSTANCE = new ClickThrottle();

    private ClickThrottle() {
    }

    public static ClickThrottle getInstance() {
        return INSTANCE;
    }

    public long nextAllowedTime(long now) {
        return now + MIN_INTERVAL_MS;
    }
}
