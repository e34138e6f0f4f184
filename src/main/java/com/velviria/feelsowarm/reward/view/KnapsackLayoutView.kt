/*
 * Shows the user's backpack gifts in a horizontally paged grid of 2 rows by 4 columns. On
 * construction it inflates its layout, sets up the pager and requests the list from
 * RewardRepository. An empty list or a load error shows vKnapsackTipView. Page callbacks from the
 * layout manager drive the vKnapsackCircle indicator. Item clicks update the adapter's selection
 * and report the gift to listener with source type 2.
 */
package com.velviria.feelsowarm.reward.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel
import com.velviria.feelsowarm.base.ui.pager_layout_manager.PagerGridLayoutManager
import com.velviria.feelsowarm.base.ui.pager_layout_manager.PagerGridSnapHelper
import com.velviria.feelsowarm.reward.R
import com.velviria.feelsowarm.reward.adapter.KnapsackAdapter
import com.velviria.feelsowarm.reward.http.repository.RewardRepository
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.reward_knapsack_view_layout.view.*

@SuppressLint("ViewConstructor")
class KnapsackLayoutView @JvmOverloads constructor(
        context: Context?,
        private val listener: OnChangeSelectKnapsackGift,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Set only by setKnapsackData, so it stays null until a non-empty list has been loaded.
    var knapsackList: List<RewardGiftListModel.GiftBean>? = null
        private set
    private var pageSize: Int = 0
    private var pageIndex: Int = 0
    // Holds the last clicked position and starts at 0, so reselectGift before any click reselects
    // the first item.
    private var selectedPosition = 0
    // disposeRequest does nothing while this is null.
    private var disposable: Disposable? = null
    // rows times columns gives 8 gifts per page, which setKnapsackData uses to count pages.
    private val rows = 2
    private val columns = 4
    private var repository: RewardRepository? = null
    private val mAdapter by lazy {
        KnapsackAdapter()
    }


    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.reward_knapsack_view_layout, this, true)
        setupPager()
    }


    /**
     * 初始化横向分页并加载数据
     */
    private fun setupPager() {
        val layoutManager = PagerGridLayoutManager(
                rows, columns,
                1
        )
        vRewardKnapsackRecycler.setHasFixedSize(true)
        vRewardKnapsackRecycler.layoutManager = layoutManager
        vRewardKnapsackRecycler.adapter = mAdapter

        // The layout manager reports the current page and page count here, and both are mirrored
        // into fields and the indicator.
        layoutManager.setPageListener(object : PagerGridLayoutManager.PageListener {
            override fun onPageSelect(pageIndex: Int) {
                this@KnapsackLayoutView.pageIndex = pageIndex
                vKnapsackCircle.setCurrentSelected(this@KnapsackLayoutView.pageIndex)
            }

            override fun onPageSizeChanged(pageSize: Int) {
                this@KnapsackLayoutView.pageSize = pageSize
                vKnapsackCircle.setMaxCircleCount(this@KnapsackLayoutView.pageSize)
            }

        })
        // The snap helper makes a scroll settle on whole pages of the grid.
        PagerGridSnapHelper().apply {
            attachToRecyclerView(vRewardKnapsackRecycler)
        }

        mAdapter.onItemClickListener = createItemClickListener()

        repository = RewardRepository()
        // A null model or null gift list changes nothing, an empty list shows the tip view, and
        // any other list fills the grid.
        repository?.loadKnapsackList(object : RewardRepository.LoadKnapsackListCallback {
            override fun loadCacheGiftList(cacheGiftListModel: RewardGiftListModel?) {
                if (cacheGiftListModel != null) {
                    val giftList = cacheGiftListModel.giftList
                    if (giftList != null) {
                        if (giftList.isEmpty()) {
                            vKnapsackTipView.visibility = View.VISIBLE
                        } else {
                            setKnapsackData(giftList)
                        }
                    }
                }

            }

            override fun loadError(msg: String?) {
                //提示无礼物
                vKnapsackTipView.visibility = View.VISIBLE
            }
        })
    }


    private fun createItemClickListener(): BaseQuickAdapter.OnItemClickListener {
        return BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            selectedPosition = position
            // Notifies when the adapter reports a selection change, and also on every tap on
            // position 0; tapping an already selected item at any other position stays silent.
            if (mAdapter.setSelectedPosition(position) || position == 0) {  // 当选中状态改变 或默认选择第一个的时候触发
                listener.selectGift(2, mAdapter.selectedGift)
            }
        }
    }


    /**
     * 设置背包数据
     */
    private fun setKnapsackData(knapsackList: List<RewardGiftListModel.GiftBean>) {
        this.knapsackList = knapsackList
        //判断总页数
        var totalPageSize = knapsackList.size / (rows * columns)
        if (knapsackList.size % (rows * columns) != 0) totalPageSize += 1
        //设置总页数
        vKnapsackCircle.setMaxCircleCount(totalPageSize)
        vKnapsackTipView.visibility = View.GONE
        mAdapter.setNewData(knapsackList)
        //当前处于该页面时通知首次选中的礼物
        if (listener.isSelfPage(0)) {
            listener.firstInit(2, mAdapter.selectedGift)
        }
    }

    /**
     * 重新选择礼物到显示区域
     */
    fun reselectGift() {
        // The adapter's return value is ignored here, so listener is always notified with the gift
        // at selectedPosition.
        mAdapter.setSelectedPosition(selectedPosition)
        listener.selectGift(2, mAdapter.selectedGift)
    }


    /*取消正在执行的请求*/
    fun disposeRequest() {
        // The request is disposed only if one is held and still active, so repeated calls do
        // nothing.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }


    interface OnChangeSelectKnapsackGift : OnPageSelectCallback
}
