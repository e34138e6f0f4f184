/*
 * Plain message holder with a system type, a title and content; each setter returns this so all
 * three can be set in one chain.
 */
package com.velviria.feelsowarm.base.bean;

/**
 * 暖心提醒
 *
 */
public class WarmReminderActionModel {

    // “watch” 关注成功，”live_reward“麻币打赏成功，“warm_reminder”暖心提醒，“new_level”升级，"wealth_new_level"升级成功
    private String systemType;
    // accompany jpush_joinlive
    private String title;
    private String content; // 系统消息

    /**
     * Returns systemType as stored; no check is made against the types listed above.
     */
    public String getSystemType() {
        return systemType;
    }

    public WarmReminderActionModel setSystemType(String systemType) {
        this.systemType = systemType;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public WarmReminderActionModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public WarmReminderActionModel setContent(String content) {
        this.content = content;
        return this;
    }
}
