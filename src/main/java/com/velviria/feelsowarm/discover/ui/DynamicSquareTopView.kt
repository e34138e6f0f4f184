/*
 * Builds the top strip of the dynamic square: a horizontal list of followed live streams plus
 * novel and game-centre entry images. Nothing loads until refresh() is called, which fetches the
 * live list asynchronously, refreshes the banner and sets the entry images. Entry image URLs and
 * the game link come from the main service's app config, or from values read through SpUtils when
 * that config is null. Item taps pass the tapped live model to the listen service, and entry taps
 * open the book page or a web view.
 */
package com.velviria.feelsowarm.discover.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.bean.FocusLiveModel
import com.velviria.feelsowarm.base.util.AppUtils
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.discover.adapter.DynamicTopViewAdapter
import com.velviria.feelsowarm.discover.api2.FeedApi
import com.velviria.feelsowarm.dynamic.R
import com.velviria.feelsowarm.service.listen.ListenService
import com.velviria.feelsowarm.service.main.MainService
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.feelsowarm.service.user.UserService
import oms.mmc.pay.OrderAsync

/**
 * 动态广场顶部列表
 */
class DynamicSquareTopView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    /**
     * Passed to FeedApi as the request tag; it is the runtime class's simple name, so a subclass
     * reports its own name.
     */
    private val tag = this.javaClass.simpleName

    /**
     * Created on first access, which happens in init when the RecyclerView is bound.
     */
    private val mAdapter by lazy {
        DynamicTopViewAdapter()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.discover_dynamic_square_top_view, this, true)
        findViewById<RecyclerView>(R.id.mDSRecycler).run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener(createItemClickListener())
        findViewById<ImageView>(R.id.mDSBookContainer).setOnClickListener {
            ServiceRouter.getService(UserService::class.java).openBookPage()
            PageLoadTracker.onEvent("V116_Dynamicpage_Novelentry_click")
        }
        // The game tap needs the view's context to be a FragmentActivity for the web view call.
        findViewById<ImageView>(R.id.mDSGameContainer).setOnClickListener {
            val mainService = ServiceRouter.getService(MainService::class.java)
            val config = mainService.appConfigModel
            if (config != null) {
                PageLoadTracker.onEvent("V116_Dynamicpage_Gameentry_click")
                ServiceRouter.getService(MineService::class.java).goWebViewActivity(context as FragmentActivity, "", config.gameCentreSkipUrl)
            } else {
                // Fallback when the app config is null; if no stored URL exists either, the tap
                // logs no event and opens nothing.
                val skipUrl=SpUtils.getString("GameCentreSkipUrl")
                if (skipUrl != null) {
                    PageLoadTracker.onEvent("V116_Dynamicpage_Gameentry_click")
                    ServiceRouter.getService(MineService::class.java).goWebViewActivity(context as FragmentActivity, "", skipUrl)
                }
            }
        }
    }

    private fun createItemClickListener(): com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener? {
        return object : com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Reads the item at the tapped position as a FocusLiveModel, so the adapter must
                // hold only that type.
                val focusLiveModel = mAdapter.getItemAt<FocusLiveModel>(position)
                ServiceRouter.getService(ListenService::class.java).getLivePayingPresenter(focusLiveModel, AppUtils.findActivity(context))
            }
        }
    }

    /**
     * 加载数据
     */
    private fun loadTopList() {
        FeedApi.loadFollowedLives(context, tag, object : OrderAsync.OnDataCallBack<List<FocusLiveModel>> {
            override fun onCallBack(obj: List<FocusLiveModel>?) {
                // A null result passes through the nullable cast as null, which setTopList treats
                // like an empty list.
                setTopList(obj as MutableList<FocusLiveModel>?)
            }
        })
    }

    private fun setTopList(list: MutableList<FocusLiveModel>?) {
        // Zero followed lives hides the list rather than leaving a blank horizontal strip.
        if (list == null || list.isEmpty()) {
            findViewById<RecyclerView>(R.id.mDSRecycler).visibility = View.GONE
            return
        }
        // Visibility is set again here so that a list hidden by an earlier empty result comes
        // back.
        findViewById<RecyclerView>(R.id.mDSRecycler).visibility = View.VISIBLE
        mAdapter.updateList(list)
    }

    /**
     * 刷新
     */
    fun refresh() {
        // The live list arrives later through the callback, while the banner and entry images
        // below update at once.
        loadTopList()
        findViewById<DynamicSquareBannerView>(R.id.mDSTopBanner).refresh()
        val mMainService = ServiceRouter.getService(MainService::class.java)
        val appConfigModel = mMainService.appConfigModel
        if (appConfigModel != null) {
            // Null config URLs become an empty string before loading.
            ImageLoadUtils.load(findViewById<ImageView>(R.id.mDSGameContainer), appConfigModel.gameCentreImgUrl ?: "")
            ImageLoadUtils.load(findViewById<ImageView>(R.id.mDSBookContainer), appConfigModel.fictionImgUrl ?: "")
            findViewById<ConstraintLayout>(R.id.mDSGameParent).visibility = View.VISIBLE
        } else {
            // Only the stored novel image URL decides whether the entry row shows; the stored game
            // image URL is loaded without a null check.
            val fictionImgUrl =SpUtils.getString("FictionImgUrl")
            if (fictionImgUrl!=null){
                ImageLoadUtils.load(findViewById<ImageView>(R.id.mDSGameContainer), SpUtils.getString("GameCentreImgUrl"))
                ImageLoadUtils.load(findViewById<ImageView>(R.id.mDSBookContainer), fictionImgUrl)
                findViewById<ConstraintLayout>(R.id.mDSGameParent).visibility = View.VISIBLE
            }else{
                // With no config and no stored novel image URL, the whole entry row is hidden.
                findViewById<ConstraintLayout>(R.id.mDSGameParent).visibility = View.GONE
            }
        }

    }
}
