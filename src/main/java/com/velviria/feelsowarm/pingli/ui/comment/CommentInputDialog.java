package com.velviria.feelsowarm.pingli.ui.comment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.listener.ICommentSendListener;

/**
 * Comment box shown at the bottom of the screen: a text field, a send button and a close button.
 * Sending hands the trimmed text to the send listener and leaves dismissing to it, so the box stays
 * open while the comment is posted; blank text is refused with a toast.
 */
public class CommentInputDialog extends Dialog {

    private EditText inputEdit;
    private TextView sendButton;
    private ImageView closeButton;

    private ICommentSendListener sendListener;
    private View.OnClickListener closeListener;
    private CharSequence hint;

    public CommentInputDialog(Activity activity) {
        super(activity, R.style.pingli_comment_input_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingli_comment_input_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The keyboard comes up with the box.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        inputEdit = findViewById(R.id.pingli_comment_input_edit);
        sendButton = findViewById(R.id.pingli_comment_input_send);
        closeButton = findViewById(R.id.pingli_comment_input_close);

        if (hint != null) {
            inputEdit.setHint(hint);
        }
        sendButton.setOnClickListener(v -> send());
        closeButton.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClick(v);
            } else {
                dismiss();
            }
        });
    }

    private void send() {
        String content = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().show(getContext(), "请输入评论内容");
            return;
        }
        if (sendListener != null) {
            sendListener.sendComment(content);
        }
    }

    /**
     * The hint of the text field; returns this so show() can follow.
     */
    public CommentInputDialog setHint(String hint) {
        this.hint = hint;
        if (inputEdit != null) {
            inputEdit.setHint(hint);
        }
        return this;
    }

    public void setSendListener(ICommentSendListener listener) {
        this.sendListener = listener;
    }

    public void setCommentSendListener(ICommentSendListener listener) {
        setSendListener(listener);
    }

    /**
     * Replaces the close button's default, which is to dismiss the box.
     */
    public void setCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        setCloseListener(listener);
    }
}
