/*
 * A base fragment for pager pages that delays onBindContent until its view exists and it is
 * visible to the user. onViewCreated, onDestroyView and setUserVisibleHint maintain the
 * viewCreated, contentBound and userVisible flags. onLoadedData binds content at most once per
 * created view. Changes in visibility go to onFragmentVisible or onFragmentInvisible and are
 * passed on to child lazy fragments that have bound content. It also provides lifecycle observer
 * hooks, key forwarding, toasts and page-load tracking.
 */
package com.velviria.feelsowarm.base.ui.fragment;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.feelsowarm.base.util.FragmentNameUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ToastUtils;

import java.util.List;

import oms.mmc.app.fragment.BaseFragment;

public abstract class BaseVpLazyFragment extends BaseFragment
        implements LifecycleObserver, IFragmentInflate, IFragmentVisibleCallbak {
    /**
     * Static, so all instances share it; each onCreate overwrites it with the latest fragment's
     * class name.
     */
    protected static String simpleName = null;

    //根布局
    private View rootView;
    //控制数据加载
    protected boolean userVisible = true; // 对用户是否可见,默认为true
    /**
     * Both flags are reset in onDestroyView, so a recreated view binds its content again.
     */
    protected boolean viewCreated = false;
    protected boolean contentBound = false;

    //页面统计
    protected PageLoadTracker pageStats = new PageLoadTracker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        simpleName = this.getClass().getSimpleName();
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = onInflaterRootView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        onFindViews(view);
        // userVisible defaults to true, so a fragment that never gets a visibility hint binds at
        // once. If the hint was false, binding waits for onLoadedData.
        if (userVisible) {
            onBindContent();
            contentBound = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        contentBound = false;
    }

    //view初始化完成且内容尚未绑定时绑定内容
    @Override
    public void onLoadedData() {
        // The hint can arrive before the view exists; contentBound then stays false, and
        // onViewCreated binds the content later.
        if (!viewCreated) {    //还未初始化view这里返回
            return;
        }
        if (!contentBound) {
            onBindContent();
            contentBound = true;
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Reads the hint back from super rather than using the parameter.
        if (getUserVisibleHint()) {
            onLoadedData();
            onFragmentVisible();

        } else {
            onFragmentInvisible();
        }
        dispatchVisibilityToChildren(isVisibleToUser);
    }

    /**
     * 可见性(主动)传递给子fragment
     */
    private void dispatchVisibilityToChildren(boolean isVisibleToUser) {
        if (!isAdded()) {
            return;
        }
        List<Fragment> children = getChildFragmentManager().getFragments();
        if (children == null) {
            return;
        }
        for (Fragment child : children) {
            if (!(child instanceof BaseVpLazyFragment)) {
                continue;
            }
            if (!child.isAdded()) {
                continue;
            }
            BaseVpLazyFragment lazyChild = (BaseVpLazyFragment) child;
            // Children whose view is gone or whose content is not bound get no visibility
            // callback.
            if (!lazyChild.viewCreated || !lazyChild.contentBound) {
                continue;
            }
            if (isVisibleToUser) {
                lazyChild.onFragmentVisible();
            } else {
                lazyChild.onFragmentInvisible();
            }
        }
    }

    /**
     * ui可见回调
     */
    @Override
    public void onFragmentVisible() {

    }

    /**
     * ui不可见回调
     */
    @Override
    public void onFragmentInvisible() {

    }

    /**
     * These run only once this object is registered as an observer of a Lifecycle. Start counts as
     * visible whatever userVisible holds.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onActivityStart() {
        this.onFragmentVisible();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onActivityStop() {
        this.onFragmentInvisible();
    }

    /**
     * onFragmentKeyDown under the name the pager hosts call and their pages override.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return onFragmentKeyDown(keyCode, event);
    }

    public void showToast(String msg) {
        ToastUtils.getInstance().show(getContext(), msg);
    }

    //以下是页面统计的内容
    @Override
    public String getPageName() {
        return FragmentNameUtils.getFragmentName(this);
    }

    public void onPageStart() {
        // The page name starts the tracker's timing; onPageEnd stops it, so it should follow this
        // call.
        pageStats.startLoading(getPageName());
    }

    public void onPageEnd() {
        pageStats.onLoaded();
    }

    public boolean isStatEnabled() {
        // Returns false here; subclasses override it to turn statistics on.
        return false;
    }
}
