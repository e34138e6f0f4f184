/*
 * Stops the shared audio player and cancels any running vibration, clearing the playback and
 * haptic state the accompany screens leave behind.
 */
package com.velviria.feelsowarm.accompany.util;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.AudioPlayer;

public class AccompanyDataReset {

    /**
     * 重置陪伴相关公共数据
     */
    public static void resetAccompany() {
        //音乐
        AudioPlayer.getInstance().stop();

        //震动
        VibrateUtils.cancelVibrate(BaseApplication.getApplication());

    }
}
