/*
 * Shows a paged grid of props loaded through RewardRepository, tracks which prop is selected, and
 * shows the price for the current count. A PagerGridLayoutManager splits the list into pages of
 * two rows by four columns, and its page callbacks drive the vPropCircle indicator. Tapping an
 * item stores its index, updates the adapter's selection and reports the gift to
 * onChangeSelectPropsGift. Send, buy and recharge taps go to an OnPropsClickListener, which also
 * supplies the count used in every price. Sending is allowed only after setRemainDay has stored a
 * positive day count.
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
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.reward.R
import com.velviria.feelsowarm.reward.adapter.PropAdapter
import com.velviria.feelsowarm.reward.http.repository.RewardRepository
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.reward_prop_view_layout.view.*

@SuppressLint("ViewConstructor")
class PropsLayoutView @JvmOverloads constructor(
        context: Context?,
        private val mType: String,
        private var onChangeSelectPropsGift: OnPageSelectCallback,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    // Together with columnCount this gives 8 items per page, which the page count in setPropsData
    // also uses.
    private val rowCount = 2
    private val columnCount = 4

    // Set only by the layout manager's page callbacks, not by setPropsData.
    private var pageCount: Int = 0
    private var currentPage: Int = 0

    private val priceFormat = "%1\$d N币"

    // The adapter is built on first use, with its flag true only when mType equals "friend".
    private val adapterLazy = lazy { PropAdapter(mType == "friend") }
    private val mAdapter: PropAdapter by adapterLazy

    private var disposable: Disposable? = null
    private var repository: RewardRepository? = null
    private var gifts: List<RewardGiftListModel.GiftBean>? = null
    private var listener: OnPropsClickListener? = null
    private var selectedIndex: Int = 0
    private var remainDay: Int = 0

    init {
        // Inflation must run before any synthetic view reference below, or those views would not
        // be found.
        LayoutInflater.from(context).inflate(R.layout.reward_prop_view_layout, this, true)
        vPropSend.setOnClickListener(this)
        vPropPriceTv.setOnClickListener(this)
        initViews()
    }

    private fun initViews() {
        val pagerGridLayoutManager = PagerGridLayoutManager(
                rowCount,
                columnCount,
                1
        )
        vRewardPropRecycler.run {
            setHasFixedSize(true)
            layoutManager = pagerGridLayoutManager
            adapter = mAdapter
        }
        // The page listener keeps the circle indicator in step with the pages the layout manager
        // reports and with the page being shown.
        pagerGridLayoutManager.setPageListener(object : PagerGridLayoutManager.PageListener {
            override fun onPageSizeChanged(pageSize: Int) {
                pageCount = pageSize
                vPropCircle.setMaxCircleCount(pageCount)
            }

            override fun onPageSelect(pageIndex: Int) {
                currentPage = pageIndex
                vPropCircle.setCurrentSelected(currentPage)
            }
        })
        PagerGridSnapHelper().attachToRecyclerView(vRewardPropRecycler)
        mAdapter.setOnItemClickListener(createItemClickListener())

        repository = RewardRepository()
        repository?.loadToolList(object : RewardRepository.LoadKnapsackListCallback {
            override fun loadError(error: String?) {
                vPropStateView.visibility = View.VISIBLE
            }

            // A null model or null list returns without changing any view, while an empty list
            // shows the state view instead of the grid.
            override fun loadCacheGiftList(giftListModel: RewardGiftListModel?) {
                val list = giftListModel?.giftList ?: return
                if (list.isEmpty()) {
                    vPropStateView.visibility = View.VISIBLE
                } else {
                    setPropsData(list)
                }

            }
        })
        vPropTimeTv.setOnClickListener {
            listener?.propBuy()
        }


    }

    // The count below is a local value, so the pageCount field keeps whatever the page listener
    // last set. For example, 10 gifts give 10/8 = 1 plus 1 for the remainder, so 2 pages.
    private fun setPropsData(list: List<RewardGiftListModel.GiftBean>) {
        gifts = list
        // Number of pages, rounding up for a partly filled last page
        val pageCount =
                (list.size / (rowCount * columnCount) + if (list.size % (rowCount * columnCount) != 0)
                    1
                else
                    0)
        vPropCircle.setMaxCircleCount(pageCount)
        vPropStateView.visibility = View.GONE
        mAdapter.setNewData(list)
        // The first selection is reported only when the callback says page 2 is its own page.
        if (onChangeSelectPropsGift.isSelfPage(2)) {
            onChangeSelectPropsGift.firstInit(3, mAdapter.selectedGift)
        }

    }

    override fun onClick(v: View) {
        when (v) {
            vPropSend -> {
                // With a positive remainDay the selected gift is sent, and nothing happens if no
                // gift is selected. Otherwise a toast is shown.
                if (remainDay > 0) {
                    mAdapter.selectedGift?.let {
                        listener?.propSend(it)
                    }
                } else {
                    ToastUtils.getInstance().show("需要购买道具枪后才能购买道具哦")
                }
            }
            vPropPriceTv -> listener?.proRecharge()
        }
    }

    fun refreshPrice() {
        // Reapplies the last tapped index, so the selection and price come back after the adapter
        // is refreshed.
        mAdapter.setSelectedPosition(selectedIndex)
        setPrice(mAdapter.selectedGift)
    }

    @SuppressLint("SetTextI18n")
    fun updateTotalMoney() {
        mAdapter.selectedGift?.let {
            // The price is coin times the listener's count, and 0 when no listener is set. For
            // example, coin 5 and count 3 show "15 N币".
            vPropMoney.text = "${it.coin * (listener?.getNewCount() ?: 0)} N币"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setPrice(select: RewardGiftListModel.GiftBean?) {
        // Both reports the gift to the callback and redraws the price, so item taps may call
        // selectGift twice.
        select?.let { selectTemp ->
            onChangeSelectPropsGift.selectGift(3, selectTemp)
            vPropMoney.text = "${selectTemp.coin * (listener?.getNewCount() ?: 0)} N币"
        }
    }

    private fun createItemClickListener() = BaseQuickAdapter.OnItemClickListener { _, _, position ->
        selectedIndex = position
        val selectNew = mAdapter.setSelectedPosition(position)
        // The gift is reported when the adapter says the selection changed, and also for position
        // 0.
        if (selectNew || position == 0) onChangeSelectPropsGift.selectGift(
                3,
                mAdapter.selectedGift
        )
        setPrice(mAdapter.selectedGift)
    }

    @SuppressLint("SetTextI18n")
    fun setRemainDay(day: Int) {
        this.remainDay = day
        // The background matches the rule in onClick that sending needs a positive remainDay.
        if (day > 0) {
            vPropSend.setBackgroundResource(R.drawable.base_bg_red_radius_23)
        } else {
            vPropSend.setBackgroundResource(R.drawable.reward_prop_buy_unsend)
        }
        vPropTimeTv.text = "道具枪剩余$day" + "天"
    }

    fun setTotalCoin(total: Int) {
        vPropPriceTv?.let {
            // For example, a total of 120 is formatted as "120 N币".
            it.text = String.format(priceFormat, total)
        }
    }


    fun setOnPropsSendListener(listener: OnPropsClickListener) {
        this.listener = listener
    }

    fun dispose() {
        // Disposes only when a disposable is set and not already disposed, so repeated calls do
        // nothing.
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }


    interface OnPropsClickListener {
        fun propSend(model: RewardGiftListModel.GiftBean)
        fun propBuy()
        fun proRecharge()
        /**
         * Supplies the count that every price shown here is multiplied by.
         */
        fun getNewCount(): Int
    }

    companion object
}
