/*
 * Shows a two-column grid of head-wear decorations that DecorateCenterPresenter loads, with
 * pull-to-refresh and the adapter's load-more both calling loadDecorateCenterData. The presenter
 * reports back through the View callbacks: success copies presenter.decorateData into the adapter
 * and selects the first item, while failure and empty results switch the state view. Each
 * selection stores selectedModel, sends its iconUrl to headWearListener and fills the price and
 * duration labels. The give and buy buttons combine selectedModel with the "data" and "data1"
 * arguments to start NewDecorateGivePersonActivity or show DecorateBuyDialog.
 */
package com.velviria.feelsowarm.mine.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader
import com.velviria.feelsowarm.base.util.GridSpacingItemDecoration
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.view.PlatLoadStateView
import com.velviria.feelsowarm.mine.util.requireView
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.activity.NewDecorateGivePersonActivity
import com.velviria.feelsowarm.mine.adapter.DecorateHeadWearCenterAdapter
import com.velviria.feelsowarm.mine.model.DecorateCenterModel
import com.velviria.feelsowarm.mine.presenter.DecorateCenterIProtocol
import com.velviria.feelsowarm.mine.presenter.IChangeHeadWear
import com.velviria.feelsowarm.mine.presenter.DecorateCenterPresenter
import com.velviria.feelsowarm.mine.ui.dialog.DecorateBuyDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * @Description 头饰
 */
class DecorateHeadFragment : BaseWarmFeelingMvpFragment<DecorateCenterIProtocol.Presenter>(), DecorateCenterIProtocol.View, OnRefreshListener {

    /**
     * Receives the icon URL of every selection, including null; while it is unset, selections only
     * update the labels.
     */
    private var headWearListener: IChangeHeadWear? = null
    /**
     * Item that the give and buy buttons send; it stays null until a load succeeds or an item is
     * clicked, and then those buttons send only the argument-based extras.
     */
    private var selectedModel: DecorateCenterModel? = null
    /**
     * Value of the "data" argument, passed on unchanged as the "data" extra of the give screen.
     */
    private var dataArg: String? = null
    /**
     * Value of the "data1" argument, passed on to the buy dialog under "data4".
     */
    private var dataArg1: String? = null

    override fun createPresenter(): DecorateCenterIProtocol.Presenter {
        return DecorateCenterPresenter(this, 1)
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_fragment_decorate_head
    }

    override fun initViews(view: View?) {
        // With no arguments bundle both fields stay null, and null is what gets forwarded.
        arguments?.let {
            dataArg = it.getString("data")
            dataArg1 = it.getString("data1")
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.vSmartRefresh).setRefreshHeader(ClassicsWarmHeader(view?.context))
        requireView().findViewById<SmartRefreshLayout>(R.id.vSmartRefresh).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.vSmartRefresh).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.vSmartRefresh).setOnRefreshListener(this)

        // The span count of 2 must match the first argument of GridSpacingItemDecoration, or the
        // spacing is worked out for the wrong number of columns.
        requireView().findViewById<RecyclerView>(R.id.vDressList).apply {
            layoutManager = GridLayoutManager(this@DecorateHeadFragment.context, 2)
            adapter = this@DecorateHeadFragment.getAdapter()
            addItemDecoration(GridSpacingItemDecoration(2, 30, false))
        }
        getAdapter().setOnItemClickListener(createItemClickListener())
        // Load-more is disabled on the refresh layout, so paging comes only from this adapter
        // listener, which is bound to the grid.
        getAdapter().setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                reloadDecorateData()
            }

        }, requireView().findViewById(R.id.vDressList))

        requireView().findViewById<Button>(R.id.vHeadWearGive).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.vHeadWearBuy).setOnClickListener(this)
    }

    override fun initData() {
        // The loading state stays until onLoadingDataSuccess, onLoadingDataFailure or
        // onDataIsEmpty replaces it.
        requireView().findViewById<PlatLoadStateView>(R.id.vStateView).showLoading(requireView().findViewById<SmartRefreshLayout>(R.id.vSmartRefresh))
        // The first load and its retry use BaseWarmFeelingFragment.TAG, while refresh and
        // load-more use DecorateDriverFragment.getTag(). The last argument is true only for
        // load-more.
        presenter.loadDecorateCenterData(BaseWarmFeelingFragment.TAG, 1, false)
    }

    private fun createItemClickListener(): BaseQuickAdapter.OnItemClickListener {
        return object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // The adapter is told the position before the item is read, so a later
                // getSelectedItem returns this same item.
                getAdapter().setSelectedPosition(position)
                setSelectedModel(getAdapter().getItem(position) as DecorateCenterModel?)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setSelectedModel(model: DecorateCenterModel?) {
        this.selectedModel = model
        headWearListener?.newHeadWear(selectedModel?.iconUrl)
        // The listener is still told about a null model, but the labels keep their old text. For
        // example, price 100 and duration 30 show "100N币" and "/30天".
        if (this.selectedModel != null) {
            requireView().findViewById<TextView>(R.id.vHeadWearPrice).setText(selectedModel?.price.toString() + "N币")
            requireView().findViewById<TextView>(R.id.vHeadWearTime).setText("/" + selectedModel?.duration + "天")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again, it re-sends its adapter's selection so the shared
        // listener shows this tab's head wear; this only happens when the grid has items.
        if (!isHidden && getAdapter() != null && getAdapter().getItemCount() > 0) {
            setSelectedModel(getAdapter().getSelectedItem())
        }
    }

    override fun onRefresh(layout: RefreshLayout) {
        // A refresh asks for page 1 with the load-more flag false.
        presenter.loadDecorateCenterData(DecorateDriverFragment.getTag(), 1, false)
    }

    private fun reloadDecorateData() {
        // Same request as onRefresh except the load-more flag is true.
        presenter.loadDecorateCenterData(DecorateDriverFragment.getTag(), 1, true)
    }

    override fun onLoadingDataSuccess() {
        requireView().findViewById<LinearLayout>(R.id.vHeadWearLinear).visibility = View.VISIBLE
        requireView().findViewById<PlatLoadStateView>(R.id.vStateView).showContent(requireView().findViewById<SmartRefreshLayout>(R.id.vSmartRefresh))
        // A fresh ArrayList is handed over so the adapter does not hold the presenter's own list.
        // The first item then becomes the selection, replacing any earlier choice.
        getAdapter().setNewData(ArrayList(presenter.decorateData))
        setSelectedModel(getAdapter().getItem(0) as DecorateCenterModel?)
    }

    override fun onLoadingDataFailure(errorMsg: String) {
        // Checking the view first keeps a callback that arrives after the view is gone from
        // reaching requireView. The retry repeats the first-load request.
        view?.findViewById<RecyclerView>(R.id.vDressList)?.let{
            requireView().findViewById<PlatLoadStateView>(R.id.vStateView).showFail(requireView().findViewById<SmartRefreshLayout>(R.id.vSmartRefresh), View.OnClickListener {
                presenter.loadDecorateCenterData(BaseWarmFeelingFragment.TAG, 1, false)
            })
        }
    }

    override fun onDataIsEmpty() {
        // Uses the same view guard as the failure callback.
        view?.findViewById<PlatLoadStateView>(R.id.vStateView)?.showEmpty(requireView().findViewById<SmartRefreshLayout>(R.id.vSmartRefresh))
    }

    override fun onRefreshFinish() {
        view?.findViewById<SmartRefreshLayout>(R.id.vSmartRefresh)?.finishRefresh()
    }

    override fun onLoadMoreFinish() {
        // Lets the adapter ask for the next page again.
        getAdapter().loadMoreComplete()
    }

    override fun onLoadMoreEnd() {
        // Stops the adapter from asking for more pages.
        getAdapter().loadMoreEnd()
    }

    /**
     * Both wear callbacks are ignored in this fragment.
     */
    override fun onWearFailure(errorMsg: String) {
    }

    override fun onActiveOrWear(isWear: Boolean) {
    }

    override fun onClick(v: View?) {
        // The clicked view is compared with each button looked up again by id, so only those two
        // buttons lead anywhere.
        when (v) {
            requireView().findViewById<Button>(R.id.vHeadWearGive) -> {
                val intent = Intent(activity, NewDecorateGivePersonActivity::class.java)
                intent.putExtra("data", dataArg)
                val model = selectedModel
                // The extras "data1" to "data5" are only added when an item is selected; "data" is
                // always sent.
                if (model != null) {
                    intent.putExtra("data1", model.name)
                    intent.putExtra("data2", model.price)
                    intent.putExtra("data3", model.duration)
                    intent.putExtra("data4", model.id)
                    intent.putExtra("data5", model.iconUrl)
                }
                startActivity(intent)
            }
            requireView().findViewById<Button>(R.id.vHeadWearBuy) -> {
                // Nothing is shown if the fragment is no longer attached to an activity.
                activity?.let { activity ->
                    val bundle = Bundle().apply {
                        val model = selectedModel
                        if (model != null) {
                            putString("data2", model.name)
                            putString("data3", model.iconUrl)
                            putInt("data", model.price)
                            putInt("data1", model.id)
                        }
                        // The event is logged while the bundle is being built, once for each buy
                        // click that reaches this point.
                        PageLoadTracker.onEvent("V115_My_DressMall_Tirebuybutton_click")
                        putString("data4", dataArg1)
                        putInt("data5", 1)
                    }
                    val fragment = DecorateBuyDialog().newInstance(bundle)
                    // The dialog's simple class name is used as its fragment tag.
                    fragment.show(activity.supportFragmentManager, fragment.javaClass.simpleName)
                }
            }
        }
    }

    fun isLazyLoad(): Boolean {
        return false
    }

    fun setHeadWearListener(wear: IChangeHeadWear) {
        this.headWearListener = wear
    }

    /**
     * The adapter is built on first use, which happens in initViews while the fragment has a
     * context.
     */
    private val adapterLazy = lazy {
        DecorateHeadWearCenterAdapter(context)
    }

    private fun getAdapter(): DecorateHeadWearCenterAdapter {
        return adapterLazy.value
    }
}
