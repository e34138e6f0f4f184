/*
 * Shows a full-screen popup whose content comes from the subclass layout over a translucent
 * background. The constructor inflates the layout, calls initContent, and wires taps or the back
 * key according to its two flags. Every show path calls onShowStateChanged(true) and dismiss calls
 * onShowStateChanged(false). Drop-down shows limit the height to the space below the anchor on
 * Android N and later. When dimBackground is set, the activity window's alpha is lowered on
 * drop-down and restored on dismiss.
 */
package com.velviria.feelsowarm.base.alert;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;

import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import oms.mmc.util.LogUtil;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Cast to Activity by the show helpers and getActivity, so it must be an Activity for those
     * calls.
     */
    private Context context;
    private boolean dimBackground = false;
    private float dimAmount = 0.3f;
    protected boolean dismissOnTouchOutside = true;

    protected BaseCallBack callBack;

    public BasePopupWindow(Context context) {
        // Defaults to dismissing on outside taps, with the standard focus behavior.
        this(context, true, true);
    }

    public BasePopupWindow(Context context, boolean dismissOnTouchOutside, boolean hasDefaultBehavior) {
        this.context = context;
        this.dismissOnTouchOutside = dismissOnTouchOutside;

        // Inflated with no parent, so the root's XML layout params are ignored and setSize decides
        // the size.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        if (view != null) {
            setContentView(view);
        }

        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Runs inside the constructor, before subclass field initializers, so subclass fields that
        // have initializers overwrite anything initContent assigned to them.
        initContent(view);

        // An ARGB color: black at alpha 0x33, about 20% opacity, behind the content.
        setBackgroundDrawable(new ColorDrawable(0x33000000));

        // A tap on the full-screen root dismisses the popup. The child root consumes its own taps
        // so they do not reach the root. This requires the root to be a ViewGroup.
        if (dismissOnTouchOutside) {
            setOutsideTouchable(true);
            setFocusable(true);
            setTouchable(true);

            // 点击背景时关闭弹窗
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @AutoDataInstrumented
                public void onClick(View v) {
                    AutoDataTracker.trackViewClick(v);
                    dismiss();
                }
            });

            // 获取子View主根布局，如果如果有子设置监听事件就不会造成事件穿透的现象
            View childRootView = ((ViewGroup)view).getChildAt(0);
            // An empty listener makes taps on the content count as handled, so they stop there.
            if(childRootView != null){
                childRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @AutoDataInstrumented
                    public void onClick(View v) {
                        AutoDataTracker.trackViewClick(v);
                        //消费点击事件
                    }
                });
            }
        }

        // This runs after the block above, so it overrides the outside-touch and focus settings.
        // The popup itself stays unfocused while its root takes focus to receive the back key.
        // Back is then consumed and passed to onBackPressed instead of dismissing.
        if (!hasDefaultBehavior) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            setFocusable(false);
            setOutsideTouchable(false);
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    public void setSize(int w, int h) {
        setWidth(w);
        setHeight(h);
    }

    public void showWithoutClipping() {
        // With clipping disabled, the popup may extend past the screen bounds.
        setClippingEnabled(false);
        showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    public void showInWindow() {
        showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Notifies the show hook after the platform show.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        onShowStateChanged(true);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (dimBackground) {
            setWindowAlpha(dimAmount);
        }

        // The height becomes the display height minus the anchor's bottom edge. For example, 2000
        // - 300 gives 1700, which keeps the popup below the anchor. The height persists for later
        // shows. The screen-height value is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int height = ScreenUtils.getScreenHeight(anchor.getContext());
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            LogUtil.log("test", "screenHeight:" + height + " visibleFrame:" + rect.toShortString() + " heightPixels:" + anchor.getResources().getDisplayMetrics().heightPixels);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        } else {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        }

        onShowStateChanged(true);
    }

    /**
     * Scales both axes linearly over 280 ms, from 0 to 1 when showing and from 1 to 0 when hiding.
     * It does not dismiss the popup.
     */
    protected void animateScale(View v, boolean show) {
        float start = 1f;
        float end = 1f;
        if (show) {
            start = 0f;
        } else {
            end = 0f;
        }

        ObjectAnimator x = ObjectAnimator.ofFloat(v, "scaleX", start, end);
        ObjectAnimator y = ObjectAnimator.ofFloat(v, "scaleY", start, end);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(x, y);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(280);
        animatorSet.start();
    }

    /**
     * Changes the alpha of the whole activity window, not a dim layer. The content view's context
     * must be an Activity.
     */
    private void setWindowAlpha(float dimAmount){
        Activity activity = (Activity) getContentView().getContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = dimAmount;
        window.setAttributes(lp);
    }

    protected void onShowStateChanged(boolean show) {

    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }

    @Override
    public void dismiss() {
        // The platform dismiss runs first, then alpha is restored, then the hook runs. This also
        // happens when the background tap dismisses the popup.
        super.dismiss();
        if (dimBackground) {
            setWindowAlpha(1f);
        }

        onShowStateChanged(false);
    }

    protected abstract int getLayoutId();

    protected abstract void initContent(View contentView);

    @AutoDataInstrumented
    @Override
    public void onClick(View v) {
        // Subclasses can register this as a click listener; the base version only records the
        // click.
        AutoDataTracker.trackViewClick(v);
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return (Activity)context;
    }

    /**
     * Reached only through the key listener installed when hasDefaultBehavior is false.
     */
    public void onBackPressed() {

    }

    /**
     * Stored as a raw BaseCallBack, so T only constrains the caller.
     */
    public <T> BasePopupWindow setCallBack(BaseCallBack<T> callBack) {
        this.callBack = callBack;
        return this;
    }
}
