/*
 * Keeps one shared, paged list of friend records loaded from ConstellationApi and pushes each
 * change to listeners registered under a tag. refresh fetches the current page, and
 * LoadRecordsObserver either appends the results and advances page, or marks the end when a page
 * comes back empty. reset goes back to page 1, which empties the list and tells listeners a reload
 * has begun. A successful save triggers reset, and a confirmed delete removes the record locally.
 * The list, page counter and listeners are state shared by all these paths.
 */
package omg.xingzuo.liba_core.util

import android.app.Activity
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.ColorUtils
import com.velviria.feelsowarm.base.util.SpanUtils
import com.velviria.feelsowarm.base.util.ToastUtils
import io.reactivex.disposables.Disposable
import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.api.ConstellationApi
import omg.xingzuo.liba_core.base.basemvp.BaseContract
import omg.xingzuo.liba_core.bean.RecordBean
import omg.xingzuo.liba_core.bean.RecordData
import omg.xingzuo.liba_core.mvp.contract.MyContract

object FriendListManager {

    /**
     * Grows page by page. getRecords hands out this same list, so callers see later changes and
     * can also alter it.
     */
    private val records = mutableListOf<RecordData>()

    /**
     * Keyed by tag, so adding under a tag that is already present replaces the old listener.
     */
    private val listeners = mutableMapOf<String, UpdateFriendListListener>()

    fun addListener(tag: String, listener: UpdateFriendListListener) {
        listeners[tag] = listener
    }

    fun removeListener(tag: String) {
        listeners.remove(tag)
    }

    private fun notifySuccess(isRefresh: Boolean) {
        listeners.forEach { it.value.updateEasyFriendListSuccess(records, isRefresh) }
    }

    private fun notifyFinish() {
        listeners.forEach { it.value.updateEasyFriendListFinish() }
    }

    /**
     * Set when a page returns no data, and cleared only when page 1 is loaded again.
     */
    private var reachedEnd: Boolean = false

    /**
     * Next page to request, starting at 1. It advances only after a non-empty page has been
     * appended.
     */
    private var page = 1

    fun reset() {
        page = 1
        refresh()
    }

    fun getRecords(): MutableList<RecordData> {
        return records
    }

    /**
     * Loading page 1 counts as a refresh: listeners get startUpdateFriendList and the list is
     * emptied before the request, so later pages append to it. For example, after two non-empty
     * pages page is 3, and the next call asks for page 3 with isRefresh false.
     */
    fun refresh() {
        if (page == 1) {
            listeners.forEach { it.value.startUpdateFriendList() }
            reachedEnd = false
            records.clear()
        }
        val isRefresh = page == 1
        ConstellationApi.fetchFriendWeathers(page).subscribe(LoadRecordsObserver(isRefresh))
    }

    fun saveRecord(mRecordData: RecordData, isRefresh: Boolean, view: MyContract.View?) {
        ConstellationApi.saveFriendWeather(
            mRecordData.name,
            mRecordData.avatar,
            mRecordData.gender,
            mRecordData.birthday,
            mRecordData.home_place,
            mRecordData.relation,
            mRecordData.id
        ).subscribe(SaveRecordObserver(view, mRecordData, isRefresh))
    }

    private class SaveRecordObserver(
        val view: MyContract.View?,
        val recordData: RecordData,
        val isRefresh: Boolean
    ) :
        ResultObserver<Void>() {
        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            view?.showLoading("")
        }

        /**
         * A Void body is handled the same way as an empty result, so a successful save always runs
         * through onDataNotFound.
         */
        override fun onNext(t: Void) {
            onDataNotFound()
        }

        override fun onError(
            httpErrCode: Int,
            code: Int,
            msg: String?
        ) {
            view?.hideLoading()
            view?.showToast(msg ?: "")
        }

        /**
         * The list is reloaded from page 1 before the view is told of the save, so listeners
         * receive startUpdateFriendList first.
         */
        override fun onDataNotFound() {
            super.onDataNotFound()
            view?.hideLoading()
            reset()
            view?.saveRecordSuccess(recordData, isRefresh)
        }
    }

    /**
     * Returns without showing a dialog when activity is null. In the confirmation text, the
     * record's name is coloured with the app colour.
     */
    fun confirmDelete(activity: Activity?, recordData: RecordData, view: BaseContract.BaseView?) {
        val activityNotNull = activity ?: return
        val message = SpanUtils().append("你确定要删除").append(recordData.name)
            .setForegroundColor(ColorUtils.getColor(R.color.base_app_color)).append("的档案吗?").create()
        AccompanyCloseTipsDialog(activityNotNull).setTexts(
            message,
            "取消",
            "确定"
        ).setOkCallback(DeleteRecordCallback(recordData, view)).showDialog()
    }

    private class DeleteRecordCallback(
        private val recordData: RecordData,
        private val view: BaseContract.BaseView?
    ) :
        BaseCallBack<Boolean> {
        override fun call(result: Boolean?) {
            onConfirm(result)
        }

        /**
         * 点击确定
         */
        private fun onConfirm(isConfirmed: Boolean?) {
            view?.showLoading("")
            ConstellationApi.deleteFriendWeather(recordData.id).subscribe(
                object : ResultObserver<Void>() {
                    override fun onNext(t: Void) {
                        onDataNotFound()
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        ToastUtils.getInstance().show(
                            ResourceUtil.getString(R.string.constellation_error_data)
                        )
                    }

                    // Only the local copy is removed. The page counter is left unchanged.
                    override fun onDataNotFound() {
                        super.onDataNotFound()
                        removeRecord(recordData.id)
                    }

                    override fun onFinally() {
                        super.onFinally()
                        view?.hideLoading()
                    }
                }
            )
        }
    }

    /**
     * Removes the first record with a matching id, if there is one, then notifies with isRefresh
     * false even when nothing matched.
     */
    private fun removeRecord(id: String) {
        records.firstOrNull { it.id == id }?.let { records.remove(it) }
        notifySuccess(false)
    }

    private class LoadRecordsObserver constructor(private val isRefresh: Boolean) :
        ResultObserver<RecordBean>() {
        /**
         * A null or empty page ends paging. Listeners get the list again only on a refresh, so
         * they see the emptied list, and every listener then gets loadEnd. A non-empty page is
         * appended and page advances, for example from 2 to 3.
         */
        override fun onNext(reportBean: RecordBean) {
            val data = reportBean.data
            if (data.isNullOrEmpty()) {
                reachedEnd = true
                if (isRefresh) {
                    notifySuccess(isRefresh)
                }
                listeners.forEach { it.value.loadEnd() }
            } else {
                records.addAll(data)
                page++
                notifySuccess(isRefresh)
            }
        }

        override fun onError(
            httpErrCode: Int,
            code: Int,
            msg: String?
        ) {
            // Only refresh failures reach listeners as updateEasyFriendListFail. A failure on a
            // later page is not reported, though onFinally still sends the finish notice.
            if (isRefresh) {
                listeners.forEach { it.value.updateEasyFriendListFail(msg) }
            }
        }

        override fun onFinally() {
            super.onFinally()
            notifyFinish()
        }
    }

}
