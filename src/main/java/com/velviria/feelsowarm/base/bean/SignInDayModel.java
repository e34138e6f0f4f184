/*
 * One day cell in a sign-in list: style picks one of three states, and getDayText swaps in a fixed
 * label once the day is finished.
 */
package com.velviria.feelsowarm.base.bean;

import java.io.Serializable;

/**
 * 签到
 *
 */
public class SignInDayModel implements Serializable {

    public static final int STYLE_NORMAL = 1;
    public static final int STYLE_TODAY = 2;
    public static final int STYLE_FINISH = 3;

    // 1 normal 可签到 2 today   未签到 3 finish  已签到
    private int style;
    private String value;
    private String dayText;

    /**
     * Note the order: dayText comes second and value third, unlike the field order.
     */
    public SignInDayModel(int style, String dayText, String value) {
        this.style = style;
        this.value = value;
        this.dayText = dayText;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDayText() {
        if (style == STYLE_FINISH) {
            // “完成”
            return "\u5b8c\u6210";
        }
        return dayText;
    }

    public void setDayText(String dayText) {
        this.dayText = dayText;
    }

    public boolean isToday() {
        return style == STYLE_TODAY;
    }

    /**
     * These setters only overwrite style, so after either call getDayText returns dayText again
     * instead of the finished label.
     */
    public void setIsToday() {
        this.style = STYLE_TODAY;
    }

    public void setIsNormal() {
        this.style = STYLE_NORMAL;
    }
}
