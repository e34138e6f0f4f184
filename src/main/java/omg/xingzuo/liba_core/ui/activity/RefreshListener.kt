/*
 * Handles pull-to-refresh on the friend list by calling FriendListManager.reset(), the same call
 * made once the fortune header is ready.
 */
package omg.xingzuo.liba_core.ui.activity

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import omg.xingzuo.liba_core.util.FriendListManager

internal object RefreshListener : OnRefreshListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        FriendListManager.reset()
    }

}
