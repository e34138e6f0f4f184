/*
 * Base fragment for the app's pages. By default onCreateView inflates a shared layout with a
 * toolbar and a ViewStub, and onViewCreated then sets up the toolbar and fills the stub with
 * getLayoutId(). A subclass that returns false from usesBaseLayout gets its own layout inflated
 * directly instead. Both view callbacks are final, so subclasses work through initViews, which
 * runs first, and then initData. The hosting activity drives key handling: the back key reaches
 * handleBackPress, and other keys reach onFragmentKeyDown.
 */
package com.velviria.feelsowarm.base.core;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.FragmentNameUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.plat.base.R;

import oms.mmc.app.fragment.BaseFragment;

public abstract class BaseWarmFeelingFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    /**
     * Static and shared by every instance; only fragments that skip the base layout update it when
     * they create their view.
     */
    public static String lastSimpleName;
    /** Request tag of the pages that share one. */
    public static final String TAG = "BaseWarmFeelingFragment";

    private Toolbar toolbar;

    protected PageLoadTracker stateCache = new PageLoadTracker();

    /**
     * Final, so the layout choice is made only through usesBaseLayout and getLayoutId.
     */
    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!usesBaseLayout()) {
            lastSimpleName = getClass().getSimpleName();
            return inflater.inflate(getLayoutId(), container, false);
        }
        return inflater.inflate(R.layout.base_fragment, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar and stub exist only in the base layout, so both steps are skipped for a
        // subclass's own layout.
        if (usesBaseLayout()) {
            initToolbar();
            inflateStub();
        }
        initViews(view);
        initData();
    }

    /**
     * Replaces base_viewstub with the subclass layout. It returns silently when the fragment has
     * no view yet.
     */
    private void inflateStub() {
        ViewGroup stubView = (ViewGroup) getView();
        if (stubView == null) return;
        ViewStub contentStub = (ViewStub) findView(R.id.base_viewstub);
        contentStub.setLayoutResource(getLayoutId());
        contentStub.inflate();
    }

    /**
     * When isStatusBarPadded is true, DateUtils.applyElevation is applied to the toolbar. When
     * showsBackArrow is true, the navigation icon finishes the host activity.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findView(R.id.base_toolbar); //fragment 下，在这里初始化

        if (isStatusBarPadded()) {
            DateUtils.applyElevation(toolbar);
        }

        if (showsBackArrow()) {
            toolbar.setNavigationIcon(R.drawable.base_back_arrow);
            toolbar.setNavigationOnClickListener(this::finishActivity);
        }
    }

    private void finishActivity(View v) {
        // Guards against a click that arrives after the fragment has detached from its activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves every toolbar menu click unconsumed.
        return false;
    }

    /**
     * 展示一个Toast
     *
     * @param msg 消息
     */
    public void showToast(String msg) {
        ToastUtils.getInstance().show(msg);
    }


    /**
     * 展示一个Toast
     *
     * @param res 资源ID
     */
    public void showToastResource(int res) {
        ToastUtils.getInstance().show(res);
    }

    /**
     * 处理onBackPress
     * 如果你想在Fragment中也处理onBackPress的行为时，可使用返回
     * <code>true</code> 该方法在 {@link BaseWarmFeelingFragment#onFragmentKeyDown(int, KeyEvent)}之前调用
     *
     * @return 返回true 表示拦截后续父类的调用
     * @see BaseWarmFeelingFragment#onFragmentKeyDown(int, KeyEvent)
     */
    public boolean handleBackPress() {
        return false;
    }

    /**
     * handleBackPress under the name the container activities call and some fragments override.
     */
    public boolean onBackPressed() {
        // Alias kept for callers and overrides that use this name; it returns whatever
        // handleBackPress decides.
        return handleBackPress();
    }

    /**
     * onFragmentKeyDown under the name the container activities call and some fragments override.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Alias that forwards to onFragmentKeyDown, so back still reaches handleBackPress.
        return onFragmentKeyDown(keyCode, event);
    }

    public boolean isStatusBarPadded() {
        return true;
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // A back key down is answered only by handleBackPress, so super never sees it. Every other
        // key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return handleBackPress();
        }
        return super.onFragmentKeyDown(keyCode, event);
    }

    public static void setClickListeners(View.OnClickListener clickListener, View... views) {
        // Does nothing when the listener is null or no views are given, and skips each null view
        // in the list.
        if (clickListener == null || views == null || views.length == 0) {
            return;
        }
        for (View view : views) {
            if (view != null)
                view.setOnClickListener(clickListener);
        }
    }

    public <T extends View> T findViewById(@IdRes int res) {
        // Returns null before the view is created or after it is destroyed. The unchecked cast
        // fails where the result is assigned if the view is of another type.
        if (getView() == null) return null;
        return getView().findViewById(res);
    }

    public <T> T getHostActivity() {
        // Unchecked cast: a wrong type argument fails only where the result is used.
        return (T) getActivity();
    }

    public String getTagName(){
        return getClass().getSimpleName();
    }

    @Override
    public String getPageName() {
        // Unlike the activity, which uses its simple class name, the fragment's stateCache key is
        // this page name.
        return FragmentNameUtils.getFragmentName(this);
    }

    protected BaseWarmFeelingFragment getFragment() {
        return this;
    }

    public void saveState() {
        stateCache.startLoading(getPageName());
    }

    public void saveStateWithValue(int page) {
        stateCache.startLoading(getPageName(), page);
    }

    public void clearState() {
        stateCache.onLoaded();
    }

    protected boolean hasCustomAnimation() {
        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Without custom animation, null leaves the transaction's own animation in place.
        if (!hasCustomAnimation()) {
            return null;
        }
        // A fragment opening slides in from the bottom, and one closing slides out to the bottom.
        // The other side of each transition, and any other transit value, gets null.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return AnimationUtils.loadAnimation(getContext(), R.anim.base_bottom_in);
            } else {
                return null;
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                return null;
            } else {
                return AnimationUtils.loadAnimation(getContext(), R.anim.base_bottom_out);
            }
        }
        return null;
    }

    /**
     * 初始化视图
     * <p>
     * 注意该方法的调用时机和 {@link BaseWarmFeelingFragment#onViewCreated(View, Bundle)}}的调用时机
     * 如果你需要依赖于 toolbar，请查看 {@link BaseWarmFeelingFragment#initToolbar()}方法
     *
     * @param view 容器根视图，根据 {@link BaseWarmFeelingFragment#usesBaseLayout()} 是否返回 true , 返回相应的 view
     */
    protected abstract void initViews(View view);

    /**
     * 是否使用通用的基础布局,该布局包含
     * toolbar 以及正常的内容视图。
     * <p>
     * 注意该方法的执行时机在 {@link BaseWarmFeelingFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)} 之中
     *
     * @return 返回一个 boolean 值
     * <code>true</code> 默认使用
     */
    public boolean usesBaseLayout() {
        return true;
    }

    /**
     * 获取Piece的Layout id
     *
     * @return 返回 Layout id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化一些变量
     * <p>
     * 注意该方法的执行时机在 {@link BaseWarmFeelingFragment#initViews(View)} 之后
     */
    protected abstract void initData();
    /**
     * 是否显示返回箭头
     * @return true 显示
     */
    public boolean showsBackArrow() {
        return true;
    }

    public interface IOnFragmentInteractionListener {
        void onButtonClick(View view, Message msg);
    }


    @Override
    public void onClick(View v) {
    }
}
