/*
 * Shows a two-column grid of decoration items that can be bought or given, loaded through a
 * presenter that calls back into this fragment's view methods. Loading starts in initData;
 * pull-to-refresh and the retry button reload the first page, and the adapter's load-more hook
 * asks for the next one. The selected item's price, id, duration, name and icon live in fields
 * that item taps overwrite. The Give and Buy buttons read those fields and pass them on to the
 * gift screen or the buy dialog.
 */
package com.velviria.feelsowarm.mine.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader
import com.velviria.feelsowarm.base.util.GridSpacingItemDecoration
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.activity.NewDecorateGivePersonActivity
import com.velviria.feelsowarm.mine.adapter.DecorateCenterAdapter
import com.velviria.feelsowarm.mine.model.DecorateCenterModel
import com.velviria.feelsowarm.mine.presenter.DecorateCenterIProtocol
import com.velviria.feelsowarm.mine.presenter.DecorateCenterPresenter
import com.velviria.feelsowarm.mine.ui.dialog.DecorateBuyDialog
import com.velviria.feelsowarm.mine.ui.dialog.DecorateSvgDialog
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.mine_fragment_decorate_driver.*

class DecorateDriverFragment : BaseWarmFeelingMvpFragment<DecorateCenterIProtocol.Presenter>(), View.OnClickListener,
    DecorateCenterIProtocol.View, OnRefreshListener {

    // Rebuilt on each Buy tap and handed to the buy dialog.
    private var buyDialogArgs: Bundle? = null
    // Both arguments are read in initViews: dataArg goes to the gift screen and data1Arg to the
    // buy dialog.
    private var dataArg: String? = null
    private var data1Arg: String? = null
    private var decorateName: String? = null
    private var decorateIconUrl: String? = null
    // The selection fields start at 0 or null, so Give or Buy before any load or tap passes price
    // 0 and id 0.
    private var price: Int? = 0
    private var decorateId: Int? = 0
    private var duration: Int? = 0
    private var selectedPosition = -1

    // Built on first use in initViews; the listeners and the success callback all work on this one
    // instance.
    private val adapter: DecorateCenterAdapter by lazy { DecorateCenterAdapter(context) }

    companion object {
        /**
         * Used as the request tag in every load call from this fragment.
         */
        private val TAG = javaClass.simpleName
        fun getTag(): String {
            return TAG
        }
    }

    override fun createPresenter(): DecorateCenterIProtocol.Presenter {
        // The value 3 here matches the one passed with every load request below.
        return DecorateCenterPresenter(this, 3)
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_fragment_decorate_driver
    }

    override fun initData() {
        // Shows the loading state over the refresh layout until a success, empty or failure
        // callback replaces it.
        vStateView.showLoading(vSmartRefresh)

        (presenter as DecorateCenterIProtocol.Presenter).loadDecorateCenterData(TAG, 3, false)

    }

    override fun initViews(view: View?) {
        dataArg = arguments?.getString("data")
        data1Arg = arguments?.getString("data1")
        // activity!! throws if the fragment is not attached when its views are set up.
        vSmartRefresh.setRefreshHeader(ClassicsWarmHeader(activity!!))
        // Pull-up loading on the refresh layout is off; paging goes through the adapter's own
        // load-more listener set below.
        vSmartRefresh.setEnableLoadMore(false)
        vSmartRefresh.setEnableRefresh(true)
        vSmartRefresh.setOnRefreshListener(this@DecorateDriverFragment)
        vDressList.apply {
            layoutManager = GridLayoutManager(this@DecorateDriverFragment.context, 2)
            adapter = this@DecorateDriverFragment.adapter
            addItemDecoration(GridSpacingItemDecoration(2, 30, false))
        }

        adapter.setOnItemChildClickListener(createItemChildClickListener())
        adapter.setOnItemClickListener(createItemClickListener())
        // Load-more passes true as the last argument, while first loads, retries and refreshes
        // pass false.
        adapter.setOnLoadMoreListener({ reloadData() }, vDressList)
        vDecorateGive.setOnClickListener(this@DecorateDriverFragment)
        vDecorateBuy.setOnClickListener(this@DecorateDriverFragment)

    }

    @SuppressLint("SetTextI18n")
    override fun onLoadingDataSuccess() {
        // The price bar stays hidden until the first successful load.
        vDecorateLinear.visibility = View.VISIBLE
        vStateView.showContent(vSmartRefresh)
        // Gives the adapter a fresh mutable copy of the presenter's list instead of the
        // presenter's own collection.
        adapter.setNewData((presenter as DecorateCenterIProtocol.Presenter).decorateData.toMutableList())

        // Preselects the first item's details for the price bar, but does not mark it as selected
        // in the adapter; only a tap calls setSelectedPosition. getItem returns null on an empty
        // list, so the fields and labels then keep their previous values. Example: price 30 and
        // duration 7 show "30N币" and "/7天".
        val any: DecorateCenterModel? = adapter.getItem(0) as DecorateCenterModel?
        any?.let {
            price = it.price
            duration = it.duration
            decorateId = it.id
            decorateName = it.name
            decorateIconUrl = it.iconUrl
            vDecoratePrice.text = "${it.price.toString()}N币"
            vDecorateTime.text = "/${it.duration}天"
        }
    }

    override fun onRefreshFinish() {
        vSmartRefresh.finishRefresh()
    }

    override fun onLoadMoreFinish() {
        adapter.loadMoreComplete()
    }

    override fun onLoadMoreEnd() {
        adapter.loadMoreEnd()
    }

    override fun onLoadingDataFailure(errorMsg: String) {
        // The synthetic view is null once the view is gone, so a late failure callback does
        // nothing.
        if (vDressList != null) {
            // The retry action repeats the first-page request made in initData.
            vStateView.showFail(vDressList) { view ->
                AutoDataTracker.trackViewOnClick(view)
                (presenter as DecorateCenterIProtocol.Presenter).loadDecorateCenterData(
                    DecorateDriverFragment.getTag(),
                    3,
                    false
                )
            }
        }
    }

    override fun onDataIsEmpty() {
        vStateView.showEmpty(vDressList)
        adapter.notifyDataSetChanged()
    }

    private fun createItemChildClickListener(): BaseQuickAdapter.OnItemChildClickListener {
        return object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                when (view.getId()) {
                    R.id.driverItemBtn -> {
                        //弹出Dialog
                        val any: Any = this@DecorateDriverFragment.adapter.getItem(i)!!
                        // Previews the tapped item's SVG in a dialog; the preview leaves the
                        // current selection unchanged.
                        val dialog: DecorateSvgDialog = DecorateSvgDialog.newInstance((any as DecorateCenterModel).svgUrl)
                        dialog.show(activity!!.supportFragmentManager, dialog.javaClass.simpleName)
                        PageLoadTracker.onEvent("V100_ornament_myornament_preview_click")
                    }
                    R.id.driverItemDesc -> ToastUtils.getInstance().showLong(context, getString(R.string.mine_decorate_desc))
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun createItemClickListener(): BaseQuickAdapter.OnItemClickListener {
        return object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {

                // A tap on the card body replaces all five selection fields together, so Give and
                // Buy send values from a single item.
                val any: Any = this@DecorateDriverFragment.adapter.getItem(i)!!
                price = (any as DecorateCenterModel).price
                decorateId = any.id
                duration = any.duration
                decorateName = any.name
                decorateIconUrl = any.iconUrl
                // Tells the adapter which position is now selected.
                this@DecorateDriverFragment.adapter.setSelectedPosition(i)
                vDecoratePrice.text = "${price.toString()}N币"
                vDecorateTime.text = "/${duration}天"

            }
        }
    }

    @AutoDataInstrumented
    override fun onClick(v: View?) {
        AutoDataTracker.trackViewOnClick(v)
        // v!! throws on a null view; a view that matches neither button is ignored.
        when (v!!) {
            vDecorateGive -> {

                val intent: Intent = Intent(activity, NewDecorateGivePersonActivity::class.java)
                // The extras data to data5 carry the screen argument, then name, price, duration,
                // id and icon URL, in that order.
                intent.putExtra("data", dataArg)
                intent.putExtra("data1", decorateName)
                intent.putExtra("data2", price)
                intent.putExtra("data3", duration)
                intent.putExtra("data4", decorateId)
                intent.putExtra("data5", decorateIconUrl)
                startActivity(intent)
            }
            vDecorateBuy -> {
                PageLoadTracker.onEvent("V115_My_DressMall_Drivebuybutton_click")
                //购买个性装扮
                buyDialogArgs = Bundle()
                // Price and id are added only when non-null, so otherwise the dialog finds those
                // keys missing. Here "data" holds the price, unlike the gift intent, where "data"
                // holds the screen argument.
                price?.let { buyDialogArgs?.putInt("data", it) }
                decorateId?.let { buyDialogArgs?.putInt("data1", it) }
                buyDialogArgs?.putString("data2", decorateName)
                buyDialogArgs?.putString("data3", decorateIconUrl)
                buyDialogArgs?.putString("data4", data1Arg)

                val dialog: DecorateBuyDialog = DecorateBuyDialog()
                // newInstance is called on a throwaway dialog and returns the instance that is
                // actually shown.
                val newInstance: DecorateBuyDialog = dialog.newInstance(buyDialogArgs!!)
                newInstance.show(activity!!.supportFragmentManager, newInstance.javaClass.simpleName)
            }
        }
    }

    // Requests the next page; the true flag is the only difference from the first-page request.
    private fun reloadData() {
        (presenter as DecorateCenterIProtocol.Presenter).loadDecorateCenterData(TAG, 3, true)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 刷新回调
     * @param refreshLayout [com.scwang.smartrefresh.layout.api.RefreshLayout]
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        (presenter as DecorateCenterIProtocol.Presenter).loadDecorateCenterData(TAG, 3, false)
    }

    // Opts out of the base layout; this fragment's own layout supplies vStateView and
    // vSmartRefresh.
    override fun usesBaseLayout(): Boolean {
        return false
    }

    // Required by the view protocol; this screen takes no action on wear results.
    override fun onWearFailure(errorMsg: String) {

    }

    override fun onActiveOrWear(isWear: Boolean) {

    }

}
