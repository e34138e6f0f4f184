/*
 * Splash ad that fills itself with an inflated layout, shows a bitmap and counts down four seconds
 * on the skip label. Call show() first: it stores the model and listener, then starts the
 * countdown. The ad ends when the countdown finishes or when the user taps the skip label or the
 * image, and each of these ends by calling the listener with a null view. Tapping the image also
 * stores the ad model as pending in AdvertisementHelper and logs an analytics event before the ad
 * ends.
 */
package com.velviria.feelsowarm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.service.helper.AdvertisementHelper;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

public class AdvertisementView extends LinearLayout implements View.OnClickListener {
    private AdvertisementModel adModel;
    private TextView skipView;
    private OnClickListener clickListener;

    /**
     * Runs 4 seconds with a tick each second. Remaining milliseconds are truncated to whole
     * seconds, so 2999 ms shows "跳过 2".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(4), TimeUnit.SECONDS.toMillis(1)) {
        @Override
        public void onTick(long millisUntilFinished) {
            // skipView is assigned in bindViews during construction, so it is set before any tick
            // can run.
            skipView.setText("跳过 " + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            finishAd();
        }
    };

    public AdvertisementView(Context context) {
        super(context);
        initView();
    }

    public AdvertisementView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdvertisementView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdvertisementView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflated without attaching so it can be added next with explicit match_parent params in
        // both directions.
        View adView = LayoutInflater.from(getContext()).inflate(R.layout.app_advertisement_layout, this, false);
        addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        bindViews(adView);
    }

    public void show(AdvertisementModel model, Bitmap bitmap, OnClickListener listener) {
        // The listener and model are stored before the countdown starts, so finishAd and an image
        // tap see the values passed to this call.
        clickListener = listener;
        adModel = model;
        ((ImageView) findViewById(R.id.app_advertisement_layout_adimg)).setImageBitmap(bitmap);
        setVisibility(View.VISIBLE);
        startCountdown();
    }

    private void bindViews(View view) {
        // The skip label and the ad image both route to onClick, which tells them apart by id.
        findViewById(R.id.app_advertisement_layout_jump_over).setOnClickListener(this);
        findViewById(R.id.app_advertisement_layout_adimg).setOnClickListener(this);
        skipView = findViewById(R.id.app_advertisement_layout_jump_over);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        // The skip label adds nothing of its own and falls through to the shared cancel-and-finish
        // steps below.
        switch (v.getId()) {
            case R.id.app_advertisement_layout_jump_over:
                break;
            case R.id.app_advertisement_layout_adimg:
                AdvertisementHelper.setPendingAdvertisement(adModel);
                MobclickAgent.onEvent(getContext(), "V089_Startfigure__click");
                break;
        }
        // Cancelling before finishAd keeps the timer's onFinish from calling the listener a second
        // time.
        countDownTimer.cancel();
        finishAd();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown so onTick and onFinish cannot run after the view has left the
        // window.
        countDownTimer.cancel();
    }

    private void startCountdown() {
        countDownTimer.start();

    }

    private void finishAd() {
        // The listener always receives null rather than a View, so it must not use its argument.
        if (clickListener != null) {
            clickListener.onClick(null);
        }
    }
}
