/*
 * Base class for search result pages that defer a refresh until they are shown. Each page
 * subscribes to EventBus from onCreate to onDestroy. It records the keyword from a refresh event
 * posted by SearchResultFragment, and on the next onFragmentVisible it hands that keyword to
 * doSearch once.
 */
package com.velviria.feelsowarm.search.fragment;

import android.os.Bundle;

import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class SearchResultBaseFragment extends BaseVpLazyFragment {

    private String pendingKeyword;
    private boolean pendingRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 订阅event事件
        EventBusUtils.register(this);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        // The flag is cleared before searching, so one event causes one search.
        if (pendingRefresh) {
            pendingRefresh = false;
            doSearch(pendingKeyword);
        }
    }

    // 线程相关，接收到event事件，切换到主线程
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(EventMessage msg) {
        // Only events whose source is a SearchResultFragment and whose key matches are kept. A
        // newer event overwrites an older pending keyword.
        if (msg.getSource() instanceof SearchResultFragment) {
            if ("search_need_refresh".equals(msg.getKey())) {
                pendingRefresh = true;
                pendingKeyword = (String) msg.getData();
            }
        }
    }

    // Fragment销毁，取消订阅event事件
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    protected abstract void doSearch(String key);
}
