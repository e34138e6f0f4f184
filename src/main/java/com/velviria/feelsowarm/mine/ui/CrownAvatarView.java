/*
 * Scrollable panel that inflates a fixed layout as its only child. Tapping the record list button
 * inside it opens the crown history screen. Each constructor calls initView once. Every click is
 * reported to AutoDataTracker before the id check, so clicks on other ids are tracked too but open
 * nothing.
 */
package com.velviria.feelsowarm.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.CrownHistoryActivity;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

/**
 * 功能：我的热心值 托王昵称 Layout
 */
public class CrownAvatarView extends ScrollView implements View.OnClickListener {

    public CrownAvatarView(Context context) {
        super(context);
        initView();
    }

    public CrownAvatarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CrownAvatarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated with attachToRoot false, so the params passed to addView set its
        // size: full width and content height. A ScrollView accepts only one direct child, so
        // initView must not run a second time on the same view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mine_activity_warm_heart_value_crown_avatar, this, false);
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The button is looked up from this view after addView, so it must exist in the inflated
        // layout or the call throws.
        findViewById(R.id.mine_record_list_button).setOnClickListener(this);
    }

    @AutoDataInstrumented
    @Override
    public void onClick(View view) {
        AutoDataTracker.trackViewOnClick(view);
        if (view.getId() == R.id.mine_record_list_button) {
            Intent intent = new Intent(getContext(), CrownHistoryActivity.class);
            getContext().startActivity(intent);
        }
    }

}
