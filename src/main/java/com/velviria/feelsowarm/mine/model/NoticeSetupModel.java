/*
 * Pairs one notification option key with an on or off status; the string constants name the option
 * keys, and SWITCH_ON and SWITCH_OFF give the status values.
 */
package com.velviria.feelsowarm.mine.model;

import java.io.Serializable;

public class NoticeSetupModel implements Serializable {
    private static final long serialVersionUID = -3227977157795697767L;
    public static final String NOTICE_ALL_NOTICE = "all_notice";
    public static final String NOTICE_MSG = "msg";
    public static final String NOTICE_COMMENT = "comment";
    public static final String NOTICE_PRAISE = "praise";
    public static final String NOTICE_DYNAMIC = "dynamic";
    public static final String NOTICE_FOLLOW = "follow";
    public static final String NOTICE_LIVE = "live";
    public static final String SAY_HELLO = "say_hello";

    /**
     * status is a plain int, so values other than 1 and 0 are stored as given; a new instance
     * reads 0, equal to SWITCH_OFF.
     */
    public static final int SWITCH_ON = 1;
    public static final int SWITCH_OFF = 0;

    /**
     * option is a free String; nothing here limits it to the listed constants.
     */
    private String option;
    private int status;

    @Override
    public String toString() {
        return "NoticeSetupModel{" +
                "option='" + option + '\'' +
                ", status=" + status +
                '}';
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
