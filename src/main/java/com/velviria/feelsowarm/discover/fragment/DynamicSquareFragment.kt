/*
 * Displays a pull-to-refresh, paged feed of dynamic posts and hands loading and item actions to a
 * presenter, which reports back through the view callbacks at the end of the class. initData and
 * pull-to-refresh ask for the first page with true, and the adapter's load-more asks for later
 * pages with false. onLoadingDataSuccess, onDataIsEmpty and onLoadError use that same flag to
 * decide whether to end the refresh animation or the load-more footer. Clicks are routed by child
 * view id or by item view type to presenter methods or router services. Audio is paused when the
 * fragment pauses and stopped before most navigation.
 */
package com.velviria.feelsowarm.discover.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velviria.feelsowarm.base.bean.dynamic.DynamicCommentModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.helper.ListRefreshHelper
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.RouterUtil
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.LoadingHeader
import com.velviria.feelsowarm.discover.R
import com.velviria.feelsowarm.discover.activity.ReleaseDynamicActivity
import com.velviria.feelsowarm.discover.adapter.DynamicSquareFragmentAdapter
import com.velviria.feelsowarm.discover.api2.FeedApi
import com.velviria.feelsowarm.discover.presenter.DynamicSquareIProtocol
import com.velviria.feelsowarm.discover.presenter.DynamicSquarePresenter
import com.velviria.feelsowarm.discover.ui.DynamicNineGridView
import com.velviria.feelsowarm.discover.ui.DynamicRotateCircleLayout
import com.velviria.feelsowarm.discover.ui.ExpandTextView
import com.velviria.feelsowarm.discover.util.DynamicAudioPlayerManager
import com.velviria.feelsowarm.service.discover.DiscoverService
import com.velviria.feelsowarm.service.interf.ISwipeToTopListener
import com.velviria.feelsowarm.service.user.UserService
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import kotlinx.android.synthetic.main.discover_fragment_dynamic_square_layout.*

class DynamicSquareFragment : BaseWarmFeelingMvpFragment<DynamicSquareIProtocol.Presenter>(), DynamicSquareIProtocol.View, ISwipeToTopListener {

    companion object {
    }

    // Created on first access with the fragment's context at that moment, which in normal
    // lifecycle order is during initViews.
    private val mAdapter: DynamicSquareFragmentAdapter by lazy {
        DynamicSquareFragmentAdapter(context)
    }

    // Set in initViews and handed to the presenter whenever scrolling comes to rest.
    private var mLayoutManger: LinearLayoutManager? = null

    // Reads the base class's presenter on every access; createPresenter is what supplies it.
    private val mPresenter: DynamicSquareIProtocol.Presenter get() = presenter

    // Returns the presenter for this fragment, which newPresenter builds.
    override fun createPresenter(): DynamicSquareIProtocol.Presenter {
        return newPresenter()
    }

    // Binds a new DynamicSquarePresenter to this fragment as its view.
    fun newPresenter(): DynamicSquareIProtocol.Presenter {
        return DynamicSquarePresenter(this)
    }

    // Clicks are handled by the listeners set on each view; the base's own listener slot is unused here.
    override fun onClick(v: View?) {}

    // The synthetic view references used below, such as mDynamicRefreshLayout and
    // mDynamicRecycler, come from this layout.
    override fun getLayoutId(): Int {
        return R.layout.discover_fragment_dynamic_square_layout
    }


    // Shows the loading state over the refresh layout, then asks for the first page with refresh
    // set to true, so the reply lands in the isRefresh branches of the callbacks.
    override fun initData() {
        mDynamicStateView.showLoading(mDynamicRefreshLayout)
        mPresenter.requestDynamicIndex(true)
    }


    override fun initViews(mContentView: View?) {
        mDynamicRefreshLayout.setRefreshHeader(LoadingHeader(activity))
        // Load-more on the refresh layout is turned off because paging is driven by the adapter's
        // own load-more listener below.
        mDynamicRefreshLayout.setEnableLoadMore(false)
        mDynamicRefreshLayout.setOnRefreshListener(OnRefreshListener { refreshLayout -> mPresenter.requestDynamicIndex(true) })
        mLayoutManger = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mDynamicRecycler.layoutManager = mLayoutManger
        mDynamicRecycler.adapter = mAdapter
        mAdapter!!.onItemChildClickListener = createItemChildClickListener()
        mAdapter!!.onItemClickListener = createItemClickListener()
        // Each time the adapter reaches its end, both the next page and requestDynamicLook are
        // requested together.
        mAdapter!!.setOnLoadMoreListener(
                BaseQuickAdapter.RequestLoadMoreListener {
                    mPresenter.requestDynamicIndex(false)
                    mPresenter.requestDynamicLook()
                }, mDynamicRecycler)

        // 暖心文案加载
        mAdapter!!.setWarmWordCallBack {
            // The loaded warm cards are passed straight to the adapter through setWarmWordData.
            FeedApi.loadWarmCards(null, 1, mAdapter::setWarmWordData)
        }

        mDynamicRelease.setOnClickListener {
            // Audio is stopped before leaving for ReleaseDynamicActivity, and the button click is
            // logged.
            mPresenter.stopPlayerAudio()
            val intent = Intent()
            intent.setClass(it.context, ReleaseDynamicActivity::class.java)
            activity?.startActivity(intent)
            PageLoadTracker.onEvent("V110_Dynamicsquare_Releasedynamicbutton_click")
        }

        mDynamicRecycler.addOnScrollListener(scrollListener())
    }

    // Only a change to the idle state notifies the presenter. Any exception it throws is printed
    // and swallowed, so a failure does not escape the scroll callback.
    private fun scrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        mPresenter.onAttachScroll(mLayoutManger, mAdapter, mDynamicRecycler)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun usesBaseLayout(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
        // Pausing the shared player stops feed audio once the fragment leaves the foreground.
        DynamicAudioPlayerManager.getInstance().pause()
    }

    override fun swipeToTop() {
        ListRefreshHelper.autoRefreshIfExceeds(mDynamicRefreshLayout, mDynamicRecycler, 8)
    }


    private fun createItemChildClickListener(): BaseQuickAdapter.OnItemChildClickListener {
        // Every child click casts the item at the position to ListBean and branches on the id of
        // the clicked view.
        return BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val bean = mAdapter.getItem(position) as DynamicSquareModel.ListBean
            when (view.id) {
                R.id.mDynamicSquareUserIv -> {
                    PageLoadTracker.onEvent("V110_Dynamicsquare_personimage_click")
                    // A null user_info or status_type becomes "", which counts as not live. Only
                    // the exact value "live" opens the live room, using isPay and the user's
                    // live_id; any other value stops audio and opens the user's profile.
                    val status_type = bean.user_info?.status_type ?: ""
                    val isLive = TextUtils.equals(status_type, "live")
                    if (!isLive) {
                        mPresenter.stopPlayerAudio()
                        mPresenter.gotoUserInfoFragment(activity, bean.user_info.id)
                    } else {
                        mPresenter.gotLiveRoom(bean.isPay, bean.user_info?.live_id!!, activity)
                    }
                }
                R.id.mDynamicSquareListTags -> {
                    mPresenter.stopPlayerAudio()
                    mPresenter.gotoAccompanyFragment(activity, bean.user_info.id)
                }
                R.id.mDynamicSquareGuestExpandText -> {
                    // Audio posts pass a null grid to expandTextClick. All other types look up
                    // their nine-grid view at this position.
                    var gridView: DynamicNineGridView? = null
                    if (bean.type != "audio") {
                        gridView = mAdapter.getViewByPosition(mDynamicRecycler, position, R.id.mDynamicSquareNineGrid) as DynamicNineGridView
                    }
                    val expandTextView = mAdapter.getViewByPosition(mDynamicRecycler, position, R.id.mDynamicSquareGuestExpandText) as ExpandTextView

                    mPresenter.expandTextClick(bean, expandTextView, gridView)
                }
                // Reward, comment and follow clicks do nothing at positions 0 and 2. Reward and
                // comment both find the mDynamicSquareCommentNumber text view and pass it to the
                // presenter.
                R.id.mDynamicSquareReward -> if (position != 0 && position != 2) {
                    val tv_reward_sum = mAdapter.getViewByPosition(mDynamicRecycler, position, R.id.mDynamicSquareCommentNumber) as TextView
                    mPresenter.showRewardDialog(bean.dynamic_id.toInt(), position, tv_reward_sum, bean)
                    PageLoadTracker.onEvent("V110_Dynamicsquare_Exceptionalbutton_click")
                }
                R.id.mDynamicSquareComment -> {
                    if (position != 0 && position != 2) {
                        val tv_comment_sum = mAdapter.getViewByPosition(mDynamicRecycler, position, R.id.mDynamicSquareCommentNumber) as TextView
                        mPresenter.showEditCommentDialog(bean.dynamic_id ?: "", tv_comment_sum, position)
                        PageLoadTracker.onEvent("V110_Dynamicsquare_Barragebutton_click")
                    }
                }
                R.id.mDynamicSquareMessage -> {
                    mPresenter.stopPlayerAudio()
                    // wf_id is converted to a string before it is passed on.
                    mPresenter.gotoPrivateMessage(activity, bean.user_info.userName,
                            bean.user_info.wf_id.toString() + "", bean.user_info.avatar)
                    PageLoadTracker.onEvent("V110_Dynamicsquare_HIbutton_click")
                }
                R.id.mDynamicSquareMore -> mPresenter.showMoreDialog(bean)
                R.id.mDynamicSquareGuestAttention -> if (position != 0 && position != 2) {
                    mPresenter.reqAttention(bean.user_info.id, position)
                    PageLoadTracker.onEvent("V110_Dynamicsquare_followbutton_click")
                }
                R.id.mDynamicSquareCons -> {
                    PageLoadTracker.onEvent("V110_Dynamicsquare_personnickname_click")
                    // The nickname click is always logged, but it only opens the accompany page
                    // when teacher_classify is non-empty.
                    if (!bean.user_info?.company_info?.teacher_classify.isNullOrEmpty()) {
                        mPresenter.stopPlayerAudio()
                        mPresenter.gotoAccompanyFragment(activity, bean.user_info.id)
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun createItemClickListener(): BaseQuickAdapter.OnItemClickListener {
        // Items that are not ListBean are ignored before any event is logged. Otherwise the branch
        // depends on the item's view type: 0, 1 or 2.
        return BaseQuickAdapter.OnItemClickListener { adapter, view, position ->

            if (mAdapter.getItem(position) !is DynamicSquareModel.ListBean) return@OnItemClickListener
            PageLoadTracker.onEvent("V110_Dynamicsquare_Dynamicdetails_click")
            val model = mAdapter.getItem(position) as DynamicSquareModel.ListBean
            when (mAdapter.getItemViewType(position)) {
                0 -> {
                    // live_id is parsed as an Int and compared with the user's live_id. For
                    // example, a user live_id of 5 and an item live_id of "5" open the live room;
                    // any mismatch opens the user's profile instead.
                    if (model.user_info?.live_id!! == model.live_id.toInt()) {
                        mPresenter.gotLiveRoom(model.isPay, model.user_info?.live_id!!, activity)
                    } else {
                        mPresenter.gotoUserInfoFragment(activity, model.user_info.id)
                    }
                    PageLoadTracker.onEvent("V110_Dynamicsquare_liveDynamicdetails_click")
                }
                1 -> {
                    // The audio playing in this row's rotating view is stopped before the audio
                    // detail page opens.
                    val rotateCircleLayout = mAdapter.getViewByPosition(mDynamicRecycler, position, R.id.mDynamicSquareRotateView) as DynamicRotateCircleLayout
                    mAdapter.stopAudioIfPlaying(rotateCircleLayout)
                    RouterUtil.getServer(DiscoverService::class.java).gotoDynamicDetail(activity, model.dynamic_id
                            ?: "", DynamicTypeEnum.AUDIO)
                    PageLoadTracker.onEvent("V110_Dynamicsquare_audioDynamicdetails_click")
                }
                // A null type is treated as "". Any type other than text, img_text or avatar does
                // nothing.
                2 -> when (model.type ?: "") {
                    "text" -> RouterUtil.getServer(DiscoverService::class.java).gotoDynamicDetail(activity, model.dynamic_id
                            ?: "", DynamicTypeEnum.TEXT)
                    "img_text" -> {
                        // Image detail opens only when the row's nine-grid view can be found. It
                        // receives the first child image, all child images and img_list.
                        val childView = mAdapter.getViewByPosition(mDynamicRecycler, position, R.id.mDynamicSquareNineGrid)
                        if (childView is DynamicNineGridView) {
                            val imageView = childView.childView
                            RouterUtil.getServer(DiscoverService::class.java).gotoDynamicDetailImage(
                                    BaseApplication.getApplication().currentActivity, model.dynamic_id, imageView.get(0), imageView, model.img_list)
                        }

                    }
                    "avatar" -> {
                        // Avatar posts only log the click and open no page.
                        PageLoadTracker.onEvent("V110_Dynamicsquare_UpdateavatarDynamicdetails_click")
                    }
                }
            }
        }
    }


    /**
     * 数据刷新成功,结束动画
     */
    override fun onLoadingDataSuccess(isRefresh: Boolean, data: List<DynamicSquareModel.ListBean>) {
        // Expanded ids are cleared only on a successful refresh; load-more keeps them.
        if (isRefresh) mAdapter.clearExpandedIds()
        // A refresh ends the pull animation, shows the content state and replaces all items. A
        // load-more completes the footer and appends the items after the existing ones.
        if (isRefresh) {
            mDynamicRefreshLayout.finishRefresh()
            mDynamicStateView.showContent(mDynamicRefreshLayout)
            mAdapter!!.setNewData(data as MutableList<com.chad.library.adapter.base.entity.MultiItemEntity>)
        } else {
            mAdapter!!.loadMoreComplete()
            mAdapter!!.addData(data)
        }
    }

    /**
     * 负责返回数据为空的情形
     *
     * @param isRefresh 刷新数据
     */
    override fun onDataIsEmpty(isRefresh: Boolean) {
        // An empty refresh shows the empty state. An empty load-more calls loadMoreEnd, which in
        // BaseQuickAdapter stops further load-more requests.
        if (isRefresh) {
            mDynamicRefreshLayout.finishRefresh()
            mDynamicStateView.showEmpty(mDynamicRefreshLayout)
        } else {
            mAdapter!!.loadMoreComplete()
            mAdapter!!.loadMoreEnd()
        }
    }

    /**
     * 关注成功
     */
    override fun attentionSuccess(position: Int) {
        // The followed user's id is added to the adapter's expanded ids, and a null id adds "".
        // The set persists across load-more and is emptied on the next successful refresh.
        ToastUtils.getInstance().show(R.string.focus_success)
        val model = mAdapter!!.getItem(position) as DynamicSquareModel.ListBean
        mAdapter.addExpandedId(model.user_info?.id ?: "")
    }

    override fun responseAddDynamicComment(msg: String, position: Int, comment: String) {
        val model = mAdapter!!.getItem(position) as DynamicSquareModel.ListBean
        // The new comment is built from the current user's name and avatar plus the comment text.
        // When UserService has no user info, nothing is appended.
        val userInfo = (RouterUtil.getServer(UserService::class.java) as UserService).userInfo
        if (userInfo != null) {
            mAdapter!!.appendComment(position, model, DynamicCommentModel(userInfo.user_name, userInfo.avatar, comment))
        }
    }

    override fun onLoadError(refresh: Boolean) {
        if (refresh) {
            // The fail state's retry click asks for the first page again, following the same path
            // as pull-to-refresh.
            mDynamicStateView.showFail(mDynamicRefreshLayout, View.OnClickListener { mPresenter.requestDynamicIndex(true) })
            mDynamicRefreshLayout.finishRefresh()
        } else {
            mAdapter.loadMoreComplete()
            // loadMoreFail marks the adapter's load-more footer as failed.
            mAdapter.loadMoreFail()
        }
    }
}
