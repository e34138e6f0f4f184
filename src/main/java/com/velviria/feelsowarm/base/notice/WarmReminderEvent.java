package com.velviria.feelsowarm.base.notice;

import com.velviria.feelsowarm.base.bean.WarmReminderActionModel;

/**
 * EventBus event carrying a warm-reminder action pushed to the user (posted by the push receiver,
 * handled by the main screen).
 */
public class WarmReminderEvent {

    private final WarmReminderActionModel model;

    public WarmReminderEvent(WarmReminderActionModel model) {
        this.model = model;
    }

    public WarmReminderActionModel getModel() {
        return model;
    }
}
