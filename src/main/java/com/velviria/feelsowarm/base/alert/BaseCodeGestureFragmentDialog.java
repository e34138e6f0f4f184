/*
 * Shows a bottom-anchored dialog whose content sits inside a GestureConstraintLayout that can drag
 * the content and dismiss the dialog. onCreateView inflates the gesture root, adds the subclass
 * content under a fixed id, and routes the layout's callback to dismiss(). onViewCreated hands the
 * content to initContent. After the first layout pass it also sets the drag limit and the touch
 * band from the measured content size. onStart then places the window at the bottom, full width
 * and wrap height. Static helpers show any DialogFragment and swallow failures, and the lifecycle
 * overrides report to AutoDataTracker.
 */
package com.velviria.feelsowarm.base.alert;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.base.view.GestureConstraintLayout;
import com.velviria.feelsowarm.base.view.LiverRoomGuardTipView;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.plat.base.R;

/**
 * <pre>
 * 如非必要请勿直接继承该类，考虑继承{@link com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog} */
public abstract class BaseCodeGestureFragmentDialog extends DialogFragment
        implements LiverRoomGuardTipView.onGuardUnselListener {

    /**
     * Root view created in onCreateView and null before then; methods that use it without a null
     * check must be called after the view exists.
     */
    protected GestureConstraintLayout gestureLayout;
    /**
     * Private and not reassigned in this class, so getDimAmount yields 0 (no dimming) unless a
     * subclass overrides it.
     */
    private float dimAmount = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView and gestureLayout are the same object; the cast requires the layout's root
        // element to be a GestureConstraintLayout.
        View rootView = gestureLayout = (GestureConstraintLayout)
                inflater.inflate(R.layout.base_dialog_gesture_fragment, container, false);
        View contentView;
        // With the default false, any children declared in the layout file stay and the content is
        // added after them; returning true leaves only the content.
        if (shouldRemoveViews()) {
            gestureLayout.removeAllViews();
        }
        contentView = createContentView(gestureLayout);
        // The fixed id lets onViewCreated, here and in subclasses, find the content again with
        // findViewById.
        contentView.setId(R.id.base_dialog_content_container);
        gestureLayout.addView(contentView, createLayoutParams());
        // Whenever the gesture layout fires its callback, the dialog is dismissed.
        gestureLayout.setCallBack(new GestureConstraintLayout.CallBack() {
            @Override
            public void call() {
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * Inflates with attachToRoot false, so onCreateView's addView attaches the view with
     * createLayoutParams instead of the XML params. getLayoutId defaults to 0, so a subclass must
     * override this method or getLayoutId.
     */
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(getLayoutId(), container, false);
    }

    protected ViewGroup.LayoutParams createLayoutParams() {
        return new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
    }

    protected int getLayoutId() {
        return 0;
    }

    /** The fragment's view; throws before onCreateView and after onDestroyView. */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view now");
        }
        return view;
    }

    protected abstract void initContent(View contentView);

    @AutoDataInstrumented
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AutoDataTracker.trackFragmentViewCreated(this, view, savedInstanceState);
        // The view passed here is the one onCreateView returned, which is gestureLayout itself.
        gestureLayout.setScrollView(view);
        final View contentView = view.findViewById(R.id.base_dialog_content_container);
        initContent(contentView);
        // Posting defers the work until after layout, when measured sizes are known. For example,
        // a 2000 px screen and 800 px of content give top = 1200 and a max move of 400. The touch
        // band then runs from y 1200 to 1200 + getContentHeight(). This assumes the content ends
        // at the screen bottom, which the bottom window gravity provides.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int screenHeight = ScreenUtils.getScreenHeight(ApplicationHolder.getContext());
                int width = contentView.getMeasuredWidth();
                int height = contentView.getMeasuredHeight();
                int top = screenHeight - height;
                // Integer division: an odd height such as 801 gives 400.
                gestureLayout.setMaxMoveHeight(height / 2);

                RectF inRange = new RectF();
                inRange.set(0, top, width, top + getContentHeight());
                gestureLayout.setInRange(inRange);
            }
        });
    }

    /**
     * 手势响应区域的高度（自内容顶部算起）
     */
    protected int getContentHeight() {
        // The band is 69 dp tall by default, for example 138 px at density 2.
        return dpToPx(69);
    }

    /**
     * The cast truncates: 69 dp at density 2.75 is 189.75, which becomes 189. getResources
     * requires the fragment to be attached.
     */
    protected int dpToPx(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * The dialog window exists by onStart, and this runs on every start, so the window attributes
     * are reapplied each time the fragment restarts.
     */
    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
    }

    protected float getDimAmount() {
        return dimAmount;
    }

    /**
     * Subclasses may replace this entirely, as BaseGestureFragmentDialog does. The transparent
     * background leaves only the content view visible.
     */
    public void setupWindow() {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.dimAmount = getDimAmount();
        window.setAttributes(params);
    }

    /**
     * A null activity or dialog is ignored. A missing bundle becomes an empty one, so
     * getArguments() is non-null in subclasses that read it in onCreate. The fragment tag is the
     * simple class name. Exceptions, such as showing after state is saved, are printed and
     * swallowed.
     */
    public static void showWithArguments(FragmentActivity activity, DialogFragment dialogFragment, Bundle bundle) {
        if (activity == null || dialogFragment == null) {
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        try {
            dialogFragment.setArguments(bundle);
            dialogFragment.show(activity.getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets no arguments, so a dialog that reads arguments in onCreate must have them set before
     * this call.
     */
    public static void showDialog(FragmentActivity activity, DialogFragment dialogFragment){
        try {
            dialogFragment.show(activity.getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否可上下滑动
     * @param canScroll
     */
    public void setScrollEnabled(boolean canScroll) {
        // Dereferences gestureLayout directly, so it must be called after onCreateView.
        gestureLayout.setCanScroll(canScroll);
    }

    public void setOnScrollViewPullListener(GestureConstraintLayout.OnScrollViewPullListener onScrollViewPullListener) {
        // A call made before the view exists is silently dropped rather than stored.
        if (gestureLayout != null) {
            gestureLayout.setOnScrollViewPullListener(onScrollViewPullListener);
        }
    }

    /**
     * Guard-tip callback: closes this dialog.
     */
    @Override
    public void dismissRewardDialog() {
        dismiss();
    }

    protected boolean shouldRemoveViews() {
        return false;
    }

    /**
     * Each tracked lifecycle override below calls super first and then reports the event to
     * AutoDataTracker.
     */
    @AutoDataInstrumented
    @Override
    public void onDestroy() {
        super.onDestroy();
        AutoDataTracker.trackFragmentDestroy(this);
    }

    @AutoDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AutoDataTracker.trackFragmentHiddenChanged(this, hidden);
    }

    @AutoDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        AutoDataTracker.trackFragmentResume(this);
    }

    @AutoDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AutoDataTracker.trackFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
