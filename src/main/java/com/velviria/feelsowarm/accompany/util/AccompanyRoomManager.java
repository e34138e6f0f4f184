package com.velviria.feelsowarm.accompany.util;

/**
 * What a companion session leaves pending outside its room screen: the call timeout (tag 777 of
 * AccompanyTimeoutManager, which would cancel the order) and the ringing and vibration of the
 * call. When a session ends on its own (the guest's time runs out) these must not fire any more.
 */
public class AccompanyRoomManager {

    /**
     * The timeout tag AccompanyServiceImpl schedules for a dialled call.
     */
    private static final int CALL_TIMEOUT_TAG = 777;

    private static final AccompanyRoomManager INSTANCE = new AccompanyRoomManager();

    private AccompanyRoomManager() {
    }

    public static AccompanyRoomManager getInstance() {
        return INSTANCE;
    }

    /**
     * Cancels the pending call timeout and stops ringing and vibration. Safe to call more than
     * once.
     */
    public void clearCallbacks() {
        AccompanyTimeoutManager.getInstance().cancelTimeout(CALL_TIMEOUT_TAG);
        AccompanyDataReset.resetAccompany();
    }
}
