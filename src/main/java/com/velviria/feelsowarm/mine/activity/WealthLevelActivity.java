/*
 * Loads the user's wealth-level summary from "/user/hierarchy/wealth/index" and shows it: grade
 * icon and name, wealth value, the gap to the next grade, a progress bar and a snapping list of
 * all levels. initData finds the views and sets up the list; initViews sends the request.
 * handleData stores the reply in fields, fills the adapter and calls showWealthLevel. Tapping a
 * level opens its detail dialog and scrolls to it. The question view opens an explanation dialog.
 */
package com.velviria.feelsowarm.mine.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.ui.ExperienceProgressLine;
import com.velviria.feelsowarm.base.util.WealthLevelUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.adapter.WealthLevelAdapter;
import com.velviria.feelsowarm.mine.model.WealthLevelModel;
import com.velviria.feelsowarm.mine.ui.dialog.WealthLevelDialog;
import com.velviria.feelsowarm.mine.ui.dialog.WealthLevelExplainDialog;
import com.velviria.feelsowarm.mine.util.ScaleLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 财富等级
 */
public class WealthLevelActivity extends BaseWarmFeelingActivity {

    /**
     * Static, so every instance shares it; it holds the class simple name and is used as the
     * request tag in initViews.
     */
    protected static String className;
    private ImageView gradeImage, backButton;
    private TextView gradeText, wealthValueText, questionView, distanceValueText;
    private ExperienceProgressLine progressLine;
    private RecyclerView recyclerView;
    private WealthLevelAdapter adapter;
    private String grade;
    private int wealth;
    private String nextGrade;
    private int nextWealth;
    /**
     * Replaced by the server's list in handleData; item clicks index into it, so it must stay the
     * same list the adapter holds.
     */
    private List<WealthLevelModel.ListBean> levelList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_wealth_level;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        className = getClass().getSimpleName();
    }

    @Override
    protected void initViews() {
        HttpClient.getInstance().get(className, "/user/hierarchy/wealth/index", null, false, new GsonCallback<WealthLevelModel>() {
            @Override
            public void handleData(WealthLevelModel data) {
                grade = data.getGrade();
                wealth = data.getWealth();
                nextGrade = data.getNext_grade();
                nextWealth = data.getNext_wealth();
                levelList = data.getList();
                // The adapter is filled before showWealthLevel so the scroll target position
                // exists.
                adapter.setNewData(levelList);
                showWealthLevel();
            }
        });

    }

    @SuppressLint("SetTextI18n")
    private void showWealthLevel() {
        // -1 means there is no icon for this grade, and the image is then left as it is.
        int index = WealthLevelUtils.getWealthLevelIcon(grade, false);
        if (index != -1) {
            gradeImage.setImageResource(index);
        }
        gradeText.setText(WealthLevelUtils.getWealthLevelName(grade));
        wealthValueText.setText(String.format("%d", wealth));
        // With wealth 300 and nextWealth 1000 this reads "还差700", with the next grade's name
        // coloured #FFCA5D through Html.fromHtml.
        String distanceText = "距离升到<font color=\"#FFCA5D\">" + WealthLevelUtils.getWealthLevelName(nextGrade) + "</font>还差" + (nextWealth - wealth);
        distanceValueText.setText(Html.fromHtml(distanceText));
        // Float division: 300 / 1000 gives 0.3. A nextWealth of 0 gives Infinity or NaN instead of
        // throwing.
        float percent = wealth * 1.0f / nextWealth;
        progressLine.setLineLength(percent);
        // Scrolls the level list to the index of the current grade.
        recyclerView.scrollToPosition(WealthLevelUtils.getWealthLevelIndex(grade));
    }

    @Override
    protected void initData() {
        gradeImage = findViewById(R.id.mine_wealth_level_img);
        backButton = findViewById(R.id.mine_activity_wealth_level_title_bar_back);
        gradeText = findViewById(R.id.mine_wealth_level_tv);
        wealthValueText = findViewById(R.id.mine_wealth_level_value_tv);
        distanceValueText = findViewById(R.id.mine_wealth_level_distance_value_tv);
        questionView = findViewById(R.id.mine_activity_wealth_level_question);
        progressLine = findViewById(R.id.mine_activity_wealth_level_ex_progress);
        recyclerView = findViewById(R.id.mine_activity_wealth_level_recycle);

        // Both views send clicks to this activity's onClick, which compares the clicked view
        // against these fields.
        backButton.setOnClickListener(this);
        questionView.setOnClickListener(this);
        adapter = new WealthLevelAdapter(this);
        ScaleLayoutManager scaleLayoutManager = new ScaleLayoutManager(this, 5);
        recyclerView.setLayoutManager(scaleLayoutManager);
        // After a fling the snap helper settles the list with the item nearest the centre aligned
        // to the centre.
        LinearSnapHelper snapHelperStart = new LinearSnapHelper();
        snapHelperStart.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        // Filled part #FFCA5D; the remaining track is black at alpha 76 of 255, about 30%.
        progressLine.setColors(Color.parseColor("#FFCA5D"), Color.argb(76, 0, 0, 0));

        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // The dialog gets the grade at the tapped position from levelList, which matches the
            // adapter data set in handleData.
            WealthLevelDialog.newInstance(levelList.get(position).getGrade()).show(WealthLevelActivity.this.getSupportFragmentManager(), WealthLevelDialog.class.getSimpleName());
            recyclerView.smoothScrollToPosition(position);
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Matched by object identity against the views found in initData.
        if (v == backButton) {
            finish();
        } else if (v == questionView) {
            BaseGestureFragmentDialog.showWithTitle(this, new WealthLevelExplainDialog(), "什么是财富等级？");
        }
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
