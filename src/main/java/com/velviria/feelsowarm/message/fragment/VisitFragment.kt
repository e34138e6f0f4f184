/*
 * Shows a paged list of visit messages with pull-to-refresh and load-more, with a presenter
 * fetching the data and calling back into this view. initViews wires the views and builds the
 * adapter on the presenter's data list, then initData starts the first request. The presenter
 * later calls back to end the refresh or load-more, redraw the list, switch the state view between
 * loading, content, empty and failure, or turn off load-more. The back icon and the back key both
 * switch the host activity to MsgCenterFragment.
 */
package com.velviria.feelsowarm.message.fragment

import android.view.KeyEvent
import android.view.View
import android.support.v7.widget.RecyclerView
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.util.StatusBarUtil
import com.velviria.feelsowarm.base.ui.ClassicsWarmFooter
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader
import com.velviria.feelsowarm.base.view.PlatLoadStateView
import com.velviria.feelsowarm.message.MessageDisplayActivity
import com.velviria.feelsowarm.message.R
import com.velviria.feelsowarm.message.adapter.VisitMessageAdapter
import com.velviria.feelsowarm.message.presenter.VisitPresenter
import com.velviria.feelsowarm.message.presenter.VisitProtocol
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.message_activity_visit.*
import java.util.Objects

class VisitFragment : BaseWarmFeelingMvpFragment<VisitProtocol.Presenter>(), VisitProtocol.View {
    override fun createPresenter(): VisitProtocol.Presenter {
        return VisitPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.message_activity_visit
    }

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var listView: RecyclerView
    private lateinit var adapter: VisitMessageAdapter
    private lateinit var stateView: PlatLoadStateView

    override fun initViews(view: View?) {
        StatusBarUtil.setImmersiveStatusBar(activity, true)
        StatusBarUtil.fitStatusBarHeight(context, vTopBar)
        // A fixed session id, registered with the NIM message service as the current peer-to-peer
        // chatting account.
        val sessionId = "40000000"
        NIMClient.getService(MsgService::class.java).setChattingAccount(sessionId, SessionTypeEnum.P2P)
        refreshLayout = findView(R.id.base_list_refresh) as SmartRefreshLayout
        listView = findView(R.id.base_list_rv) as RecyclerView
        stateView = findView(R.id.base_list_wait) as PlatLoadStateView
        val layoutManager = VirtualLayoutManager(Objects.requireNonNull(context))
        listView.layoutManager = layoutManager
        // The adapter reads the presenter's data list, so the presenter changes that data and the
        // view only redraws it in notifyListView.
        val data = presenter.getPresenterData()
        adapter = VisitMessageAdapter(activity, data)
        listView.adapter = adapter
        refreshLayout.setEnableLoadMore(true)
        // Load-more asks for the next page with reqVisitData(false, false), while refresh and
        // retry pass true as the first argument.
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                presenter.reqVisitData(false, false)
            }
        })
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Load-more is turned on again here because loadMoreEnd or onDataIsEmpty may have
                // turned it off for the previous data.
                refreshLayout.setEnableLoadMore(true)
                presenter.reqVisitData(true, false)
            }
        })
        // The !! throws if the fragment is not attached to an activity when views are built.
        refreshLayout.setRefreshHeader(ClassicsWarmHeader(this.getActivity()!!))
        refreshLayout.setRefreshFooter(ClassicsWarmFooter(this.getActivity()!!))
        vBackIv.setOnClickListener {
            returnToMsgCenter()
        }
        stateView.setEmptyClickListener(View.OnClickListener {
            refreshLayout.setEnableLoadMore(true)
            presenter.reqVisitData(true, true)
        })
    }

    override fun showLoading() {
        stateView.showLoading(refreshLayout)
    }

    /**
     * Stops only the indicator that started the request, the header for a refresh and the footer
     * for a load-more.
     */
    override fun loadFinish(isRefresh: Boolean) {
        if (isRefresh) {
            refreshLayout.finishRefresh()
            return
        }

        refreshLayout.finishLoadMore()
    }

    override fun loadMoreEnd() {
        refreshLayout.setEnableLoadMore(false)
    }

    override fun usesBaseLayout(): Boolean {
        return false
    }

    override fun initData() {
        presenter.reqVisitData(true, true)
    }

    override fun notifyListView() {
        adapter.notifyDataSetChanged()
    }

    override fun onLoadingDataSuccess() {
        stateView.showContent(refreshLayout)
    }

    override fun onLoadingDataFailure(errorMsg: String) {
        // The retry listener reloads from the first page and turns load-more back on, the same as
        // the empty-view click.
        stateView.showFail(refreshLayout, View.OnClickListener {
            refreshLayout.setEnableLoadMore(true)
            presenter.reqVisitData(true, true)
        })
    }

    /**
     * Load-more is turned off so the footer does not ask for more pages while the list is empty.
     */
    override fun onDataIsEmpty() {
        stateView.showEmpty(refreshLayout)
        refreshLayout.setEnableLoadMore(false)
    }

    /**
     * The cast throws if the host activity is not a MessageDisplayActivity.
     */
    private fun returnToMsgCenter() {
        (activity as MessageDisplayActivity).switchFragment(VisitFragment::class.java, MsgCenterFragment::class.java, true)
    }

    override fun onFragmentKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back key's ACTION_DOWN is consumed, and the !! throws if the event is null.
            // Its ACTION_UP and all other keys go to the base class.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                returnToMsgCenter()
                return true
            }
        }
        return super.onFragmentKeyDown(keyCode, event)
    }
}
