/*
 * Shows a result text in a popup that scales in and out, using the BaseMidScale window animation
 * plus animateScale on each show-state change.
 */
package com.velviria.feelsowarm.listen_component.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.alert.BasePopupWindow;
import com.velviria.feelsowarm.listen_component.R;

public class MinesweeperResultDialog extends BasePopupWindow {

    private TextView contentView;

    public MinesweeperResultDialog(@NonNull Context context, String content) {
        super(context);
        // Needs contentView set by initContent inside super(context), or this setText would hit
        // null.
        contentView.setText(content);
    }

    @Override
    protected void initContent(View contentView) {
        setAnimationStyle(R.style.BaseMidScale);
        // this. picks the field, since the parameter shares its name.
        this.contentView = contentView.findViewById(R.id.dialog_game_content);
    }

    @Override
    protected void onShowStateChanged(boolean showState) {
        animateScale(getContentView(), showState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_dialog_saolei_result;
    }
}
