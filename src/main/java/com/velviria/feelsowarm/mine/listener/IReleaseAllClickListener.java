/*
 * Seven click callbacks, one per release option, plus scanCode and onCloseReleaseDialog for the
 * release dialog.
 */
package com.velviria.feelsowarm.mine.listener;

public interface IReleaseAllClickListener {
    void clickLive();

    void clickDynamic();

    void clickWarmword();

    void clickPictext();

    void clickJudging();

    void clickAudio();

    void clickVideo();

    void scanCode();

    void onCloseReleaseDialog();
}
