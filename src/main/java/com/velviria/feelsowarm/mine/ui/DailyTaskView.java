/*
 * Scrollable panel that inflates the daily task layout, then asks MineApi for the experience
 * rules. It appends one DarenLevelModelView per returned rule to the rule container. The request
 * starts from initView, so each constructed view sends exactly one, and showRules receives the
 * result as a callback.
 */
package com.velviria.feelsowarm.mine.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.model.ExperienceRule;

import java.util.List;

/**
 * 功能：我的热心值 每日任务 Layout
 */
public class DailyTaskView extends ScrollView {

    private LinearLayout ruleContainer; // 规则容器

    public DailyTaskView(Context context) {
        super(context);
        initView();
    }

    public DailyTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DailyTaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mine_activity_warm_heart_value_daily_task, this, false);
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Must be looked up before loadExperienceRules runs, because showRules adds every rule
        // view to this container.
        ruleContainer = findViewById(R.id.mine_activity_daren_level_warm_rule);
        loadExperienceRules();
    }

    /**
     * 通过Api拉取经验等级对应的规则
     */
    private void loadExperienceRules() {
        // Passes the context and the class's simple name along with showRules as the callback that
        // receives the list.
        MineApi.getExperienceRules(getContext(), getClass().getSimpleName(), this::showRules);
    }

    private void showRules(List<ExperienceRule> rules) {
        // A null list leaves the container empty, and an empty list adds nothing. Each non-null
        // rule gets its own freshly built view, in list order.
        if (rules == null) return;
        for (ExperienceRule rule : rules) {
            DarenLevelModelView view = new DarenLevelModelView(getContext());
            view.setData(rule);
            ruleContainer.addView(view);
        }
    }

}
