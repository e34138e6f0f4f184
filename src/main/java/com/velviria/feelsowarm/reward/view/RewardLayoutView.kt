/*
 * Hosts a paged gift grid of two rows by four columns, with a circle page indicator and a state
 * view. The constructor only inflates the layout. init() must be called to wire the recycler, page
 * listener, snap helper and click listener, and to start loading through a repository whose
 * GiftLoadCallback feeds setGiftsData. Selection changes and the clicked gift's coin value go out
 * through OnChangeSelectGif, and release() disposes the repository.
 */
package com.velviria.feelsowarm.reward.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velviria.feelsowarm.base.bean.MicItemModel
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel
import com.velviria.feelsowarm.base.ui.pager_layout_manager.PagerGridLayoutManager
import com.velviria.feelsowarm.base.ui.pager_layout_manager.PagerGridSnapHelper
import com.velviria.feelsowarm.reward.R
import com.velviria.feelsowarm.reward.adapter.RewardAdapter
import com.velviria.feelsowarm.reward.http.repository.RewardRepository
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.reward_reward_view_layout.view.*

/**
 * Shows the paged grid of gifts with a page indicator.
 */
@SuppressLint("ViewConstructor")
class RewardLayoutView @JvmOverloads constructor(
    context: Context?,
    private var onChangeSelectGif: OnChangeSelectGif,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    // Last list passed to setGiftsData; the click handler reads coin values from it by adapter
    // position, so it must match the adapter's data.
    private var giftModel: RewardGiftListModel? = null
    private var repository: RewardRepository? = null
    private var micItems: List<MicItemModel>? = null
    private var micIndex: Int = 0
    var whereRewardOpen: String? = null
    private var pageSize = 0
    private var currentPage = 0
    // Last clicked position, reapplied by refreshSelection.
    private var selectedPosition = 0
    private var disposable: Disposable? = null
    // rowCount times columnCount gives eight gifts per page, used both by the layout manager and
    // by the page count in setGiftsData.
    private val rowCount = 2
    private val columnCount = 4
    private val giftAdapter: RewardAdapter by lazy { RewardAdapter() }

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context)
            .inflate(R.layout.reward_reward_view_layout, this, true)
    }

    private fun setupRecycler() {
        val gridLayoutManager = PagerGridLayoutManager(
            rowCount,
            columnCount,
            1
        )
        vRewardGifRecycler.setHasFixedSize(true)
        vRewardGifRecycler.layoutManager = gridLayoutManager
        vRewardGifRecycler.adapter = giftAdapter
        // The layout manager reports page changes here, which keeps currentPage, pageSize and the
        // indicator in step with scrolling.
        gridLayoutManager.setPageListener(object : PagerGridLayoutManager.PageListener {
            override fun onPageSelect(pageIndex: Int) {
                currentPage = pageIndex
                vRewardCircle.setCurrentSelected(currentPage)
            }

            override fun onPageSizeChanged(pageSize: Int) {
                this@RewardLayoutView.pageSize = pageSize
                vRewardCircle.setMaxCircleCount(this@RewardLayoutView.pageSize)
            }

        })
        val pageSnapHelper = PagerGridSnapHelper()
        pageSnapHelper.attachToRecyclerView(vRewardGifRecycler)
        giftAdapter.onItemClickListener = createItemClickListener()
        repository = RewardRepository()
        // The callback holds its own reference to the repository so that a failed load can retry.
        // The `!!` holds because repository was assigned on the line above.
        repository?.loadGiftList(GiftLoadCallback(repository!!, this))
    }

    private fun setGiftsData(giftListModel: RewardGiftListModel?) {
        this.giftModel = giftListModel
        // Ceiling division by eight: 10 gifts gives 10 / 8 = 1, plus 1 for the remainder, so 2
        // pages. 16 gifts gives exactly 2, and a null or empty list gives 0.
        val pageCount =
            if (giftListModel?.giftList.isNullOrEmpty())
                0
            else
                giftListModel!!.giftList!!.size / (rowCount * columnCount) + if (giftListModel.giftList!!.size % (rowCount * columnCount) == 0) 0 else 1
        vRewardCircle.setMaxCircleCount(pageCount)
        vRewardStateView.showContent(vRewardGifRecycler)

        giftListModel?.let {
            giftAdapter.setNewData(it.giftList)
            // The listener receives the adapter's initial selected gift only when isSelfPage(1)
            // returns true.
            val isSelectedPage =
                onChangeSelectGif.isSelfPage(1)

            if (isSelectedPage) {
                onChangeSelectGif.firstInit(
                    1,
                    giftAdapter.selectedGift
                )
            }
        }
    }

    private fun createItemClickListener(): BaseQuickAdapter.OnItemClickListener {
        return BaseQuickAdapter.OnItemClickListener { _, _, position ->
            selectedPosition = position
            // setSelectedPosition reports whether the selection changed. Position 0 always counts
            // as a change, so tapping the first gift notifies the listener even when it was
            // already selected.
            val isSelectChange = giftAdapter.setSelectedPosition(position) || position == 0
            if (isSelectChange) {
                onChangeSelectGif.selectGift(
                    1,
                    giftAdapter.selectedGift
                )
            }

            // The coin value is sent on every click, whether or not the selection changed, using
            // the gift at the same position in giftModel.
            giftModel?.giftList?.let { onChangeSelectGif.getGiftMoney(it[position].coin) }
        }
    }

    fun release() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        // repository stays null until init() runs, so calling release() without init() skips this
        // step.
        if (repository != null) {
            repository!!.dispose()
        }
    }

    // Calling this again builds a new layout manager and a new repository and loads the list
    // again.
    fun init() {
        setupRecycler()
    }

    fun setMicList(micIndex: Int, micItems: List<MicItemModel>?) {
        this.micIndex = micIndex
        this.micItems = micItems
    }

    // Unlike the click path, which notifies only on change, this always notifies the listener
    // after reapplying the stored position.
    fun refreshSelection() {
        giftAdapter.setSelectedPosition(selectedPosition)
        onChangeSelectGif.selectGift(1, giftAdapter.selectedGift)
    }

    override fun onClick(v: View) {
    }

    class GiftLoadCallback(
        private val repository: RewardRepository,
        private val view: RewardLayoutView
    ) : RewardRepository.LoadGiftListCallback {

        /**
         * Cached and refreshed results both pass through setGiftsData, so a refresh replaces the
         * cached list and resets the page count.
         */
        override fun loadCacheGiftList(model: RewardGiftListModel?) {
            view.setGiftsData(model)
        }

        override fun refreshGiftList(model: RewardGiftListModel?) {
            view.setGiftsData(model)
        }

        override fun loadError() {
            val currentState = view.vRewardStateView.currentState
            // The failure view with retry appears only when the state view reports state 1. The
            // retry calls fetchGiftList with this same callback and an empty string.
            if (currentState == 1) {
                view.vRewardStateView.showFail(view.vRewardGifRecycler) { repository.fetchGiftList(this, "") }
            }
        }

    }

    interface OnChangeSelectGif : OnPageSelectCallback {
        fun getGiftMoney(money: Int)
    }

    companion object
}
