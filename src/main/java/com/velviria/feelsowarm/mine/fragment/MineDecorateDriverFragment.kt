/*
 * Lists the user's category-3 decorations in a two-column grid and lets the user activate or wear
 * them. Data comes from the presenter, which calls back onLoadingDataSuccess, onDataIsEmpty or
 * onLoadingDataFailure. Tapping an item saves its ids and flags in the selection fields and shows
 * the bottom bar with a matching label. The bar button then asks the presenter to activate or
 * wear, and onActiveOrWear reloads the list. An ActiveDecorateModel event posted on EventBus also
 * triggers a reload, from onCreate until onDestroy.
 */
package com.velviria.feelsowarm.mine.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.bean.ActiveDecorateModel
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader
import com.velviria.feelsowarm.base.util.GridSpacingItemDecoration
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.adapter.MineDecorateCenterAdapter
import com.velviria.feelsowarm.mine.model.MineDecorateModel
import com.velviria.feelsowarm.mine.presenter.DecorateCenterIProtocol
import com.velviria.feelsowarm.mine.presenter.DecorateCenterPresenter
import com.velviria.feelsowarm.mine.ui.dialog.DecorateActivationSuccessDialog
import com.velviria.feelsowarm.mine.ui.dialog.DecorateSvgDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.mine_fragment_mine_drivier.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  @描 述:  装扮中心*车辆装扮
 */
class MineDecorateDriverFragment : BaseWarmFeelingMvpFragment<DecorateCenterIProtocol.Presenter>(),
        View.OnClickListener, DecorateCenterIProtocol.View, OnRefreshListener {

    /**
     * Built on first access through getDecorateAdapter, which first happens in initViews, so the
     * context it receives is the attached fragment's.
     */
    private val mAdapter by lazy {
        MineDecorateCenterAdapter(context)
    }

    override fun createPresenter(): DecorateCenterIProtocol.Presenter {
        // The 3 here matches the 3 passed with every load and wear call below, so all of them work
        // on the same decoration category.
        return DecorateCenterPresenter(this, 3)
    }

    companion object {
        /**
         * Inside a companion object, javaClass is the companion's own class, so this is its simple
         * name. It is passed to the presenter with every request.
         */
        val TAG: String = javaClass.simpleName
    }

    override fun getLayoutId(): Int = R.layout.mine_fragment_mine_drivier

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy rather than onDestroyView, so events can still
        // arrive while the view is torn down.
        EventBusUtils.register(this)
    }

    override fun initData() {
        // Passing false means a fresh load, not a page append. Only loadMoreDecorateData passes
        // true.
        vMineStateView.showLoading(vMineSmartRefresh)
        (presenter as DecorateCenterIProtocol.Presenter).loadMineDecorateData(TAG, 3, false)
    }

    /**
     * The selection state below is written only by the item click listener and read by onClick and
     * onActiveOrWear; position -1 means no item is selected.
     */
    private var isActive: Boolean = false
    private var activeId: Int = 0
    private var dressId: Int = 0
    private var position: Int = -1
    private var isUsing: Boolean = false

    override fun initViews(view: View?) {

        // Needs the fragment to be attached, because activity is forced non-null.
        vMineSmartRefresh.setRefreshHeader(ClassicsWarmHeader(activity!!))
        // Pull-to-refresh belongs to the refresh layout, while paging is left to the adapter's
        // load-more listener set below.
        vMineSmartRefresh.setEnableLoadMore(false)
        vMineSmartRefresh.setEnableRefresh(true)
        vMineSmartRefresh.setOnRefreshListener(this)


        vMineDressList.run {
            // Two columns; the same 2 is passed to the spacing decoration so its gaps line up with
            // the grid.
            layoutManager = GridLayoutManager(this@MineDecorateDriverFragment.context, 2)
            adapter = getDecorateAdapter()
            addItemDecoration(GridSpacingItemDecoration(2, 30, false)) //装扮列表的间隔
        }

        getDecorateAdapter().run {
            setOnItemChildClickListener(createItemChildClickListener())
            onItemClickListener = createItemClickListener()
            // The adapter fires this when the list scrolls to its end, and the presenter answers
            // with onLoadMoreFinish or onLoadMoreEnd.
            setOnLoadMoreListener({ loadMoreDecorateData() }, vMineDressList)
        }

        vMineDecorateUse.run {
            setOnClickListener(this@MineDecorateDriverFragment)
        }
    }

    override fun onLoadingDataSuccess() {
        //加载成功
        vMineStateView.showContent(vMineSmartRefresh)
        // Any reload hides the action bar, so a label from the old list cannot stay on screen.
        vMineDecorateLinear.visibility = View.GONE
        // Hands the adapter a new mutable list copied from the presenter's data instead of the
        // presenter's own collection.
        getDecorateAdapter().setNewData((presenter as DecorateCenterIProtocol.Presenter).userDecorateData.toMutableList())
    }

    override fun onLoadingDataFailure(errorMsg: String) {
        //加载数据失败
        vMineDressList?.let {
            // The retry button repeats a fresh, non-append load.
            vMineStateView.showFail(vMineDressList, View.OnClickListener {
                (presenter as DecorateCenterIProtocol.Presenter).loadMineDecorateData(MineDecorateDriverFragment.TAG, 3, false)
            })
        }
    }

    override fun onDataIsEmpty() {
        //数据为空
        vMineStateView.showEmpty(vMineDressList)
        // Only redraws the adapter; its data is left as it was.
        getDecorateAdapter().notifyDataSetChanged()
    }

    // recyclerView子View的点击
    private fun createItemChildClickListener(): BaseQuickAdapter.OnItemChildClickListener {
        return object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder>, view: View, position: Int) {
                when (view.id) {
                    R.id.driverItemBtn -> {
                        //点击进行svg动画播放
                        val dressModel = getDecorateAdapter().getItem(position)!! as MineDecorateModel
                        DecorateSvgDialog.newInstance(dressModel.imgUrl).show(activity!!.supportFragmentManager, DecorateSvgDialog::class.java.simpleName)
                    }
                }
            }
        }
    }

    //点击事件
    private fun createItemClickListener(): BaseQuickAdapter.OnItemClickListener {
        return object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder>, view: View, position: Int) {
                val mDressModel = getDecorateAdapter().getItem(position)!! as MineDecorateModel
                mDressModel.let {
                    // Stored so the action button can later send activeId for activation or
                    // dressId for wearing; a flag counts as set only when it equals 1.
                    activeId = it.activeId
                    dressId = it.dressId
                    isActive = it.active == 1
                    isUsing = it.use == 1
                }
                getDecorateAdapter().setSelectedPosition(position)
                // Label choice: not active shows the activate label, active but unused shows the
                // use label, and in use shows the current-use label dimmed to 0.3 alpha.
                if (!isActive) {//激活按钮
                    vMineDecorateUse.text = "激活"
                    vMineDecorateLinear.alpha = 1F
                } else if (isActive) {
                    if (!isUsing) {//使用
                        vMineDecorateUse.text = "使用"
                        vMineDecorateLinear.alpha = 1F
                    } else if (isUsing) {//当前使用状态
                        vMineDecorateUse.text = "当前使用"
                        vMineDecorateLinear.alpha = 0.3F
                    }
                }

                // Tapping the selected item again closes the bar. Example: tap 2 opens it with
                // position 2; tap 2 again hides it and resets to -1; tap 5 instead keeps it open
                // with position 5.
                if (this@MineDecorateDriverFragment.position == position) {
                    vMineDecorateLinear.visibility = View.GONE
                    this@MineDecorateDriverFragment.position = -1
                } else {
                    vMineDecorateLinear.visibility = View.VISIBLE
                    this@MineDecorateDriverFragment.position = position

                }

            }
        }
    }

    override fun onClick(v: View?) {
        // Throws if called with a null view.
        if (v!! == vMineDecorateUse) {
            // An item already in use only shows a toast and sends no request. Otherwise activation
            // uses activeId and wearing uses dressId.
            if (isActive) {
                if (isUsing) {
                    ToastUtils.getInstance().show(activity, R.string.already_decorate)
                    return
                }
                (presenter as DecorateCenterIProtocol.Presenter).toWearDecorate(TAG, dressId, 3)
            } else if (!isActive) {
                (presenter as DecorateCenterIProtocol.Presenter).toActiveDecorate(TAG, activeId)
            }
        }

    }

    override fun onRefreshFinish() {
        // Called by the presenter to stop the pull-to-refresh animation.
        vMineSmartRefresh.finishRefresh()
    }

    override fun onLoadMoreFinish() {
        // Lets the adapter accept another load-more trigger.
        getDecorateAdapter().loadMoreComplete()
    }

    /**
     * Tells the adapter that no more pages remain.
     */
    override fun onLoadMoreEnd() {
        getDecorateAdapter().loadMoreEnd()
    }

    private fun loadMoreDecorateData() {
        (presenter as DecorateCenterIProtocol.Presenter).loadMineDecorateData(MineDecorateDriverFragment.TAG, 3, true)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        (presenter as DecorateCenterIProtocol.Presenter).loadMineDecorateData(TAG, 3, false)
    }

    /**
     * 激活或者佩戴
     * isWear true表示佩戴成功,false表示表示激活成功
     */
    override fun onActiveOrWear(isWear: Boolean) {

        if (isWear) {
            // Both branches make the same fresh reload, so dressId does not change the result.
            if (dressId == 0) {
                (presenter as DecorateCenterIProtocol.Presenter).loadMineDecorateData(TAG, 3, false)
            } else {
                (presenter as DecorateCenterIProtocol.Presenter).loadMineDecorateData(TAG, 3, false)
            }

            ToastUtils.getInstance().show(activity!!, R.string.decorate_success)
        } else if (!isWear) {
            // Forces the presenter's activeDecorate to be non-null, shows it in the success
            // dialog, reloads the list and closes the action bar.
            DecorateActivationSuccessDialog.newInstance((presenter as DecorateCenterIProtocol.Presenter).activeDecorate!!).show(activity!!.supportFragmentManager, DecorateActivationSuccessDialog::class.java.simpleName)
            (presenter as DecorateCenterIProtocol.Presenter).loadMineDecorateData(TAG, 3, false)
            vMineDecorateLinear.visibility = View.GONE

        }
    }

    /**
     * Delivered on the main thread. The event's payload is ignored; any ActiveDecorateModel only
     * triggers a fresh reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessageAction(messageAction: ActiveDecorateModel) {
        (presenter as DecorateCenterIProtocol.Presenter).loadMineDecorateData(TAG, 3, false)
    }

    override fun onWearFailure(errorMsg: String) {
        // The presenter's error text is shown as it is.
        ToastUtils.getInstance().show(errorMsg)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    private fun getDecorateAdapter(): MineDecorateCenterAdapter = mAdapter

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun usesBaseLayout(): Boolean {
        return false
    }
}
