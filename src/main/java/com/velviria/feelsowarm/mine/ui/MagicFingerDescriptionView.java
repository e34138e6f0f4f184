/*
 * Scrollable panel that shows how many magic finger minutes remain, read from MagicFingerManager,
 * and opens the history screen from its record list button. The text is built once in initView.
 * Nothing here watches for changes, so refreshRemainingTime must be called again to show a new
 * value. Clicks go to AutoDataTracker before the id check.
 */
package com.velviria.feelsowarm.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.util.MagicFingerManager;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.MagicFingerHistoryActivity;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

/**
 * 描述：魔法手指 表述 ScrollView
 */
public class MagicFingerDescriptionView extends ScrollView implements View.OnClickListener {

    private TextView remainingTimeText;

    public MagicFingerDescriptionView(Context context) {
        super(context);
        initView();
    }

    public MagicFingerDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MagicFingerDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mine_activity_warm_heart_value_magic_finger_description, this, false);
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Must be assigned before refreshRemainingTime runs on the next line, which writes into
        // it.
        remainingTimeText = findViewById(R.id.mine_magic_finger_remaining_time);
        findViewById(R.id.mine_record_list_button).setOnClickListener(this);
        refreshRemainingTime();
    }

    /**
     * 更新页面 剩余时间
     */
    public void refreshRemainingTime() {
        // Only a positive value counts as exchanged. Zero or a negative value shows the
        // not-exchanged text.
        long remainingTime = MagicFingerManager.getRemainingMinutes();
        if (remainingTime > 0) {
            // setText resets the text first, so repeated refreshes never pile up. Then the colored
            // number and the unit are appended; e.g. 12 gives the prefix, a colored "12", then the
            // unit.
            remainingTimeText.setText("已兑换 剩余");
            SpannableString redSpan = new SpannableString(String.valueOf(remainingTime));
            // The span covers the whole number string, from 0 to its length.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading onto the unit appended after
            // it.
            redSpan.setSpan(new ForegroundColorSpan(0xFFFF4185), 0, redSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            remainingTimeText.append(redSpan);
            remainingTimeText.append("分钟");
        } else {
            remainingTimeText.setText("未兑换魔法手指");
        }
    }

    @AutoDataInstrumented
    @Override
    public void onClick(View view) {
        AutoDataTracker.trackViewOnClick(view);
        if (view.getId() == R.id.mine_record_list_button) {
            Intent intent = new Intent(getContext(), MagicFingerHistoryActivity.class);
            getContext().startActivity(intent);
        }
    }

}
