/*
 * A small focusable popup that shows an audio's introduction text and a start control. Start hands
 * the duration, scaled by 1000, to the listener and closes the popup. showAt places the popup
 * beside a horizontal touch position and flips its background near the left edge.
 */
package com.velviria.feelsowarm.listen.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.listen.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class AudioIntroPopup extends PopupWindow {

    private View contentView;
    private int duration;
    private IOnItemClickListener listener;

    public AudioIntroPopup(Context context, String introduction, int duration) {
        this.duration = duration;
        contentView = LayoutInflater.from(context).inflate(R.layout.listen_audio_intro, null);
        setContentView(contentView);
        setWidth(DensityUtil.dp2px(168f));
        setHeight(DensityUtil.dp2px(46f));
        setFocusable(true);
        bindTitle(introduction);
    }

    private void bindTitle(String introduction) {
        ((TextView) contentView.findViewById(R.id.listen_audio_intro_title)).setText(introduction);
        contentView.findViewById(R.id.listen_audio_intro_start).setOnClickListener(this::onStartClicked);
    }

    private void onStartClicked(View view) {
        // The extra is duration times 1000, e.g. 45 becomes 45000; with no listener set, the click
        // does nothing and the popup stays open.
        if (listener != null) {
            listener.onItemClick(view, 0, this, duration * 1000);
            dismiss();
        }
    }

    public void showAt(View anchor, float x) {
        // The popup is 168dp wide, so a negative left means it would start off-screen. With 168dp
        // at 504px, x=300 gives left=-204: the background is reversed and the x offset is 300.
        // x=800 gives left=296 and an x offset of 296.
        float left = x - DensityUtil.dp2px(168f);
        boolean needReverse = left < 0;
        if (needReverse) {
            contentView.setBackgroundResource(R.drawable.listen_left_right_bottom_corner_99_reverse);
        }
        showAsDropDown(anchor, (int) (needReverse ? x : Math.abs(left)), -DensityUtil.dp2px(85f), Gravity.TOP);
    }

    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }
}
