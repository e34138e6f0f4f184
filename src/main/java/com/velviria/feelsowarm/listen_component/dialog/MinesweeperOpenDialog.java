/*
 * Shows given text in a popup with open and close buttons; open dismisses and then calls the
 * inherited callBack with true, close only dismisses.
 */
package com.velviria.feelsowarm.listen_component.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.alert.BasePopupWindow;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class MinesweeperOpenDialog extends BasePopupWindow {

    private TextView contentView;

    public MinesweeperOpenDialog(@NonNull Context context, String content) {
        super(context);
        // Relies on initContent having assigned the field during super(context); otherwise
        // contentView would still be null here.
        contentView.setText(content);
    }

    @Override
    protected void initContent(View contentView) {
        // The parameter shadows the field, so this. is needed to store the found TextView; the
        // next lines use the parameter, the inflated root.
        this.contentView = contentView.findViewById(R.id.dialog_game_content);
        contentView.findViewById(R.id.dialog_game_close).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_game_open).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_dialog_saolei_open;
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v.getId() == R.id.dialog_game_open) {
            //打开
            dismiss();
            // Dismiss runs before the optional callback, and close never calls it, so callers only
            // hear about opening.
            if (callBack != null) {
                callBack.call(true);
            }
        } else if (v.getId() == R.id.dialog_game_close) {
            //关闭
            dismiss();
        }
    }
}
