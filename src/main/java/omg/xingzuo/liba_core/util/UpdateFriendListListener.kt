/*
 * Callbacks for a friend-list load: success with the records and a pull-to-refresh flag, failure,
 * and a finish call after either. The start and load-end hooks have empty default bodies, so
 * implementing them is optional.
 */
package omg.xingzuo.liba_core.util

import omg.xingzuo.liba_core.bean.RecordData

interface UpdateFriendListListener {
    /**
     * 更新好友列表
     * @param mFriendListDetailList 好友列表
     * @param isRefresh 是否是下拉刷新
     */
    fun updateEasyFriendListSuccess(mFriendListDetailList: List<RecordData>, isRefresh: Boolean)

    /**
     * 更新好友列表失败
     */
    fun updateEasyFriendListFail(errorMsg: String?)

    /**
     * 更新好友列表结束,无论成功还是失败都调用该方法
     */
    fun updateEasyFriendListFinish()

    /**
     * 正在加载列表
     */
    fun startUpdateFriendList() {

    }

    /**
     * 数据加载完毕,当没有更多数据时触发
     */
    fun loadEnd() {

    }
}
