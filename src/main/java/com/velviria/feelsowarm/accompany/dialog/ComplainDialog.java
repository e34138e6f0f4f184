/*
 * Popup where the user types a complaint about a conversation and submits it, optionally
 * anonymously, to the complaint endpoint. onClick drives everything: the back control closes the
 * popup, while submit validates the text, checks the network and posts with fields filled by
 * putParams. The success callback then closes the popup.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.callback.AccompanyStringHttpCallback;
import com.velviria.feelsowarm.accompany.util.AccompanyNavigator;
import com.velviria.feelsowarm.base.alert.BasePopupWindow;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;

import java.util.Map;

public class ComplainDialog extends BasePopupWindow {
    private String conversationId;
    private EditText contentEdit;
    private RadioButton anonymityBox;

    public ComplainDialog(Context context, String conversationId) {
        super(context);
        this.conversationId = conversationId;
    }

    @Override
    protected void initContent(View contentView) {
        contentView.findViewById(R.id.accompany_complain_title_bar_back).setOnClickListener(this);
        contentEdit = contentView.findViewById(R.id.accompany_complain_content);
        anonymityBox = contentView.findViewById(R.id.accompany_complain_anonymity);
        contentView.findViewById(R.id.accompany_complain_submit).setOnClickListener(this);
        // Root-view clicks also reach onClick, where they match neither branch unless the root's
        // id is one of the two handled ids, so they are otherwise ignored.
        contentView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_fragment_complain;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.accompany_complain_title_bar_back) {
            dismiss();
        } else if (id == R.id.accompany_complain_submit) {
            // Trimmed so that whitespace-only input counts as empty. Such input is rejected below
            // with a toast, and the keyboard is reopened on the field.
            final String content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.getInstance().show(getContext(), R.string.complain_no_empty);
                KeyboardUtils.showKeyboard(contentEdit);
                return;
            }
            // When showNoNetworkTip returns true the request is not sent and the popup stays open.
            if (AccompanyNavigator.showNoNetworkTip(v)) return;
            HttpClient.getInstance().post(getClass().getSimpleName(), "/company/conversation/complaint",
                    param -> putParams(content, param), new AccompanyStringHttpCallback() {
                        @Override
                        public void handleMessage(String data) {
                            ToastUtils.getInstance().show(R.string.submit_success);
                            ComplainDialog.this.dismiss();
                        }
                    });
        }
    }

    /**
     * Anonymity is sent as yes or no from the radio button state, and details carries the trimmed
     * text checked in onClick.
     */
    private void putParams(String content, Map param) {
        param.put("is_anonymity", anonymityBox.isChecked() ? "yes" : "no");
        param.put("conversation_id", conversationId);
        param.put("details", content);
    }
}
