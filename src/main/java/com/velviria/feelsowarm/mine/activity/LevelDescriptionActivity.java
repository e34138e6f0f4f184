/*
 * Lists level thresholds. initViews asks MineApi for the levels, using the activity's tag name,
 * and showLevels inflates and appends one row per entry. Each row shows "LV" plus the level, next
 * to its value.
 */
package com.velviria.feelsowarm.mine.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.model.HierarchyLevelValue;

import java.util.List;

public class LevelDescriptionActivity extends BaseWarmFeelingActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_level_description;
    }

    @Override
    protected void initViews() {
        loadLevels();
    }

    @Override
    protected void initData() {
    }

    /**
     * Finishes only for the title bar back view; every other click is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mine_activity_level_description_title_bar_back) {
            finish();
        }
    }
    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    private void loadLevels() {
        MineApi.getLevelValues(this, getTagName(), this::showLevels);
    }

    /**
     * A null list leaves the container unchanged. Rows are appended in list order after any views
     * it already holds.
     */
    private void showLevels(List<HierarchyLevelValue> hierarchyLevelValues) {
        if(hierarchyLevelValues == null){
            return;
        }
        LinearLayout container=findViewById(R.id.mine_activity_level_description_hierarchy_level_value);
        for (HierarchyLevelValue value : hierarchyLevelValues) {
            // Passing attachToRoot false gives the row the container's layout params before
            // addView attaches it. Level 3 with value 500 shows "LV3" and "500".
            View view=LayoutInflater.from(this).inflate(R.layout.mine_activity_level_description_hierarchy_level_value_item, container, false);
            TextView level = view.findViewById(R.id.mine_activity_level_description_hierarchy_level_value_item_level);
            level.setText("LV"+value.getLevel());
            TextView levelValue = view.findViewById(R.id.mine_activity_level_description_hierarchy_level_value_item_value);
            levelValue.setText(String.valueOf(value.getValue()));
            container.addView(view);
        }
    }
}
