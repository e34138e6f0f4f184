/*
 * Shows a refreshable, pageable list of accompany entries and advertisements, plus a floating
 * button with an unread-order badge and a float container whose visibility follows a mini-float
 * callback. initViews sets up the shared helpers, the list and the refresh layout, then asks the
 * presenter for the first page. The presenter answers through the View methods below, which
 * replace, append, end or fail the list and switch the state view. Pull-to-refresh, the retry taps
 * on the fail and empty states, and those state views all lead back to refreshPageData. onDestroy
 * undoes the singleton wiring done in initViews.
 */
package com.velviria.feelsowarm.accompany.fragment

import android.support.v7.widget.DividerItemDecoration
import android.view.View

import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.accompany.R
import com.velviria.feelsowarm.accompany.adapter.AccompanyListAdapter
import com.velviria.feelsowarm.accompany.dialog.AccompanyMoreDialogFragment
import com.velviria.feelsowarm.accompany.model.AccompanyListV2Model
import com.velviria.feelsowarm.accompany.presenter.AccompanyHomeIProtocol
import com.velviria.feelsowarm.accompany.presenter.AccompanyHomePresenter
import com.velviria.feelsowarm.accompany.util.AccompanyDialogManager
import com.velviria.feelsowarm.accompany.util.ItemClickTouchHelper
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog
import com.velviria.feelsowarm.base.bean.AdvertisementModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.helper.ListRefreshHelper
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.view.LoadingHeader
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager
import com.velviria.feelsowarm.service.accompany.AccompanyService
import com.velviria.feelsowarm.service.friends.FriendsService
import com.velviria.feelsowarm.service.interf.ISwipeToTopListener
import com.velviria.feelsowarm.service.main.MainService
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.feelsowarm.service.user.UserService
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.accompany_fragment_home.*

import java.util.Objects

class AccompanyHomeFragment : BaseWarmFeelingMvpFragment<AccompanyHomeIProtocol.Presenter>(), AccompanyHomeIProtocol.View, ISwipeToTopListener {

    override fun createPresenter(): AccompanyHomeIProtocol.Presenter {
        return newPresenter()
    }

    override fun swipeToTop() {
        // Called through ISwipeToTopListener. It hands the refresh layout, the list and the value
        // 8 to ListRefreshHelper, whose own rule decides whether a refresh starts.
        ListRefreshHelper.autoRefreshIfExceeds(vRefreshLayout, vAccompanyRv, 8)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun usesBaseLayout(): Boolean = false

    fun newPresenter(): AccompanyHomeIProtocol.Presenter {
        return AccompanyHomePresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.accompany_fragment_home
    }

    override fun initViews(view: View?) {
        saveState()

        // These two registrations on process-wide singletons are undone in onDestroy, so add or
        // remove them as a pair.
        ItemClickTouchHelper.getInstance().attach(vAccompanyRv)
        MiniFloatManager.getInstance().setVisibilityCallback(floatVisibilityCallback)

        vFloatContainer.setOnClickListener { (presenter as AccompanyHomeIProtocol.Presenter).clickFloatView(vFloatContainer) }
        // The list and refresh layout must exist before the first refreshPageData call, because
        // the presenter's callbacks write into the adapter and finish the refresh header.
        initRecyclerView()
        initRefreshLayout()
        (presenter as AccompanyHomeIProtocol.Presenter).refreshPageData()
    }

    private fun initRecyclerView() {
        // requireNonNull throws at once if the fragment has no context, rather than passing null
        // into the layout manager.
        val layoutManager = VirtualLayoutManager(Objects.requireNonNull(context))
        vAccompanyRv.layoutManager = layoutManager
        val linearDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // The drawable gives the gap between rows; a DividerItemDecoration draws nothing without
        // one.
        linearDecoration.setDrawable(context!!.resources.getDrawable(R.drawable.accompany_list_view_item_margin))
        vAccompanyRv.addItemDecoration(linearDecoration)
        vAccompanyRv.adapter = vAccompanyListAdapter
        vAccompanyListAdapter
                .setOnLoadMoreListener({ (presenter as AccompanyHomeIProtocol.Presenter).loadHomeListData(false) }, vAccompanyRv)
        vAccompanyListAdapter.setOnItemClickListener { _, _, position ->
            val userService = Router.getInstance().getService(UserService::class.java.simpleName) as UserService
            // Items only react to taps when logged in; otherwise the login screen opens and the
            // item is ignored.
            if (userService.isLogin(context)) {
                // Dispatches on the runtime type of the item, because the list mixes entry types.
                // Any other type falls through and the tap does nothing.
                when (val item = vAccompanyListAdapter.getItem(position)) {
                    is AccompanyListV2Model.ListBeanX -> {
                        // The analytics event is logged before the user's page opens.
                        MobclickAgent.onEvent(context, "V090_company_owner")
                        item.run {
                            ServiceRouter.getService(AccompanyService::class.java)
                                    .openAccompanyHomeActivity(activity, item.user_id)
                        }
                    }
                    is AdvertisementModel -> {
                        item.run {
                            // The advertisement's own type, link and objId fields choose what
                            // MainService opens.
                            ServiceRouter.getService(MainService::class.java)
                                    .operateIMMessage(activity, type, link, objId)
                        }
                    }
                }
            } else {
                userService.goLogin(activity)
            }
        }

        vAccompanyListAdapter.setClickListener(object : AccompanyListAdapter.IClickListener {
            override fun clickMoreDispatch() {
                ServiceRouter.getService(FriendsService::class.java).showDispatchDialog(activity)
            }
        })
    }

    private fun initRefreshLayout() {
        vRefreshLayout.setRefreshHeader(LoadingHeader(activity!!))
        // Load-more is turned off on the refresh layout so that the adapter's own listener is the
        // only source of paging.
        vRefreshLayout.setEnableLoadMore(false)
        vRefreshLayout.setOnRefreshListener { (presenter as AccompanyHomeIProtocol.Presenter).refreshPageData() }
    }

    override fun onLoadingDataFailure(msg: String) {
        // The view may already be gone when a late failure arrives. Then nothing is shown.
        if (vAccompanyRv != null) {
            vStateView.showFail(vAccompanyRv) { (presenter as AccompanyHomeIProtocol.Presenter).refreshPageData() }
        }
    }

    override fun addDataToListView(data: List<MultiItemEntity>) {
        // Switching to content first matters after an empty or failure state. Without it, appended
        // rows would stay hidden behind the state view.
        vStateView.showContent(vRefreshLayout)
        vAccompanyListAdapter.addData(data as Collection<MultiItemEntity>)
    }

    override fun refreshDataToListView(data: List<MultiItemEntity>) {
        vStateView.showContent(vRefreshLayout)
        // Replaces the whole list, so it is used for refreshes, unlike addDataToListView, which
        // appends a page.
        vAccompanyListAdapter.setNewData(data)
    }

    override fun finishRefresh() {
        vRefreshLayout.finishRefresh()
    }

    override fun setFloatingBtnVisible(isAccompany: Boolean) {
        if (vFloatingActionButton == null) {
            return
        }
        // The button is shown in both modes; only its icon changes. The badge is hidden when not
        // in accompany mode, while in accompany mode it is left to setUnreadOrderCount.
        if (!isAccompany) {
            vFloatingActionButton.visibility = View.VISIBLE
            vFloatingActionButton.setImageResource(R.drawable.accompany_ic_issue)
            vTvOrderCount.visibility = View.GONE
        } else {
            vFloatingActionButton.visibility = View.VISIBLE
            vFloatingActionButton.setImageResource(R.drawable.accompany_ic_order_list)
        }
    }

    override fun setUnreadOrderCount(count: Int) {
        if (vTvOrderCount == null) {
            return
        }
        if (count > 0) {
            // For example, 7 shows "7", 100 shows "99+", and 0 or a negative count hides the
            // badge.
            vTvOrderCount.text = if (count > 99) "99+" else count.toString()
            vTvOrderCount.visibility = View.VISIBLE
        } else {
            vTvOrderCount.visibility = View.GONE
        }
    }

    override fun showEmptyTip() {
        // Unlike onDataIsEmpty, a tap here first shows the loading state and then refreshes.
        vStateView.showEmpty(vRefreshLayout)
                .setEmptyClickListener {
                    vStateView.showLoading(vRefreshLayout)
                    (presenter as AccompanyHomeIProtocol.Presenter).refreshPageData()
                }
    }

    override fun onLoadMoreFail() {
        vAccompanyListAdapter.loadMoreFail()
    }

    override fun loadMoreEnd() {
        vAccompanyListAdapter.loadMoreEnd()
    }

    override fun loadMoreComplete() {
        vAccompanyListAdapter.loadMoreComplete()
    }

    override fun goToOrderPage() {
        // Opens a web page with an empty title at the order URL from HttpApi.
        ServiceRouter.getService(MineService::class.java)
                .goWebViewActivity(activity, "", HttpApi.getCompanyOrderUrl())
    }

    override fun showAccompanyMoreDialog() {
        val dialogFragment: AccompanyMoreDialogFragment = AccompanyMoreDialogFragment()
        // The dialog is shown with an empty tag and the margin values 0 and 45.
        com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog.showWithMargins(activity, dialogFragment, "", 0, 45)
    }

    override fun toast(msg: String) {
        showToast(msg)
    }

    override fun onDataIsEmpty() {
        vStateView.showEmpty(vRefreshLayout)
        // A tap on the empty view refreshes without first showing loading. notifyDataSetChanged
        // redraws whatever rows the adapter still holds.
        vStateView.setEmptyClickListener { (presenter as AccompanyHomeIProtocol.Presenter).refreshPageData() }
        vAccompanyListAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the callback stops the singleton from keeping this fragment's callback alive
        // after destruction.
        MiniFloatManager.getInstance().setVisibilityCallback(null)
        AccompanyDialogManager.getInstance().release()
        ItemClickTouchHelper.getInstance().detach()
    }

    /**
     * Created on first use, which is in initRecyclerView, and built with the fixed argument "0".
     */
    private val vAccompanyListAdapter: AccompanyListAdapter by lazy { AccompanyListAdapter("0") }

    override fun initData() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Set on MiniFloatManager in initViews and removed in onDestroy. It may fire after the view is
     * gone, which is why it checks for the view.
     */
    private val floatVisibilityCallback = object : BaseCallBack<Boolean> {
        override fun call(isFullScreen: Boolean?) {
            // A null argument throws here. Only true hides the float container; false shows it.
            // Changes that arrive while no view is present are dropped.
            if (vFloatContainer == null) {
                return
            }
            if (isFullScreen!!) {
                vFloatContainer.visibility = View.GONE
            } else {
                vFloatContainer.visibility = View.VISIBLE
            }
        }
    }
}
