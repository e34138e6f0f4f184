/*
 * Hosts one BaseWarmFeelingFragment at a time in the base container, and the routed "openClass"
 * extra chooses its class. initData autowires fragmentClassName and keeps the intent extras as
 * arguments. initViews then instantiates the fragment from those values and puts it in the
 * container, so initData has to run before initViews. Button messages from the fragment swap in a
 * new fragment class. Activity results and key events go to whichever fragment is current.
 */
package com.velviria.feelsowarm.listen.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.luojilab.component.componentlib.service.AutowiredService;
import com.luojilab.router.facade.annotation.Autowired;
import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.listen.R;

@RouteNode(path = "/display", desc = "开始直播")
public class LiveDisplayActivity extends BaseWarmFeelingActivity implements BaseWarmFeelingFragment.IOnFragmentInteractionListener {

    private BaseWarmFeelingFragment currentFragment;//当前显示的fragment

    @Override
    protected int getLayoutId() {
        return R.layout.base_container_layout;
    }

    @Override
    protected void initViews() {
        // Relies on initData having already set fragmentClassName and arguments.
        instantiateFragment(fragmentClassName, arguments);
        replaceFragment(R.id.base_container, currentFragment);
    }

    /**
     * 创建显示的fragment实例
     *
     * @param extra 额外的参数
     */
    private void instantiateFragment(String className, Bundle extra) {
        try {
            // Any failure lands in the catch and becomes the same RuntimeException: an unknown
            // class, a class with no usable constructor, or a class that is not a
            // BaseWarmFeelingFragment (a ClassCastException).
            currentFragment = (BaseWarmFeelingFragment) Fragment.instantiate(getActivity(), className, extra);
        } catch (Exception ex) {
            throw new RuntimeException("Fragment must be extends BaseWarmFellingFragment!!!");
        }
    }

    /**
     * 需要显示的Fragment的class的name
     */
    @Autowired
    String fragmentClassName;
    /**
     * 需要跳转带的参数
     */
    private Bundle arguments;

    @Override
    protected void initData() {
        // Fills fragmentClassName from "openClass". The whole extras bundle, openClass included,
        // is then handed to the fragment as its arguments.
        AutowiredService.Factory.getInstance().create().autowire(this);
        if (getIntent() != null) {
            arguments = getIntent().getExtras();
        }
    }

    protected void initListeners() {

    }

    public boolean isSwipeBackEnabled() {
        return false;
    }//禁用侧滑退出

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            // Every result is passed on to the fragment shown at that moment. Results that arrive
            // before initViews has run reach only super.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onButtonClick(View view, Message msg) {
        //切换显示的fragment
        Class<? extends BaseWarmFeelingFragment> cls = (Class<? extends BaseWarmFeelingFragment>) msg.obj;
        instantiateFragment(cls.getName(), msg.getData());
        replaceFragment(R.id.base_container, currentFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press is handed to the fragment and then still falls through to super.onKeyDown,
        // so the activity's default back handling also runs. For other keys the fragment's answer
        // is returned instead of super's.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //后退按钮交给当前fragment处理
            if (currentFragment != null) {
                currentFragment.onBackPressed();
            }
        } else {
            //其他按键交给当前fragment处理
            if (currentFragment != null) {
                return currentFragment.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //回车键按下时交给当前fragment处理
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && currentFragment != null) {
            return currentFragment.onKeyDown(event.getKeyCode(), event);
        }
        return super.dispatchKeyEvent(event);
    }
}
