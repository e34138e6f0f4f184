package com.velviria.feelsowarm.base.view.bar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.plat.base.R;

/**
 * 私信提醒条：从屏幕顶部滑下，显示头像、昵称和内容，3 秒后自动收起。
 * <p>
 * show(view) puts the bar over the window that holds view. dismiss() slides it away; a cancelled
 * bar (setCancel(true), used when a newer bar replaces it) is removed at once. Either way the hide
 * listener hears about it once.
 */
public class PrivateMessageBar extends LinearLayout {

    private static final long SHOW_DURATION = 3000L;
    private static final long ANIMATION_DURATION = 250L;

    private final ImageView ivAvatar;
    private final TextView tvName;
    private final TextView tvContent;
    private OnHideBarListener hideBarListener;
    private boolean hidden;
    private final Runnable autoHide = this::dismiss;

    public PrivateMessageBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.base_dialog_white_bg);
        setElevation(4 * getResources().getDisplayMetrics().density);
        LayoutInflater.from(context).inflate(R.layout.base_private_message_bar, this, true);
        ivAvatar = findViewById(R.id.base_private_message_bar_avatar);
        tvName = findViewById(R.id.base_private_message_bar_name);
        tvContent = findViewById(R.id.base_private_message_bar_content);
    }

    public ImageView getIvAvatar() {
        return ivAvatar;
    }

    public TextView getTvName() {
        return tvName;
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public void setHideBarListener(OnHideBarListener listener) {
        this.hideBarListener = listener;
    }

    /** A cancelled bar leaves at once. */
    public void setCancel(boolean cancel) {
        if (cancel) {
            removeNow();
        }
    }

    /** Slides the bar in at the top of the window that holds anchor. */
    public void show(View anchor) {
        if (anchor == null || !(anchor.getRootView() instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) anchor.getRootView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        lp.setMargins(margin, StatusBarUtil.getStatusBarHeight(getContext()) + margin, margin, 0);
        root.addView(this, lp);
        setTranslationY(-500f);
        post(() -> animate().translationY(0f).setDuration(ANIMATION_DURATION).start());
        postDelayed(autoHide, SHOW_DURATION);
    }

    /** Slides the bar away and removes it. */
    public void dismiss() {
        if (hidden) {
            return;
        }
        removeCallbacks(autoHide);
        animate().translationY(-getHeight() - getTop()).setDuration(ANIMATION_DURATION)
                .withEndAction(this::removeNow).start();
    }

    private void removeNow() {
        if (hidden) {
            return;
        }
        hidden = true;
        removeCallbacks(autoHide);
        animate().cancel();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (hideBarListener != null) {
            hideBarListener.onHide(this);
        }
    }
}
