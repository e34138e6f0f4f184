// Replacement for the unserved library SmartRefreshLayout 1.1.0: a pull-down header.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
