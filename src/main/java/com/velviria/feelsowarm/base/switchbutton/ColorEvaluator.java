/*
 * Interpolates "#RRGGBB" color strings one channel at a time, red first, then green, then blue, by
 * spreading the fraction over the summed distance of all three channels. The base fields keep the
 * last output between calls on the same instance. Example, #000000 to #FF8000: total distance
 * 255+128+0=383. At fraction 0.5, red gives (int)191.5=191, so the result is "#bf0000". Red is
 * clamped at 255 once fraction reaches 255/383.
 */
package com.velviria.feelsowarm.base.switchbutton;

import android.animation.TypeEvaluator;

public class ColorEvaluator implements TypeEvaluator {


    /**
     * -1 marks an unset channel; each is seeded from the first start color seen.
     */
    private int baseRed = -1;
    private int baseGreen = -1;
    private int baseBlue = -1;


    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        //获取到颜色值
        String startColor = (String) startValue;
        String endColor = (String) endValue;
        // Parsing assumes a leading '#' followed by six hex digits.
        int startRed = Integer.parseInt(startColor.substring(1, 3), 16);
        int startGreen = Integer.parseInt(startColor.substring(3, 5), 16);
        int startBlue = Integer.parseInt(startColor.substring(5, 7), 16);
        int endRed = Integer.parseInt(endColor.substring(1, 3), 16);
        int endGreen = Integer.parseInt(endColor.substring(3, 5), 16);
        int endBlue = Integer.parseInt(endColor.substring(5, 7), 16);
        if (baseRed == -1) {
            baseRed = startRed;
        }
        if (baseGreen == -1) {
            baseGreen = startGreen;
        }
        if (baseBlue == -1) {
            baseBlue = startBlue;
        }
        //色差值范围0-255
        int redDiff = Math.abs(startRed - endRed);
        int greenDiff = Math.abs(startGreen - endGreen);
        int blueDiff = Math.abs(startBlue - endBlue);
        int colorDiff = redDiff + greenDiff + blueDiff;
        // Only the first channel whose base has not reached its end value moves on each call.
        if (baseRed != endRed) {
            baseRed = calculateColor(startRed, endRed, colorDiff, 0, fraction);
        } else if (baseGreen != endGreen) {
            baseGreen = calculateColor(startGreen, endGreen, colorDiff, redDiff, fraction);
        } else if (baseBlue != endBlue) {
            baseBlue = calculateColor(startBlue, endBlue, colorDiff, redDiff + greenDiff, fraction);
        }
        return "#" + getHexString(baseRed) + getHexString(baseGreen) + getHexString(baseBlue);
    }

    private String getHexString(int value) {
        String hexString = Integer.toHexString(value);
        // Pads to two digits so each channel keeps its width, e.g. 9 becomes "09".
        if (hexString.length() == 1) {
            hexString = "0" + hexString;
        }
        return hexString;
    }

    /**
     * Offset is the distance already used by earlier channels. Example: green 0 to 128 with offset
     * 255 at fraction 0.9 gives (int)(344.7-255)=89. The result is clamped so it never passes
     * toValue.
     */
    private int calculateColor(int fromValue, int toValue, int diff, int offset, float fraction) {
        int currentValue;
        if (fromValue > toValue) {
            currentValue = (int) (fromValue - (fraction * diff - offset));
            currentValue = currentValue < toValue ? toValue : currentValue;
        } else {
            currentValue = (int) (fromValue + (fraction * diff - offset));
            currentValue = currentValue > toValue ? toValue : currentValue;
        }
        return currentValue;
    }
}
