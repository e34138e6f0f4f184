/*
 * Shows a text editor for one field of a post, with a live character counter and a maximum length
 * set by the "type_word_num" extra. There are eight known types, and each maps to a limit in both
 * showWordLimit and the text watcher, and to a preference key in the confirm handler. The caller
 * passes the toolbar title, the type and the starting text. On confirm, the text is saved to
 * shared preferences under the key for its type, and the screen closes without returning a result.
 * wordType must be non-null, because a switch on a null String throws NullPointerException; a
 * value that matches no case skips the limit, the toast and the save.
 */
package com.velviria.feelsowarm.mine.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import oms.mmc.util.PreferenceUtils;

/**
 * 发布内容文字编辑页面
 */
public class ReleaseEditActivity extends BaseWarmFeelingActivity {

    private Toolbar toolbar;
    private TextView titleText;
    private TextView confirmButton;
    private EditText contentEdit;
    private TextView currentCountText, totalCountText;

    /**
     * Chooses the limit, toast and preference key; the same eight case values appear in all three
     * switches and must be kept in step.
     */
    private String wordType;

    private String titleBarTitle;

    /**
     * Starting text for the editor, or null when the caller gives none.
     */
    private String contentText;

    /**
     * 初始化功能数据
     */
    @Override
    protected void initHook() {
        Intent intent = getIntent();
        // Without an intent all three fields stay null, which leaves wordType unusable in the
        // later switches.
        if (intent != null) {
            titleBarTitle = intent.getStringExtra("titlebartitle");
            wordType = intent.getStringExtra("type_word_num");
            contentText = intent.getStringExtra("key_content_");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_release_edit_activity;
    }

    /**
     * 加载视图控件
     */
    @Override
    protected void initViews() {

        // This method reads the views found in initData, so it relies on the base class running
        // initData before initViews.
        titleText.setText(titleBarTitle);
        showWordLimit();
        // The text is set before the watcher is added, so loading it neither updates the counter
        // nor installs a length filter.
        contentEdit.setText(contentText);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contentEdit.getText();
                String text = contentEdit.getText().toString();

                // The count is the number of Java characters in the text, updated after each
                // change.
                currentCountText.setText(""+text.length());

                // The length filter is set again on every change and replaces the earlier filter
                // array; its limit matches the total shown by showWordLimit for the same type.
                switch (wordType) {
                    case "title":
                        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});//设置EditText字符串长度限制
                        // The toast appears only when the length is exactly the limit, which the
                        // filter keeps from being passed.
                        if (text.length() == 25) {
                            ToastUtils.getInstance().show(ReleaseEditActivity.this,"字数不能超过25啦");
                        }
                        break;
                    case "main_body":
                        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});//设置EditText字符串长度限制
                        if (text.length() ==200) {
                            ToastUtils.getInstance().show(ReleaseEditActivity.this,"字数不能超过200啦");
                        }
                        break;
                    case "digest":
                        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});//设置EditText字符串长度限制
                        if (text.length() ==120) {
                            ToastUtils.getInstance().show(ReleaseEditActivity.this,"字数不能超过100啦");
                        }
                        break;
                    case "warmword":
                        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
                        if (text.length() ==140) {
                            ToastUtils.getInstance().show(ReleaseEditActivity.this,"字数不能超过140啦");
                        }
                        break;
                    case "audio_title":
                        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                        if (text.length() ==25) {
                            ToastUtils.getInstance().show(ReleaseEditActivity.this,"字数不能超过25啦");
                        }
                        break;
                    case "audio_content":
                        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
                        if (text.length() ==140) {
                            ToastUtils.getInstance().show(ReleaseEditActivity.this,"字数不能超过140啦");
                        }
                        break;
                    case "video_title":
                        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                        if (text.length() ==25) {
                            ToastUtils.getInstance().show(ReleaseEditActivity.this,"字数不能超过25啦");
                        }
                        break;
                    case "video_content":
                        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
                        if (text.length() == 200) {
                            ToastUtils.getInstance().show(ReleaseEditActivity.this,"字数不能超过200啦");
                        }
                        break;
                }


            }
        });
    }

    /**
     * 按类型显示字数上限
     */
    private void showWordLimit() {
        // Only the displayed limit is set here; input is capped by the filter added in the text
        // watcher.
        switch (wordType) {
            case "title":
                totalCountText.setText("25");
                break;
            case "main_body":
                totalCountText.setText("200");
                break;
            case "digest":
                totalCountText.setText("120");
                break;
            case "warmword":
                totalCountText.setText("140");
                break;
            case "audio_title":
                totalCountText.setText("25");
                break;
            case "audio_content":
                totalCountText.setText("140");
                break;
            case "video_title":
                totalCountText.setText("25");
                break;
            case "video_content":
                totalCountText.setText("200");
                break;
        }
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initData() {
        toolbar = findViewById(R.id.mine_release_edit_titlebar);
        titleText = findViewById(R.id.mine_release_edit_title);
        confirmButton = findViewById(R.id.mine_release_edit_confirm);
        contentEdit = findViewById(R.id.mine_release_edit_content);
        currentCountText = findViewById(R.id.mine_release_edit_current_text);
        totalCountText = findViewById(R.id.mine_release_edit_total_text);
        toolbar.setNavigationOnClickListener(this::goBack);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackClick(v);
                String content = contentEdit.getText().toString();

                // Each type writes to its own preference key, so the screen that opened this
                // editor reads the text back from that key instead of from an activity result.
                switch (wordType) {
                    case "title":
                        PreferenceUtils.putValue(ReleaseEditActivity.this, "edittexttext", content);
                        break;
                    case "main_body":
                        PreferenceUtils.putValue(ReleaseEditActivity.this, "edittexttextred", content);
                        break;
                    case "digest":
                        PreferenceUtils.putValue(ReleaseEditActivity.this, "edittexttextblue", content);
                        break;
                    case "warmword":
                        PreferenceUtils.putValue(ReleaseEditActivity.this, "warmword_content", content);
                        break;
                    case "audio_title":
                        PreferenceUtils.putValue(ReleaseEditActivity.this, "audio_title", content);
                        break;
                    case "audio_content":
                        PreferenceUtils.putValue(ReleaseEditActivity.this, "audio_content", content);
                        break;
                    case "video_title":
                        PreferenceUtils.putValue(ReleaseEditActivity.this, "video_title", content);
                        break;
                    case "video_content":
                        PreferenceUtils.putValue(ReleaseEditActivity.this, "video_content", content);
                        break;
                }
                // Closing without setResult means a caller using startActivityForResult gets
                // RESULT_CANCELED.
                finish();
            }
        });
    }

    private void goBack(View v) {
        onBackPressed();
    }
}
