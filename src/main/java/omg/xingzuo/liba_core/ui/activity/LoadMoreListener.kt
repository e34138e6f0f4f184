/*
 * Loads the next friend list page by calling FriendListManager.refresh() when the adapter asks for
 * more.
 */
package omg.xingzuo.liba_core.ui.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import omg.xingzuo.liba_core.util.FriendListManager

internal object LoadMoreListener : BaseQuickAdapter.RequestLoadMoreListener {
    override fun onLoadMoreRequested() {
        FriendListManager.refresh()
    }

}
