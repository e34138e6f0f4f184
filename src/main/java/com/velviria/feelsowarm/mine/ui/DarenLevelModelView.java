/*
 * Vertical block that renders one ExperienceRule. setData inflates a header layout into this view
 * and hides the title when the rule's model name is empty. It then inserts one inflated row per
 * detail, showing that detail's title and intro. Each setData call inflates again, so calling it
 * twice on the same view adds a second header and a second set of rows.
 */
package com.velviria.feelsowarm.mine.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.ExperienceRule;

/**
 * 功效：我的热心值 每日任务 Layout
 */
public class DarenLevelModelView extends LinearLayout {

    public DarenLevelModelView(Context context) {
        super(context);
        initView();
    }

    public DarenLevelModelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DarenLevelModelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
    }

    /**
     * 显示一条经验规则
     */
    public void setData(ExperienceRule rule) {
        LayoutInflater.from(getContext()).inflate(R.layout.mine_daren_level_model_view, this, true);
        String modelName = rule.getModelName();
        // TextUtils.isEmpty treats both null and "" as empty, so either one removes the title from
        // the layout instead of showing blank text.
        if (TextUtils.isEmpty(modelName)) {
            findViewById(R.id.mine_daren_level_model_view_title).setVisibility(GONE);
        } else {
            ((TextView) findViewById(R.id.mine_daren_level_model_view_title)).setText(modelName);
        }
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // getDetails() is iterated directly, so it must not return null. An empty list leaves only
        // the header.
        for (ExperienceRule.Detail detail : rule.getDetails()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.mine_daren_level_model_view_detail, this, false);
            ((TextView) view.findViewById(R.id.mine_daren_level_model_view_detail_title)).setText(detail.getTitle());
            ((TextView) view.findViewById(R.id.mine_daren_level_model_view_detail_intro)).setText(detail.getIntro());
            // Each row is inserted at childCount minus 1, just before the current last child.
            // Example: if the header left two children, the first row goes to index 1, between
            // them; the second goes to index 2, again before that last child. The true flag skips
            // the requestLayout that addView would trigger.
            addViewInLayout(view, getChildCount() - 1, lp, true);
        }
    }
}
