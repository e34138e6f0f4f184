/*
 * Shows the user's owned head decorations in a two-column grid and lets them pick one, then
 * activate or wear it. The presenter does the loading and reports back through the View callbacks,
 * which switch the state view between loading, content, empty and failure and feed data to the
 * adapter. A tap on an item stores it in decorateModel and its index in selectedPosition, and the
 * action button reads decorateModel. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy, so an ActiveDecorateModel event reloads the list. The chosen icon URL
 * is passed to headWearListener after every click and every successful load.
 */
package com.velviria.feelsowarm.mine.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.velviria.feelsowarm.base.bean.ActiveDecorateModel
import com.velviria.feelsowarm.base.bean.UserInfoSyncModel
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.GridSpacingItemDecoration
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.adapter.MineHeadWearCenterAdapter
import com.velviria.feelsowarm.mine.model.MineDecorateModel
import com.velviria.feelsowarm.mine.presenter.DecorateCenterIProtocol
import com.velviria.feelsowarm.mine.presenter.DecorateCenterPresenter
import com.velviria.feelsowarm.mine.presenter.IChangeHeadWear
import com.velviria.feelsowarm.mine.ui.dialog.DecorateActivationSuccessDialog
import kotlinx.android.synthetic.main.mine_fragment_mine_head.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 已拥有的头饰
 */
class MineDecorateHeadFragment : BaseWarmFeelingMvpFragment<DecorateCenterIProtocol.Presenter>(), DecorateCenterIProtocol.View {

    /**
     * Lazy, so the adapter is first built inside initViews, once the fragment has a context.
     */
    private val mAdapter by lazy { MineHeadWearCenterAdapter(context) }
    /**
     * Comes from the adapter's own selection, not from the clicked index, so it is null when the
     * adapter reports no selection.
     */
    private var decorateModel: MineDecorateModel? = null
    /**
     * -1 means the action bar is hidden and nothing is marked as tapped.
     */
    private var selectedPosition = -1
    private var headWearListener: IChangeHeadWear? = null

    override fun createPresenter(): DecorateCenterIProtocol.Presenter {
         return DecorateCenterPresenter(this,1)
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_fragment_mine_head
    }

    override fun usesBaseLayout(): Boolean {
        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here rather than in initViews, so the subscription lasts until onDestroy even
        // if the view is rebuilt.
        EventBusUtils.register(this)
    }

    override fun initViews(view: View?) {
        // The !! throws if the fragment is not attached to an activity.
        vMineSmartRefresh.setRefreshHeader(ClassicsWarmHeader(activity!!))
        // The refresh layout only handles pull-to-refresh; paging goes through the adapter's
        // load-more listener below.
        vMineSmartRefresh.setEnableLoadMore(false)
        vMineSmartRefresh.setEnableRefresh(true)
        vMineSmartRefresh?.setOnRefreshListener {
            loadMineDecorateData()
        }

        vDressMineHeadList.layoutManager = GridLayoutManager(context, 2)
        vDressMineHeadList.adapter = mAdapter
        vDressMineHeadList.addItemDecoration(GridSpacingItemDecoration(2, 30, false))

        vMineHeadStateView.setEmptyImage(R.drawable.mine_decorate_mine_empty)
        vMineHeadStateView.setEmptyText("这里什么都没有…")
        // Load-more passes true to the presenter and pull-to-refresh passes false; both use the
        // same second argument, 1.
        mAdapter.setOnLoadMoreListener({
            reloadMineDecorateData()
        }, vDressMineHeadList)

        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.setSelectedPosition(position)
            decorateModel = mAdapter.getSelectedItem()

            // Label rules: an inactive item shows activate; an active item not in use shows use;
            // the item in use shows current use, with the bar dimmed to 0.3.
            if (decorateModel != null) {
                if (decorateModel?.active != 1) {
                    vMineHeadUse.text = "激活"
                    vMineHeadLinear.alpha = 1F
                } else {
                    if (decorateModel?.use != 1) {
                        vMineHeadUse.text = "使用"
                        vMineHeadLinear.alpha = 1F
                    } else {
                        vMineHeadUse.text = "当前使用"
                        vMineHeadLinear.alpha = 0.3F
                    }
                }
            }

            // tapping the selected item again hides the action bar
            if (selectedPosition == position) {
                // For example, tapping position 2 shows the bar and stores 2, and tapping 2 again
                // hides it and stores -1. The adapter selection and decorateModel stay set.
                vMineHeadLinear.visibility = View.GONE
                selectedPosition = -1
            } else {
                vMineHeadLinear.visibility = View.VISIBLE
                selectedPosition = position
            }
            // Runs on every tap, including the tap that hides the bar, and can pass null.
            headWearListener?.newHeadWear(decorateModel?.iconUrl)
        }
        vMineHeadUse.setOnClickListener {
            decorateModel?.let {
                // Active values other than 0 and 1 match no branch, so nothing happens.
                when (it.active) {
                    0 -> {
                        presenter.toActiveDecorate(TAG, it.activeId)
                    }
                    1 -> {
                        if (it.use == 1) {
                            showToastResource(R.string.already_decorate)
                        } else {
                            presenter.toWearDecorate(TAG, it.dressId, 1)
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        // The failure view's retry handler calls initData again, so this loading state shows on
        // every retry too.
        vMineHeadStateView.showLoading(vMineSmartRefresh)
        loadMineDecorateData()
    }

    private fun loadMineDecorateData() {
        presenter.loadMineDecorateData(TAG, 1, false)
    }
    private fun reloadMineDecorateData() {
        presenter.loadMineDecorateData(TAG, 1, true)
    }

    override fun onLoadingDataSuccess() {
        vMineHeadStateView.showContent(vMineSmartRefresh)
        // A fresh mutable copy is given to the adapter, so the adapter never edits the presenter's
        // list.
        mAdapter.setNewData(presenter.userDecorateData.toMutableList())

        // The selection is read again after new data arrives, so the header preview follows
        // whatever the adapter now marks as selected.
        decorateModel = mAdapter.getSelectedItem()
        headWearListener?.newHeadWear(decorateModel?.iconUrl)

    }

    override fun onLoadingDataFailure(errorMsg: String) {
        vMineHeadStateView.showFail(vMineSmartRefresh, View.OnClickListener { initData() })

    }

    override fun onDataIsEmpty() {
        vMineHeadStateView.showEmpty(vMineSmartRefresh)
    }

    override fun onRefreshFinish() {
        vMineSmartRefresh?.finishRefresh()
    }

    override fun onLoadMoreFinish() {
        mAdapter.loadMoreComplete()
    }

    override fun onLoadMoreEnd() {
        mAdapter.loadMoreEnd()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessageAction(messageAction: ActiveDecorateModel) {
        // Reloads with 3 as the second argument, as the activate and wear callbacks also do.
        presenter.loadMineDecorateData(TAG, 3,false)
    }

    override fun onActiveOrWear(isWear: Boolean) {
        // True after wearing: reload, show a toast and post UserInfoSyncModel for other
        // subscribers. False after activating: show the success dialog, reload and hide the action
        // bar.
        if (isWear) {
            presenter.loadMineDecorateData(TAG, 3,false)
            showToastResource(R.string.decorate_success)
            EventBusUtils.post(UserInfoSyncModel())
        } else {
            // The !! throws if the presenter has not set activeDecorate by the time activation
            // succeeds.
            val dialog = DecorateActivationSuccessDialog.newInstance(presenter.activeDecorate!!)
            dialog.show(activity!!.supportFragmentManager, dialog.javaClass.simpleName)
            presenter.loadMineDecorateData(TAG, 3,false)
            vMineHeadLinear.visibility = View.GONE

        }


    }

    override fun onWearFailure(errorMsg: String) {
        showToast(errorMsg)
    }

    /**
     * Until the host sets this listener, selection changes are not passed on.
     */
    fun setHeadWearListener(wear: IChangeHeadWear) {
        headWearListener = wear
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }
}
