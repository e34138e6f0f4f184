/*
 * Runs the release form for a new judging topic with four fields: theme, theme description, red
 * viewpoint and blue viewpoint. Tapping a row opens an editor screen, and each editor writes its
 * text to shared preferences. onStart reads the four keys back into the row texts every time this
 * screen becomes visible. Save checks that all four fields are filled, posts them through
 * CommentApi, and on success opens the new item's detail screen. onDestroy clears the four
 * preference keys and cancels requests under this screen's tag.
 */
package com.velviria.feelsowarm.pingli.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.api.CommentApi;
import com.velviria.feelsowarm.pingli.model.JudgingReleaseData;

import oms.mmc.util.ActivityUtil;
import oms.mmc.util.PreferencesUtil;

public class ReleasePingliActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    private static final String TAG = ReleasePingliActivity.class.getSimpleName();

    private RelativeLayout themeContainer;

    private TextView themeText;

    private TextView themeFillText;

    private RelativeLayout themeDesContainer;

    private TextView themeDesText;

    private TextView themeDesFillText;

    private RelativeLayout redThemeContainer;

    private TextView redThemeText;

    private TextView redThemeFillText;

    private RelativeLayout blueThemeContainer;

    private TextView blueThemeText;

    private TextView blueThemeFillText;

    private TextView saveButton;

    /**
     * The four values below only hold what onStart read from preferences before it copies them
     * into the fill-in texts.
     */
    private String themeValue;

    private String themeDesValue;

    private String redViewpointValue;

    private String blueViewpointValue;

    @Override
    protected void initParams() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pingli_activity_release;
    }


    @Override
    protected void onStart() {
        // Runs on first show and again after each editor finishes, so the rows show the latest
        // saved drafts; a missing key reads as an empty string.
        super.onStart();
        themeDesValue = (String) PreferencesUtil.get(this, "edittexttext","");
        redViewpointValue = (String) PreferencesUtil.get(this, "edittexttextred","");
        blueViewpointValue = (String) PreferencesUtil.get(this, "edittexttextblue","");
        themeValue = (String) PreferencesUtil.get(this, "pinglitheme","");

        themeDesFillText.setText(themeDesValue);
        redThemeFillText.setText(redViewpointValue);
        blueThemeFillText.setText(blueViewpointValue);
        themeFillText.setText(themeValue);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {

        // Clears the action bar title when one exists; this screen shows its own labels instead.
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");


        themeContainer = findViewById(R.id.release_pingli_theme_container);
        themeText = findViewById(R.id.release_pingli_theme);
        themeFillText = findViewById(R.id.release_pingli_fillin_theme);

        themeDesContainer = findViewById(R.id.release_pingli_theme_des_container);
        themeDesText = findViewById(R.id.release_pingli_theme_des);
        themeDesFillText = findViewById(R.id.release_pingli_fillin_theme_des);

        redThemeContainer = findViewById(R.id.release_pingli_red_theme_container);
        redThemeText = findViewById(R.id.release_pingli_red_theme);
        redThemeFillText = findViewById(R.id.release_pingli_fillin_red_theme);

        blueThemeContainer = findViewById(R.id.release_pingli_blue_theme_container);
        blueThemeText = findViewById(R.id.release_pingli_blue_theme);
        blueThemeFillText = findViewById(R.id.release_pingli_fillin_blue_theme);

        saveButton = findViewById(R.id.pingli_save_and_release);

        themeContainer.setOnClickListener(this);
        themeDesContainer.setOnClickListener(this);
        redThemeContainer.setOnClickListener(this);
        blueThemeContainer.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One intent is reused for whichever row was tapped. Each row passes its own label as the
        // editor's title.
        Intent intent = new Intent();
        if (id == R.id.release_pingli_theme_container) {//主题
            intent.setClass(this, SearchReleaseActivity.class);
            // The theme editor reads its title from "title", while the common editor reads
            // "titlebartitle" plus the "type_word_num" type.
            intent.putExtra("title", themeText.getText().toString().trim());
            startActivity(intent);
        } else if (id == R.id.release_pingli_theme_des_container) {//主题内容
            intent.setClass(this, ReleaseCommonActivity.class);
            intent.putExtra("titlebartitle", themeDesText.getText().toString().trim());
            intent.putExtra("type_word_num", "theme");
            startActivity(intent);
        } else if (id == R.id.release_pingli_red_theme_container) {//红方观点
            intent.setClass(this, ReleaseCommonActivity.class);
            intent.putExtra("titlebartitle", redThemeText.getText().toString().trim());
            intent.putExtra("type_word_num", "redviewpoint");
            startActivity(intent);
        } else if (id == R.id.release_pingli_blue_theme_container) {//蓝方观点
            intent.setClass(this, ReleaseCommonActivity.class);
            intent.putExtra("titlebartitle", blueThemeText.getText().toString().trim());
            intent.putExtra("type_word_num", "blueviewpoint");
            startActivity(intent);
        } else if (id == R.id.pingli_save_and_release) {//保存并发布
            // Save reads the texts as displayed, which onStart filled from preferences.
            String theme=themeFillText.getText().toString();
            String themeDes=themeDesFillText.getText().toString();
            String redViewpoint=redThemeFillText.getText().toString();
            String blueViewpoint=blueThemeFillText.getText().toString();

            // All four must be non-empty. For example, a blank blue viewpoint only shows the
            // incomplete-info toast, and no request is sent.
            if(!TextUtils.isEmpty(theme) && !TextUtils.isEmpty(themeDes) && !TextUtils.isEmpty(redViewpoint) && !TextUtils.isEmpty(blueViewpoint)){
                CommentApi.releaseJudging(this, TAG, theme, themeDes, redViewpoint, blueViewpoint, new JsonStreamCallback<JudgingReleaseData>() {
                    @Override
                    public void onSuccess(Response<JudgingReleaseData> result) {
                        // Skips UI work if the response arrives after the screen has started
                        // finishing.
                        if (!ActivityUtil.isFinishing(getActivity())) {
                            JudgingReleaseData data = result.body();
                            // Only status 1 counts as published. The id arrives as a string and is
                            // parsed to an int for the detail screen; any other status gives no
                            // feedback.
                            if (data.getStatus() == 1) {
                                ToastUtils.getInstance().show(ReleasePingliActivity.this, "发布成功");
                                PingliDetailActivity.start(ReleasePingliActivity.this.getActivity(), Integer.parseInt(data.getData().getId()));
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<JudgingReleaseData> response) {
                        super.onError(response);
                        if (!ActivityUtil.isFinishing(getActivity())) {
                            ToastUtils.getInstance().show(ReleasePingliActivity.this, R.string.pingli_releas_fail);
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<JudgingReleaseData> response) {
                        super.onCacheSuccess(response);
                        if (!ActivityUtil.isFinishing(getActivity())) {
                            ToastUtils.getInstance().show(ReleasePingliActivity.this, R.string.pingli_releas_fail);
                        }
                    }
                });
            }else {
                ToastUtils.getInstance().show(ReleasePingliActivity.this, "请填写完整信息");
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the drafts here means the next release form starts empty instead of showing
        // stale text.
        PreferencesUtil.remove(this,"edittexttext");
        PreferencesUtil.remove(this,"edittexttextred");
        PreferencesUtil.remove(this,"edittexttextblue");
        PreferencesUtil.remove(this,"pinglitheme");


        // Cancels a release request still in flight, so its callbacks do not run against a
        // destroyed screen.
        OkGo.getInstance().cancelTag(TAG);
    }
}
