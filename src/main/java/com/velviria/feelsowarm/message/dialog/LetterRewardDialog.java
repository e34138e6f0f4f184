/*
 * A dialog fragment that shows a reward notice with a title, a description and one confirm button
 * that closes it. The static helper shows the dialog and sets the two texts, which initViews then
 * puts into the views.
 */
package com.velviria.feelsowarm.message.dialog;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.view.BaseGuideDialog;
import com.velviria.feelsowarm.message.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

/**
 * 短信奖励dialog
 */
public class LetterRewardDialog extends BaseGuideDialog implements View.OnClickListener {
    private TextView titleTv;
    private TextView confirmTv;
    private TextView describeTv;
    private String describeText;
    private String titleText;

    /**
     * The texts are assigned right after show(). They must be in place before initViews runs,
     * because that is where they are read.
     */
    public static void showLetterReward(FragmentManager FragmentManager, String titleText, String describeText) {
        LetterRewardDialog dialog = new LetterRewardDialog();
        dialog.show(FragmentManager, "letter_reward");

        dialog.describeText = describeText;
        dialog.titleText = titleText;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_dialog_letter_reward;
    }

    @Override
    protected void initViews(View view) {
        titleTv = view.findViewById(R.id.letter_reward_title_tv);
        confirmTv = view.findViewById(R.id.letter_reward_confirm_tv);
        describeTv = view.findViewById(R.id.letter_reward_describe_tv);

        confirmTv.setOnClickListener(this);
        // An empty description shows as blank, and an empty title falls back to a fixed default
        // title.
        describeTv.setText(TextUtils.isEmpty(describeText) ? "" : describeText);
        titleTv.setText(TextUtils.isEmpty(titleText) ? "温馨提示" : titleText);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v == confirmTv) {
            // When the dialog is no longer attached, the tap is ignored and the dialog is not
            // dismissed.
            if (getContext() == null) {
                return;
            }
            dismissAllowingStateLoss();
        }
    }
}
