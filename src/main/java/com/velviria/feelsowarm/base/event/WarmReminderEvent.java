package com.velviria.feelsowarm.base.event;

import com.velviria.feelsowarm.base.bean.WarmReminderActionModel;

/**
 * Posted when a warm reminder arrives through IM; the main screen shows it.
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
