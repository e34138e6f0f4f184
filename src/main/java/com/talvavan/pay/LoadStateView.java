package com.talvavan.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands in for a content view while its data loads: a spinner while loading, a tap-to-retry text
 * when loading failed, and nothing once the content is shown.
 */
public class LoadStateView extends FrameLayout {

    /** 加载中 */
    public static final int STATE_LOADING = 1;
    /** 加载失败 */
    public static final int STATE_FAILED = 2;
    /** 显示内容 */
    public static final int STATE_CONTENT = 4;

    private ProgressBar progressBar;
    private TextView failText;

    public LoadStateView(Context context) {
        super(context);
        init(context);
    }

    public LoadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        failText = new TextView(context);
        failText.setText(R.string.pay_load_fail_retry);
        failText.setGravity(Gravity.CENTER);
        addView(failText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        failText.setVisibility(GONE);
    }

    /**
     * Shows the content or the load view for the state; in the failed state a tap on the load view
     * runs retry.
     */
    public static void changeState(View content, LoadStateView loadView, int state, OnClickListener retry) {
        if (state == STATE_CONTENT) {
            content.setVisibility(VISIBLE);
            loadView.setVisibility(GONE);
            loadView.setOnClickListener(null);
            return;
        }
        content.setVisibility(GONE);
        loadView.setVisibility(VISIBLE);
        boolean failed = state == STATE_FAILED;
        loadView.progressBar.setVisibility(failed ? GONE : VISIBLE);
        loadView.failText.setVisibility(failed ? VISIBLE : GONE);
        loadView.setOnClickListener(failed ? retry : null);
        loadView.setClickable(failed);
    }
}
