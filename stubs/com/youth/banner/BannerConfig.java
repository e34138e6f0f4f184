// Replacement for the unserved library youth banner 1.4.10: indicator styles and gravities, default timings.
package com.youth.banner;

public class BannerConfig {
    /** indicator styles */
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    public static final int NUM_INDICATOR = 2;

    /** indicator gravities */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    /** default time (ms) each page stays */
    public static final int TIME = 2000;
}
