// Replacement for the unserved library SmartRefreshLayout 1.1.0: the refresh layout as headers, footers and
// listeners see it (implemented by SmartRefreshLayout).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    /** how far the content follows the finger, 0.5 = half the finger's distance */
    RefreshLayout setDragRate(float rate);

    /** how far the header may be pulled, as a multiple of its height */
    RefreshLayout setHeaderMaxDragRate(float rate);

    /** the pull distance, as a multiple of the header height, from which releasing refreshes */
    RefreshLayout setHeaderTriggerRate(float rate);

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setRefreshHeader(RefreshHeader header, int width, int height);

    RefreshLayout setRefreshFooter(RefreshFooter footer);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(int delayed);

    RefreshLayout finishLoadMoreWithNoMoreData();

    /** pulls the header open and refreshes, as if the user had pulled */
    boolean autoRefresh();
}
