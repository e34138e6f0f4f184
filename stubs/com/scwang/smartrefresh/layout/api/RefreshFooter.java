// Replacement for the unserved library SmartRefreshLayout 1.1.0: a pull-up footer.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** shows or clears the "no more data" state; returns whether the footer supports it */
    boolean setNoMoreData(boolean noMoreData);
}
