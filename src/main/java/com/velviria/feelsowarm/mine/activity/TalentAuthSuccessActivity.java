/*
 * Confirmation screen opened after a talent verification submission succeeds. initViews fills the
 * message view with HTML-styled text about the review, and initData sets the action bar title. The
 * click handler finishes the screen for the confirm view id.
 */
package com.velviria.feelsowarm.mine.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.mine.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

/**
 * 提交认证成功
 */
public class TalentAuthSuccessActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_talent_auth_success;
    }

    @Override
    protected void initViews() {
        TextView textView = findViewById(R.id.activity_talent_auth_success_text);
        // Html.fromHtml turns the font tags into coloured text and each <br /> into a line break.
        textView.setText(Html.fromHtml(
            "工作人员将在<font color=\"#FE4278\">5</font>个工作日内进行审核。<br />" +
                    "        如您有其它平台的主播资质，可以发送相关资料到<br />" +
                    "        邮箱：<font color=\"#FE4278\">review@mail.example</font><br />" +
                    "        以提高审核通过率，谢谢！"
        ));
    }

    @Override
    protected void initData() {
        getSupportActionBar().setTitle("提交成功");


    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        // Every click is recorded for tracking before the id is checked.
        AutoDataTracker.trackViewOnClick(v);
        int id = v.getId();
        if (id == R.id.activity_talent_auth_success_comfirm) {
            finish();
        }
    }
}
