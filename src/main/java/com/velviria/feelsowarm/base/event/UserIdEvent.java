package com.velviria.feelsowarm.base.event;

/**
 * Posted when the relation with a user changed (for example became friends), naming that user.
 */
public class UserIdEvent {
    private final String userId;

    public UserIdEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
