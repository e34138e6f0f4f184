/*
 * Edits one text field of the release form under a length limit chosen by the "type_word_num"
 * extra, then saves the text to preferences on confirm. The "theme" type allows 200 characters,
 * and "redviewpoint" and "blueviewpoint" allow 8. initData finds the views and wires the confirm
 * button, while initViews sets the title, applies the limit through showLimit and keeps the live
 * character count updated. On confirm, the text goes under a preference key picked by type, and
 * the screen finishes so the release form can read it back.
 */
package com.velviria.feelsowarm.pingli.activity;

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
import com.velviria.feelsowarm.pingli.R;

import oms.mmc.util.PreferencesUtil;

public class ReleaseCommonActivity extends BaseWarmFeelingActivity {


    private Toolbar toolbar;
    //标题字
    private TextView titleText;
    //确定字
    private TextView confirmView;

    //内容输入框
    private EditText contentEdit;

    private String title; //标题名
    /**
     * Selects both the length limit and the preference key. Any value other than the three handled
     * ones leaves the input unlimited, and confirm then stores nothing.
     */
    private String type;
    //当前字数
    private TextView currentCountText;
    //总字数
    private TextView totalCountText;

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("titlebartitle");
            type=intent.getStringExtra("type_word_num");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pingli_release_common_activity;
    }

    @Override
    protected void initViews() {
        titleText.setText(title);
// Sets the limit label and the input filter before the first keystroke, so the limit holds from
// the start.
showLimit();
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
                String content = contentEdit.getText().toString();
                // Updates the live counter after every edit. Because the length filter trims input
                // to the limit, the counter stays at or below the total shown.
                currentCountText.setText(content.length()+"");
                // Reapplies the same length filter that showLimit set for this type on each
                // change.
                switch (type){
                    case "theme":
                        contentEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(200)});
                        if(content.length()>200){
                            ToastUtils.getInstance().show(ReleaseCommonActivity.this, "字数不能超过200啦");
                        }
                        break;
                    case "redviewpoint":
                        contentEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(8)});
                        if(content.length()>8){
                            ToastUtils.getInstance().show(ReleaseCommonActivity.this, "字数不能超过8啦");

                        }
                        break;
                    case "blueviewpoint":
                        contentEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(8)});
                        if(content.length()>8){
                            ToastUtils.getInstance().show(ReleaseCommonActivity.this, "字数不能超过8啦");

                        }
                        break;
                }



            }
        });
    }

    /**
     * Shows the maximum for the type in the total label and installs a LengthFilter with that
     * maximum. For example, "redviewpoint" shows 8, and a ninth character typed is dropped.
     */
    private void showLimit() {
        switch (type){
            case "theme":
                totalCountText.setText(200+"");
                contentEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(200)});
                break;
            case "redviewpoint":
                totalCountText.setText(8+"");
                contentEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(8)});
                break;
            case "blueviewpoint":
                totalCountText.setText(8+"");
                contentEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(8)});
                break;
        }
    }

    @Override
    // The base runs initData before initViews, so the views are looked up here and bound in initViews.
    protected void initData() {
        toolbar = findViewById(R.id.pingli_release_titlebar);
        titleText = findViewById(R.id.search_release_title);
        confirmView = findViewById(R.id.pingli_release_confirm);
        contentEdit = findViewById(R.id.pingli_release_edit_content);
        currentCountText = findViewById(R.id.release_common_current_text);
        totalCountText = findViewById(R.id.release_common_total_text);

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Saves the text under a type-specific key that the release form reads back when it starts
        // again: "edittexttext" for theme, with "red" or "blue" appended for the viewpoints.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contentStr = contentEdit.getText().toString();
                switch (type){
                    case "theme":
                        PreferencesUtil.put(ReleaseCommonActivity.this,"edittexttext",contentStr);
                        break;
                    case "redviewpoint":
                        PreferencesUtil.put(ReleaseCommonActivity.this,"edittexttextred",contentStr);
                        break;
                    case "blueviewpoint":
                        PreferencesUtil.put(ReleaseCommonActivity.this,"edittexttextblue",contentStr);
                        break;
                }
                // Finishes whether or not a key was written, returning to the previous screen.
                finish();
            }
        });
    }
}
