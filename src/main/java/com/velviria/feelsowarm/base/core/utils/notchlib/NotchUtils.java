package com.velviria.feelsowarm.base.core.utils.notchlib;

/**
 * The height of the screen's notch (display cutout) at the top, in pixels; 0 on screens without
 * one or before NotchHelper has measured it.
 */
public class NotchUtils {

    private static volatile int notchHeight;

    public static int getNotchHeight() {
        return notchHeight;
    }

    static void setNotchHeight(int height) {
        notchHeight = Math.max(0, height);
    }
}
