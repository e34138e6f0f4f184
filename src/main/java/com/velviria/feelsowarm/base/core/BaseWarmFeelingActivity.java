/*
 * Base activity for the app's screens. onCreate sets up the action bar, then the optional layout,
 * then initHook, initData and initViews in that order, and finally locks the screen to portrait.
 * The fragment helpers keep currentFragment pointing at the fragment they last showed. onKeyDown
 * sends back and other key-down events to that fragment before the default handling runs, and
 * dispatchKeyEvent sends the first Enter press down the same path. Clicks are reported to
 * AutoDataTracker and then forwarded by view id, and getResources keeps the font scale at its
 * default so system font settings do not resize text.
 */
package com.velviria.feelsowarm.base.core;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.plat.base.R;

import oms.mmc.app.BaseActionBarActivity;
import oms.mmc.util.LogUtil;

public abstract class BaseWarmFeelingActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * The fragment that onKeyDown forwards key events to. replaceFragment, replaceFragmentWithTag,
     * both switch methods and setCurrentFragment set it; replaceFragmentByClass does not, so after
     * that call it still names the earlier fragment.
     */
    protected Fragment currentFragment;
    /**
     * Page-load tracking keyed by getTagName(): saveState and saveStateWithValue start a load, and
     * clearState ends it.
     */
    protected PageLoadTracker stateCache = new PageLoadTracker();
    /**
     * When true, dispatchKeyEvent stops turning Enter presses into onKeyDown calls, and the keys
     * go through normal dispatch instead.
     */
    protected boolean suppressEnter = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is configured right after super.onCreate, before any content view is set.
        setupActionBar();
        int layoutId = getLayoutId();
        // A subclass that returns -1 gets no layout here and must set its own content.
        if (layoutId != -1) {
            setContentView(layoutId);
        }
        // The hook runs before initData, so a subclass can prepare state there, such as reading
        // intent extras, that initData and initViews rely on.
        initHook();
        initData();
        initViews();
        try{
            // Any exception thrown by the orientation request is swallowed, so creation still
            // completes if the platform refuses it.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception e){}
    }

    /**
     * 钩子，给子类提供的钩子呢，比如在 initData 之前需要做一些事情，比如在 {@link BaseWarmFeelingActivity#initData()} 之前做一些初始化的操作
     */
    protected void initHook() {
        // The default forwards to initParams, so a subclass may override either name. Overriding
        // initHook without calling super skips initParams.
        initParams();
    }

    /**
     * The same hook under the name some screens override.
     */
    protected void initParams() {
    }

    /**
     * 获取Activity的Layout id
     *
     * @return 返回 Layout id, 如果不需要设置布局，请返回 -1
     */
    protected abstract int getLayoutId();

    /**
     * 初始化视图
     * <p>
     * 注意该方法的调用时机和 {@link BaseWarmFeelingActivity#onCreate(Bundle)}的调用时机
     */
    protected abstract void initViews();

    /**
     * 初始化一些变量
     * <p>
     * 注意该方法的执行时机在 {@link BaseWarmFeelingActivity#initViews()} 之前
     */
    protected abstract void initData();

    /**
     * When the action bar is disabled, it is hidden on KitKat and later and left as it is below
     * KitKat. When it is enabled, its shadow is removed and the home/up button is turned on.
     */
    private void setupActionBar() {
        if (!isActionBarEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.hide();
            return;
        }

        flattenActionBar();
        setHomeUpEnabled(true);
    }

    public boolean isActionBarEnabled() {
        return true;
    }

    /**
     * Replaces the title text with a centred TextView and sets a white background. Nothing happens
     * when there is no action bar or the title is empty. The size goes to
     * TextView.setTextSize(float), which reads it as sp.
     */
    public void setCustomTitle(String title, float size, @ColorInt int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null || TextUtils.isEmpty(title)) return;
        // The built-in title is emptied so it does not show beside the custom view.
        actionBar.setTitle("");
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        TextView tv = new TextView(getActivity());
        tv.setTextSize(size);
        tv.setTextColor(color);
        tv.setText(title);
        actionBar.setCustomView(tv, params);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    protected void setActionBarBackground(Drawable drawable) {
        // With the action bar disabled, this ignores the drawable even if an action bar exists.
        if (!isActionBarEnabled()) {
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 设置OMS SDK的ActionBar的Title有效性
     *
     * @param enabled 有效性
     */
    public void setTitleEnabled(boolean enabled) {
        // With the action bar disabled, this returns early, as setActionBarBackground does.
        if (!isActionBarEnabled()) {
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(enabled);
        }
    }

    /**
     * 设置OMS SDK的ActionBar的HomeUp有效性
     *
     * @param enabled 有效性
     */
    public void setHomeUpEnabled(boolean enabled) {
        // Unlike the setters above, this does not check isActionBarEnabled; it only needs an
        // action bar to exist.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enabled);
            actionBar.setDisplayShowHomeEnabled(enabled);
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }


    /**
     * The title goes only to the support action bar; with no action bar the call has no visible
     * effect.
     */
    @Override
    public void setTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    public void flattenActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 关闭ActionBar底部阴影
            actionBar.setElevation(0);
        }
    }

    /**
     * Each menu click is reported first. The home item finishes the activity, and the item still
     * goes to super, so the return value always comes from super.
     */
    @Override
    @AutoDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        AutoDataTracker.trackMenuItemClick(this,item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * The fragment's simple class name is used as its tag, so switchFragment can find it later by
     * class.
     */
    public void replaceFragment(int containerViewId, Fragment fragment) {
        replaceFragmentWithTag(containerViewId, fragment, fragment.getClass().getSimpleName());
        currentFragment = fragment;
    }

    public void showToast(String msg) {
        ToastUtils.getInstance().show(getActivity(), msg);
    }

    public void showToastResource(int res) {
        ToastUtils.getInstance().show(res);
    }

    /**
     * Uses commitAllowingStateLoss, so it does not throw after state is saved. The commit runs
     * later, while currentFragment changes at once.
     */
    public void replaceFragmentWithTag(final int containerViewId, final Fragment fragment, final String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(containerViewId, fragment, tag);
        ft.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * Fragments are looked up by their simple class name as tag. A missing target is created with
     * the bundle and added to getContainerId(); an existing one is just shown, and the bundle is
     * ignored. The source is hidden only when it is added, visible and isRemove is false. In every
     * other case it is removed, so an already hidden source with isRemove false is removed too.
     */
    public void switchFragment(Class<? extends Fragment> from, Class<? extends Fragment> to, boolean isRemove, Bundle bundle) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        Fragment next = supportFragmentManager.findFragmentByTag(to.getSimpleName());
        if (next == null) {
            next = Fragment.instantiate(getActivity(), to.getName(), bundle);
            fragmentTransaction.add(getContainerId(), next, next.getClass().getSimpleName());
        } else {
            fragmentTransaction.show(next);
        }

        Fragment fromFragment = supportFragmentManager.findFragmentByTag(from.getSimpleName());
        if (fromFragment != null && fromFragment.isAdded() && !fromFragment.isHidden() && !isRemove) {
            fragmentTransaction.hide(fromFragment);
        } else if (fromFragment != null) {
            fragmentTransaction.remove(fromFragment);
        }
        // 一个事务只能提交一次
        fragmentTransaction.commitNowAllowingStateLoss();
        currentFragment = next;
    }


    /**
     * Same as switchFragment but takes the source instance rather than its class. Its commit runs
     * asynchronously, so the fragment manager may not reflect the change yet when this returns.
     */
    public void switchFragmentFrom(Fragment from, Class<? extends Fragment> to, boolean isRemove, Bundle bundle) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        Fragment next = supportFragmentManager.findFragmentByTag(to.getSimpleName());
        if (next == null) {
            next = Fragment.instantiate(getActivity(), to.getName(), bundle);
            fragmentTransaction.add(getContainerId(), next, next.getClass().getSimpleName());
        } else {
            fragmentTransaction.show(next);
        }

        if (from != null && from.isAdded() && !from.isHidden() && !isRemove) {
            fragmentTransaction.hide(from);
        } else if (from != null) {
            fragmentTransaction.remove(from);
        }
        fragmentTransaction.commitAllowingStateLoss();
        currentFragment = next;
    }

    /**
     * Container the switch methods add new fragments to. Subclasses whose layout has no
     * base_container must override this.
     */
    protected int getContainerId() {
        return R.id.base_container;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Passes a fresh empty Bundle, which only reaches the target if that target has to be created.
     */
    public void switchFragment(Class<? extends Fragment> from, Class<? extends Fragment> to, boolean isRemove) {
        switchFragment(from, to, isRemove, new Bundle());
    }



    /**
     * Two passes run. First, a back key down is offered to the current fragment: for
     * BaseWarmFeelingFragment through handleBackPress, and for BaseVpLazyFragment it is consumed
     * when isStatEnabled() returns true. Second, any key down goes to the fragment's
     * onFragmentKeyDown. Because BaseWarmFeelingFragment.onFragmentKeyDown calls handleBackPress
     * again for back, handleBackPress can run twice for one press when it first returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            LogUtil.debug("test", "onKeyDown: " + "keyCode:" + keyCode + " getAction:" + event.getAction() + currentFragment);
            if (currentFragment instanceof BaseWarmFeelingFragment) {
                BaseWarmFeelingFragment currentFragment = (BaseWarmFeelingFragment) this.currentFragment;
                if (currentFragment.handleBackPress()) {
                    return true;
                }
            } else if (currentFragment instanceof BaseVpLazyFragment) {
                if ( ((BaseVpLazyFragment) currentFragment).isStatEnabled() ) {
                    return true;
                }
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof BaseWarmFeelingFragment) {
                BaseWarmFeelingFragment currentFragment = (BaseWarmFeelingFragment) this.currentFragment;
                if (currentFragment.onFragmentKeyDown(keyCode, event)) {
                    return true;
                }
            } else if (currentFragment instanceof BaseVpLazyFragment) {
                if (((BaseVpLazyFragment) currentFragment).onFragmentKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        // Keys no fragment consumed get the default activity handling.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first Enter key-down (repeat count 0) is redirected, and it skips normal
        // dispatch to the focused view. Held-key repeats and key-ups still go through super.
        if (!suppressEnter && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            return onKeyDown(event.getKeyCode(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Used as the stateCache key for this activity.
     */
    public String getTagName() {
        return getClass().getSimpleName();
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        // The click is reported before it is forwarded, so subclasses override onClick(int) and
        // get tracking for free.
        AutoDataTracker.trackViewClick(v);
        onClick(v.getId());
    }

    public void onClick(final int id) {
    }

    /**
     * Passes a null tag, so the fragment's simple class name becomes the tag.
     */
    public void replaceFragmentByClass(@IdRes int containerId, Class<? extends Fragment> baseClass, @Nullable Bundle args, boolean addToBackStack) {
        replaceFragmentByClass(containerId, baseClass, null, args, addToBackStack);
    }

    /**
     * Reuses a fragment already registered under the tag, otherwise creates one by class name.
     * Non-null args are set on either one. The new fragment is not recorded in currentFragment.
     */
    public void replaceFragmentByClass(@IdRes int containerId, Class<? extends Fragment> baseClass, String tag, @Nullable Bundle args, boolean addToBackStack) {
        if (TextUtils.isEmpty(tag)) {
            tag = baseClass.getSimpleName();
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(getActivity(), baseClass.getName());
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            // The back-stack entry has no name, so popping the back stack reverses this replace.
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public FragmentActivity asFragmentActivity() {
        return this;
    }

    public void clearState() {
        // Ends the load that saveState or saveStateWithValue started.
        stateCache.onLoaded();
    }

    public void saveStateWithValue(int page) {
        // Starts a load entry under this activity's tag name together with the page number.
        stateCache.startLoading(getTagName(), page);
    }

    public void saveState() {
        stateCache.startLoading(getTagName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A non-default font scale triggers getResources(), whose override resets the scale before
        // super handles the change. The return value is not needed.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Whenever the current font scale is not 1, the resources are updated with a Configuration
     * holding default values for every field, not just fontScale. For example, with a system font
     * scale of 1.3, text is then measured at 1.0. If any step throws, the resources from super are
     * returned unchanged.
     */
    @Override
    public Resources getResources() {
        try {
            Resources res = super.getResources();
            if (res.getConfiguration().fontScale != 1) { // 非默认值
                final Configuration newConfig = new Configuration();
                newConfig.setToDefaults();
                res.updateConfiguration(newConfig, res.getDisplayMetrics());
                this.createConfigurationContext(newConfig);
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return super.getResources();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
