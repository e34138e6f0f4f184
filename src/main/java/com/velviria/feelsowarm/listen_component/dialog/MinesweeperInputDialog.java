/*
 * Collects a line of text in a popup built on BasePopupWindow and hands it to a
 * PublicItemClickListener. initContent wires the start and show-tips controls to onClick, which
 * routes by view id. Start sends the trimmed text with code 2068 and closes; the tips control
 * toggles an AnimatorTextView between expanded and collapsed.
 */
package com.velviria.feelsowarm.listen_component.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velviria.feelsowarm.base.alert.BasePopupWindow;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.util.SoftInputUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.view.AnimatorTextView;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class MinesweeperInputDialog extends BasePopupWindow {

    private EditText contentEdit;
    private AnimatorTextView tipsView;

    private PublicItemClickListener listener;

    public MinesweeperInputDialog(@NonNull Context context, PublicItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initContent(View contentView) {
        contentEdit = contentView.findViewById(R.id.dialog_game_content);
        tipsView = contentView.findViewById(R.id.dialog_game_tips);
        // Passing this compiles because BasePopupWindow is a View.OnClickListener; the override
        // below receives both clicks.
        contentView.findViewById(R.id.dialog_game_start).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_game_show_tips).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_dialog_saolei;
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v.getId() == R.id.dialog_game_start) {
            // Trimming first means input of only spaces counts as empty: a toast asks for content
            // and the popup stays open.
            String content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.getInstance().show(R.string.please_input_content);
                return;
            }
            if (listener != null) {
                // The text goes as the single element of an Object array, with code 2068 and a
                // null view, so receivers unpack it from index 0.
                listener.onClick(null, 2068, new Object[]{content});
            }
            dismiss();
        } else if (v.getId() == R.id.dialog_game_show_tips) {
            // The keyboard is hidden on every tap, even one that the animation check below
            // ignores.
            SoftInputUtils.hideSoftInputIfActive(contentEdit);
            // Taps during an animation are ignored, which keeps the button's selected state
            // matched to whether the tips are expanded.
            if (!tipsView.isAnimating()) {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    tipsView.expand();
                } else {
                    tipsView.collapse();
                }
            }
        }
    }
}
