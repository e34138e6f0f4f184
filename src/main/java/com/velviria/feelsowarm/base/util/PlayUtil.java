package com.velviria.feelsowarm.base.util;

/**
 * Tells the players whether they may start: while a room or call runs in the mini float, playing
 * another sound is refused and the float says why (a toast).
 */
public class PlayUtil {

    private static final PlayUtil INSTANCE = new PlayUtil();

    private MiniCallback callback;

    private PlayUtil() {
    }

    public static PlayUtil getInstance() {
        return INSTANCE;
    }

    public void setCallback(MiniCallback callback) {
        this.callback = callback;
    }

    /**
     * true when the mini float holds the audio (it has shown the toast saying so); the caller then
     * does not play.
     */
    public boolean isToastEnabled() {
        return callback != null && callback.toastWork();
    }

    /**
     * The mini float: shows the "busy" toast and answers true while it is up.
     */
    public interface MiniCallback {
        boolean toastWork();
    }
}
