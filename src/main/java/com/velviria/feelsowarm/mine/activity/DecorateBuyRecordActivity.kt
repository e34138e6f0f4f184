/*
 * Shows the user's decoration purchase records with pull-to-refresh and adapter-driven load-more.
 * The DecorateCenterPresenter created here loads the records and reports back through the View
 * callbacks. On success, the adapter is given a copy of the presenter's decorateBuyRecord list. A
 * state view switches between the loading, content and empty states. Each row's "look" button
 * opens DecorateWhetherToActiveDialog for that record's logId, and clicks are throttled to one per
 * 1500 ms.
 */
package com.velviria.feelsowarm.mine.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import anet.channel.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpActivity
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader
import com.velviria.feelsowarm.base.util.RecycleViewDivider
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.adapter.DecorateBuyRecordAdapter
import com.velviria.feelsowarm.mine.model.DecorateBuyRecordModel
import com.velviria.feelsowarm.mine.presenter.DecorateCenterIProtocol
import com.velviria.feelsowarm.mine.presenter.DecorateCenterPresenter
import com.velviria.feelsowarm.mine.ui.dialog.DecorateWhetherToActiveDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.mine_activity_buy_recorad.*

class DecorateBuyRecordActivity : BaseWarmFeelingMvpActivity<BasePresenter>(), DecorateCenterIProtocol.View, OnRefreshListener {

    // The time of the last accepted "look" click. Starting at 0 lets the first click through,
    // because any current time minus 0 exceeds the interval.
    private var mLastClickTime: Long = 0L

    // 防止重复点击的时间间隔
    private val mClickIntervalMillis: Long = 1500L

    companion object {
        /**
         * Sent as the tag on every loadBuyRecord call. Inside a companion object, javaClass is the
         * companion's own class, so this holds the companion's simple name.
         */
        private val className: String = javaClass.simpleName
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_activity_buy_recorad
    }

    override fun createPresenter(): BasePresenter {
        // newPresenter only builds the DecorateCenterPresenter bound to this view.
        return newPresenter()
    }

    fun isLightStatusBar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dark status-bar content is requested so that it stays visible on the white color set
        // below.
        StatusBarUtil.setStatusBarLightMode(this, true)
        StatusBarUtil.setTitleBarPadding(this, findViewById<View>(R.id.mine_decorate_give_title_bar))

        //将状态栏设为白色
        StatusBarUtil.setStatusBarColor(this, Color.WHITE)
    }

    fun newPresenter():DecorateCenterPresenter{
        return DecorateCenterPresenter(this)
    }

    override fun initViews() {

        // The refresh layout handles pull-to-refresh only. Its own load-more is turned off because
        // paging comes from the adapter's load-more listener instead.
        vRecordSmartRefresh.setRefreshHeader(ClassicsWarmHeader(activity!!))
        vRecordSmartRefresh.setEnableLoadMore(false)
        vRecordSmartRefresh.setEnableRefresh(true)
        vRecordSmartRefresh.setOnRefreshListener(this)

        vDecorateRecordList.layoutManager = LinearLayoutManager(Utils.context)
        vDecorateRecordList.adapter = mAdapter
        vDecorateRecordList.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL))
        vMineRecordBarBack.setOnClickListener{finish()}

        // Child clicks inside rows, such as the "look" button, go to the throttled listener built
        // below.
        mAdapter.setOnItemChildClickListener(createItemChildClickListener())

        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // A load-more request passes isLoadMore as true, which sets it apart from the
                // initial load and refresh.
                loadBuyRecordPage()
            }
        }, vDressList)

    }

    private fun loadBuyRecordPage() {
        (this.presenter as DecorateCenterIProtocol.Presenter).loadBuyRecord(className, true)
    }

    override fun initData() {
        // The first load shows the full-screen loading state over the refresh layout instead of a
        // pull indicator.
        vRecordStateView.showLoading(vRecordSmartRefresh)
        (presenter as DecorateCenterIProtocol.Presenter).loadBuyRecord(className, isLoadMore = false)
    }

    override fun onLoadingDataSuccess() {
        vRecordStateView.showContent(vRecordSmartRefresh)
        // toMutableList gives the adapter its own copy, so later changes to the presenter's list
        // do not change the shown rows until the next success.
        mAdapter.setNewData((presenter as DecorateCenterIProtocol.Presenter).decorateBuyRecord.toMutableList())
    }

    override fun onDataIsEmpty() {
        // The empty state is shown over the list, and the adapter is notified so its rows are
        // redrawn.
        vRecordStateView.showEmpty(vDecorateRecordList)
        mAdapter.notifyDataSetChanged()
    }

    override fun onLoadingDataFailure(errorMsg: String) {
    }

    override fun onRefreshFinish() {
        vRecordSmartRefresh.finishRefresh()
    }

    override fun onLoadMoreFinish() {
        mAdapter.loadMoreComplete()
    }

    override fun onLoadMoreEnd() {
        mAdapter.loadMoreEnd()
    }

    // Pull-to-refresh repeats the initial request with isLoadMore set to false, but it does not
    // show the loading state.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        (presenter as DecorateCenterIProtocol.Presenter).loadBuyRecord(className, isLoadMore = false)
    }

    override fun onActiveOrWear(isWear: Boolean) {
    }

    override fun onWearFailure(errorMsg: String) {
    }

    // The adapter is created lazily on first use in initViews, after the activity exists, so this
    // can be passed in as a valid reference.
    private val mAdapter: DecorateBuyRecordAdapter by lazy {
        DecorateBuyRecordAdapter(this)
    }

    private  fun createItemChildClickListener(): BaseQuickAdapter.OnItemChildClickListener {
        return object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                when (view.id) {
                    R.id.vBuyRecordLook -> {
                        val currentTime: Long = System.currentTimeMillis()
                        // For example, with clicks at 10000 and 11000 ms the second is ignored
                        // because 1000 is not greater than 1500, while a click at 11600 is
                        // accepted. The window is measured from the last accepted click only.
                        if (currentTime - mLastClickTime > mClickIntervalMillis) {
                            Log.e("TAG", "$currentTime")
                            // The row is cast to DecorateBuyRecordModel, and the !! throws if the
                            // adapter has no item at that position.
                            DecorateWhetherToActiveDialog.newInstance((mAdapter.getItem(position)!! as DecorateBuyRecordModel).logId)
                                    .apply { show(supportFragmentManager, javaClass.simpleName) }
                            mLastClickTime = currentTime
                        }

                    }
                }
            }

        }
    }



}
