/*
 * Counts down to a live notice in a TextView. While a day or more remains it ticks every hour and
 * shows days and hours; below a day it ticks every second and shows h:mm:ss.
 */
package com.velviria.feelsowarm.mine.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.velviria.feelsowarm.base.callback.PublicItemClickListener;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Title: 设置倒计时计时器<p>
 */
public class LiveNoticeCountDownTimer extends CountDownTimer {

    private PublicItemClickListener clickListener;
    private boolean hasDays = false;
    private int tickCount = 0;
    private TextView timeView;

    /**
     * @param millisInFuture 倒计时总时间（如60S，120s等）
     */
    public LiveNoticeCountDownTimer(long millisInFuture, TextView timeView, PublicItemClickListener clickListener) {
        // The interval is chosen from the total: 3 days gives one-hour ticks and 5 hours gives
        // one-second ticks. hasDays records which case applied.
        super(millisInFuture, (TimeUnit.MILLISECONDS.toDays(millisInFuture) > 0) ?
                TimeUnit.HOURS.toMillis(1) : TimeUnit.SECONDS.toMillis(1));
        hasDays = TimeUnit.MILLISECONDS.toDays(millisInFuture) > 0;
        this.clickListener = clickListener;
        this.timeView = timeView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 计算出天数
        long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);

        if (days > 0) {// 1、大于一天
            timeView.setText(String.format(Locale.CHINA, "%d天%02d小时", days, TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24));
        } else {
            if (hasDays) {    // 2、刚不足一天，改为按秒倒计时
                // A CountDownTimer cannot change its interval, so this one cancels itself and
                // starts a replacement that ticks every second for the remaining time. The
                // listener receives the replacement with code 16 before it starts.
                cancel();
                LiveNoticeCountDownTimer countDownTimer = new LiveNoticeCountDownTimer(millisUntilFinished, timeView, clickListener);
                clickListener.onClick(null, 16, countDownTimer);
                countDownTimer.start();
            } else {    // 3、不足一天
                // Example: 3,725,000 ms shows as 1:02:05.
                timeView.setText(String.format(Locale.CHINA, "%d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
            }
        }
    }

    @Override
    public void onFinish() {
        clickListener.onClick(null, 17);
    }
}
