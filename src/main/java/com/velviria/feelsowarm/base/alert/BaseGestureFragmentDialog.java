/*
 * Shows a titled variant of the gesture bottom dialog configured through fragment arguments. The
 * static show helpers write the title and two dp margins, and readArguments reads them back in
 * onCreate. The content is pushed down by contentMarginTop. setupWindow computes the window
 * height, drag limit and touch band from the screen and status-bar sizes instead of a post-layout
 * measurement. The final onViewCreated binds the title, finds the background and indicator views,
 * and passes the content to initContent.
 */
package com.velviria.feelsowarm.base.alert;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.plat.base.R;
import oms.mmc.permissionshelper.util.DisplayUtils;

public abstract class BaseGestureFragmentDialog extends BaseCodeGestureFragmentDialog {

    /**
     * Both margins are in dp and are converted with dpToPx where used.
     */
    protected int gestureRootMarginTop;
    protected int contentMarginTop;
    protected TextView titleView;
    /**
     * A null or empty title hides the title view.
     */
    private String title;
    private View containerBackground;
    private View indicatorView;

    /**
     * notifyItemClick uses itemClickListener; onItemClickListener is stored for subclasses.
     */
    public PublicItemClickListener itemClickListener;
    public IOnItemClickListener onItemClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readArguments dereferences the bundle, so the dialog must be shown with arguments set,
        // as the static helpers do.
        readArguments(getArguments());
    }

    protected void readArguments(Bundle arguments) {
        // Missing keys fall back to 50 and 69, the same values showWithTitle passes.
        gestureRootMarginTop = arguments.getInt("gesture_root_margin_top", 50);
        contentMarginTop = arguments.getInt("gesture_content_margin_top", 69);
        title = arguments.getString("gesture_title");
    }

    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // The margin is in pixels here. A value of 0 from showWithoutContentMargin lets the
        // content start at the top of the gesture root.
        lp.topMargin = dpToPx(contentMarginTop);
        return lp;
    }

    /**
     * 获取状态栏高度
     * @return
     */
    protected int getStatusBarHeight() {
        // Returns 0 when the platform dimension is not found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Replaces the base window setup without calling super. For example, a 72 px status bar and 50
     * dp at density 3 (150 px) give top = 222. A 2340 px screen then gives a window height of 2118
     * and a max move of 1059. With bottom gravity, the window's top edge lands near y 222, where
     * the touch band starts.
     */
    @Override
    public void setupWindow() {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        int top = getStatusBarHeight() + dpToPx(gestureRootMarginTop);
        int maxHeight = getScreenHeight() - top;
        gestureLayout.setMaxMoveHeight(maxHeight / 2);

        RectF inRange = new RectF();
        Resources resources = getResources();
        int width = resources.getDisplayMetrics().widthPixels;
        inRange.set(0, top, width, top + getContentHeight());

        gestureLayout.setInRange(inRange);
        params.height = maxHeight;

        // resolveDimAmount(0.5f) yields 0.5, so this dialog dims the screen behind it unless a
        // subclass overrides resolveDimAmount.
        final float resolveDimAmount = resolveDimAmount(0.5f);
        params.dimAmount = resolveDimAmount;
        window.setAttributes(params);
    }

    /**
     * Returns 0 for an input of 0 and 0.5 for any other input, so the argument only switches
     * dimming off or on.
     */
    public Float resolveDimAmount(float defaultDimAmount) {
        return defaultDimAmount == 0 ? defaultDimAmount : 0.5f;
    }

    @Override
    protected int getContentHeight() {
        // The band normally covers the strip above the content, matching the content's top margin.
        // A margin of 0 falls back to 69 dp so the band never collapses to nothing.
        return dpToPx(contentMarginTop == 0 ? 69 : contentMarginTop);
    }

    /**
     * 动态设置top值
     * @param top 距顶部的值（px值）
     */
    public void setInRangeFromTop(int top) {
        // top is in pixels and replaces the band setupWindow computed; the width comes from the
        // screen width instead of the display metrics.
        RectF inRange = new RectF();
        int width = DisplayUtils.getScreenWidth(BaseApplication.getApplication());
        inRange.set(0, top, width, top + getContentHeight());
        gestureLayout.setInRange(inRange);
    }

    public int getScreenHeight(){
        Resources resources = getResources();
        return resources.getDisplayMetrics().heightPixels;
    }

    /**
     * Final, so subclasses set up their views in initContent. It does not call super, so the
     * base's post-layout range computation and tracker call do not run. The range from
     * setupWindow, which runs later in onStart, is used instead. The layout must contain a
     * dialog_title view.
     */
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        gestureLayout.setScrollView(view);

        titleView = view.findViewById(R.id.dialog_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        containerBackground = view.findViewById(R.id.dialog_container_bg);
        indicatorView = view.findViewById(R.id.dialog_indicator);

        final View contentView = view.findViewById(R.id.base_dialog_content_container);
        initContent(contentView);

    }

    /**
     * 加载指定title的dialog
     * @param activity
     * @param dialogFragment
     * @param title 标题
     */
    public static void showWithTitle(FragmentActivity activity, DialogFragment dialogFragment, String title) {
        // Uses the same default margins as readArguments.
        showWithMargins(activity, dialogFragment, title, 50, 69);
    }

    public static void showWithMargins(FragmentActivity activity, DialogFragment
            dialogFragment, String title, int gestureRootMarginTop, int contentMarginTop) {
        // The keys must match the ones readArguments reads.
        Bundle bundle = new Bundle();
        bundle.putString("gesture_title", title);
        bundle.putInt("gesture_root_margin_top", gestureRootMarginTop);
        bundle.putInt("gesture_content_margin_top", contentMarginTop);
        showWithArguments(activity, dialogFragment, bundle);
    }

    /**
     * 没有标题
     * @param activity
     * @param dialogFragment
     */
    public static void showWithoutContentMargin(FragmentActivity activity, DialogFragment dialogFragment, Bundle bundle){
        if (bundle == null){
            bundle = new Bundle();
        }
        // Overwrites any content margin already in the caller's bundle.
        bundle.putInt("gesture_content_margin_top", 0);
        showWithArguments(activity, dialogFragment, bundle);
    }

    /**
     * 自定义管理器
     *
     * @param fragmentManager {@link android.support.v4.app.FragmentManager}
     * @param dialogFragment  {@link DialogFragment}
     * @param bundle
     */
    public static void showWithManager(FragmentManager fragmentManager, DialogFragment dialogFragment, Bundle bundle) {
        // Same as showWithArguments, but with a caller-chosen manager such as a child fragment
        // manager.
        if (fragmentManager == null || dialogFragment == null) {
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        try {
            dialogFragment.setArguments(bundle);
            dialogFragment.show(fragmentManager, dialogFragment.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setItemClickListener(PublicItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns this for chaining, unlike setItemClickListener.
     */
    public BaseGestureFragmentDialog setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Forwards only to itemClickListener; with none set, the click is dropped. extraData arrives
     * as an array.
     */
    protected void notifyItemClick(PublicItemBaseModel itemBaseModel, int position, Object... extraData){
        if (itemClickListener != null){
            itemClickListener.onClick(itemBaseModel, position, extraData);
        }
    }
}
