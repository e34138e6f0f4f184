/*
 * Popup that lets the user rate a finished conversation as happy or common, or open a complaint
 * popup for the same conversation. A rating tap goes through submitEvaluation, which checks the
 * network and posts the rating with fields from putParams. On success it reports true through the
 * inherited callBack, and it closes the popup in onFinish.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.content.Context;
import android.view.View;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.callback.AccompanyStringHttpCallback;
import com.velviria.feelsowarm.accompany.util.AccompanyNavigator;
import com.velviria.feelsowarm.base.alert.BasePopupWindow;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.util.ToastUtils;

import java.util.Map;

public class EvaluateDialog extends BasePopupWindow {
    private String conversationId;

    public EvaluateDialog(Context context, String conversationId) {
        super(context);
        this.conversationId = conversationId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_dialog_evaluate;
    }

    @Override
    protected void initContent(View contentView) {
        contentView.findViewById(R.id.accompany_live_user_over_evaluate_happy).setOnClickListener(this);
        contentView.findViewById(R.id.accompany_live_user_over_evaluate_commonly).setOnClickListener(this);
        contentView.findViewById(R.id.accompany_live_user_over_evaluate_complain).setOnClickListener(this);
        // Root-view clicks also reach onClick, where they fall through all three id checks.
        contentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.accompany_live_user_over_evaluate_happy) {
            submitEvaluation(v, "happy");
        } else if (v.getId() == R.id.accompany_live_user_over_evaluate_commonly) {
            submitEvaluation(v, "common");
        } else if (v.getId() == R.id.accompany_live_user_over_evaluate_complain) {
            // The complaint popup is shown via showInWindow while this popup is left open.
            new ComplainDialog(getContext(), conversationId).showInWindow();
        }
    }

    private void submitEvaluation(View v, final String evaluation) {
        // When showNoNetworkTip returns true nothing is posted and the popup stays open.
        if (AccompanyNavigator.showNoNetworkTip(v)) return;
        HttpClient.getInstance().post(getClass().getSimpleName(), "/company/conversation/v2/evaluate",
                param -> putParams(evaluation, param), new AccompanyStringHttpCallback() {
                    @Override
                    public void handleMessage(String data) {
                        ToastUtils.getInstance().show(R.string.grade_success);
                        if (EvaluateDialog.this.callBack != null) {
                            EvaluateDialog.this.callBack.call(true);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        EvaluateDialog.this.dismiss();
                    }
                });
    }

    /**
     * The type field carries happy or common, as passed from onClick.
     */
    private void putParams(String evaluation, Map param) {
        param.put("conversation_id", conversationId);
        param.put("type", evaluation);
    }
}
