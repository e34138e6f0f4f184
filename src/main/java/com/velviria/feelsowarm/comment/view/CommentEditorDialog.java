package com.velviria.feelsowarm.comment.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.base.callback.CommentListener;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.comment.R;

/**
 * A one-line comment box at the bottom of the screen, above the keyboard. Sending hands the text
 * (as typed, trimmed) to the listener and closes the box; the listener checks it.
 */
public class CommentEditorDialog extends Dialog {

    private final CommentListener listener;
    private EditText inputView;

    private CommentEditorDialog(Context context, CommentListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_editor_dialog);
        setCanceledOnTouchOutside(true);

        inputView = findViewById(R.id.comment_editor_input);
        TextView sendView = findViewById(R.id.comment_editor_send);
        sendView.setOnClickListener(v -> send());
        inputView.setOnEditorActionListener(this::onEditorAction);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            send();
            return true;
        }
        return false;
    }

    private void send() {
        String comment = inputView.getText().toString().trim();
        if (listener != null) {
            listener.onReceiveComment(comment);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        KeyboardUtils.hideKeyboard(inputView);
        super.dismiss();
    }

    /**
     * Opens the box with the keyboard up.
     */
    public static void show(Context context, CommentListener listener) {
        if (context == null) {
            return;
        }
        CommentEditorDialog dialog = new CommentEditorDialog(context, listener);
        dialog.show();
        dialog.inputView.requestFocus();
    }
}
