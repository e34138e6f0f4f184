/*
 * Shows the detail page for a text post. initData hands the "data" argument string to the
 * presenter, which calls back into showUI with the loaded post, and later into showCommentList,
 * responseAddDynamicComment or closePage. The listeners set up in initViews send taps on the
 * bottom bar, back, more and avatar views, plus the load-more requests from the shared
 * ScrollCommentQueue singleton, back to the presenter or to other services. showUI stores the post
 * in dynamicData, and the avatar handler reads it, so avatar taps do nothing until a post has been
 * shown.
 */
package com.velviria.feelsowarm.discover.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum
import com.velviria.feelsowarm.base.bean.dynamic.ICommentItem
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView
import com.velviria.feelsowarm.discover.R
import com.velviria.feelsowarm.discover.presenter.DynamicDetailPresenter
import com.velviria.feelsowarm.discover.protocol.DynamicDetailProtocol
import com.velviria.feelsowarm.discover.ui.DynamicDetailBottomView
import com.velviria.feelsowarm.discover.ui.ScrollCommentQueue
import com.velviria.feelsowarm.discover.util.DynamicAudioPlayerManager
import com.velviria.feelsowarm.discover.util.DynamicDetailAnimatorHelper
import com.velviria.feelsowarm.service.listen.ListenService
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker
import com.scwang.smartrefresh.layout.util.DensityUtil

/**
 * 动态详情 - 文字动态
 *
 * 初始化、点击事件绑定、UI展示在此文件中；
 * 各业务流程由 [DynamicDetailPresenter] 处理。
 */
class DynamicDetailTextFragment : BaseWarmFeelingMvpFragment<DynamicDetailProtocol.Presenter>(), DynamicDetailProtocol.View {

    /**
     * Null until showUI runs; the avatar click handler returns early while it is null.
     */
    private var dynamicData: DynamicSquareModel.ListBean? = null
    private var animatorHelper: DynamicDetailAnimatorHelper? = null

    /**
     * Each call builds a fresh DynamicDetailPresenter bound to this fragment, exactly as
     * createPresenter does.
     */
    fun newPresenter(): BasePresenter = createPresenter()

    override fun createPresenter(): DynamicDetailPresenter = DynamicDetailPresenter(this)

    // ======== 生命周期 ========

    // Clicks are handled by the listeners set on each view; the base's own listener slot is unused here.
    override fun onClick(v: View?) {}

    override fun getLayoutId(): Int = R.layout.discover_fragment_dynamic_detail_text

    override fun usesBaseLayout(): Boolean = false

    override fun initViews(view: View?) {
        animatorHelper = DynamicDetailAnimatorHelper(activity)
        bindClickListeners()

        // Registers with the process-wide queue singleton. When the queue asks for more comments,
        // the presenter loads them and they come back through showCommentList.
        ScrollCommentQueue.getInstance().setOnLoadMoreListener(object : ScrollCommentQueue.OnLoadMoreCommentListener {
            override fun loadMore() {
                presenter.loadMoreComment()
            }
        })
    }

    override fun initData() {
        // A missing arguments bundle or a missing "data" key becomes an empty string, so the
        // presenter request is made in every case.
        val data = arguments?.getString("data")
        presenter.requestDynamicDetail(data ?: "")
    }

    // ======== 点击事件 ========

    /**
     * 统一绑定所有 View 的点击事件
     */
    private fun bindClickListeners() {
        // 底部栏（打赏 / 评论 / 私信）
        view!!.findViewById<DynamicDetailBottomView>(R.id.vImageDynamicDetailBottomContainer)
            .setOnChildClickListener(object : View.OnClickListener {
                @AutoDataInstrumented
                override fun onClick(v: View?) {
                    AutoDataTracker.trackViewOnClick(v)
                    // Once the fragment is detached, activity is null and the reward, comment and
                    // private-message actions are skipped. Ids other than these three are ignored.
                    if (activity == null) return
                    when (v?.id) {
                        R.id.vImageDynamicDetailReward -> presenter.showRewardDialog()
                        R.id.vImageDynamicDetailCommentBtn -> presenter.showEditCommentDialog()
                        R.id.vImageDynamicDetailPrivateMsg -> presenter.gotoPrivateMessage()
                    }
                }
            })

        view!!.findViewById<ImageView>(R.id.vImageDynamicDetailBackBtn)
            .setOnClickListener(object : View.OnClickListener {
                @AutoDataInstrumented
                override fun onClick(v: View?) {
                    AutoDataTracker.trackViewOnClick(v)
                    // Safe call, so a tap after detaching has no effect.
                    activity?.finish()
                }
            })

        view!!.findViewById<ImageView>(R.id.vImageDynamicDetailMoreBtn)
            .setOnClickListener(object : View.OnClickListener {
                @AutoDataInstrumented
                override fun onClick(v: View?) {
                    AutoDataTracker.trackViewOnClick(v)
                    presenter.showMoreDialog()
                }
            })

        // 头像
        view!!.findViewById<RoundedImageView>(R.id.vImageDynamicDetailAvatar)
            .setOnClickListener(object : View.OnClickListener {
                @AutoDataInstrumented
                override fun onClick(v: View?) {
                    AutoDataTracker.trackViewOnClick(v)
                    // Returns until showUI has stored a post that carries user_info.
                    val user = dynamicData?.user_info ?: return
                    // Only posts whose type is exactly "live" take this branch. Any other type,
                    // including null, opens the profile after pausing audio.
                    val isLive = TextUtils.equals(dynamicData?.type, "live")
                    if (isLive) {
                        // A live_id of 0 or less means there is no room to open, so the code falls
                        // back to the user's profile.
                        if (user.live_id > 0) {
                            // When isPay is null on the stored post, true is passed.
                            ServiceRouter.getService(ListenService::class.java)
                                .gotoLiveRoom(dynamicData?.isPay ?: true, user.live_id, activity)
                        } else {
                            ServiceRouter.getService(MineService::class.java)
                                .openUserInfoActivity(activity, user.id ?: "")
                        }
                    } else {
                        // Stops the shared audio player before leaving for the profile; the
                        // live-room path does not pause it.
                        DynamicAudioPlayerManager.getInstance().pause()
                        ServiceRouter.getService(MineService::class.java)
                            .openUserInfoActivity(activity, user.id ?: "")
                    }
                }
            })
    }

    // ======== View 回调 ========

    @SuppressLint("SetTextI18n")
    override fun showUI(data: DynamicSquareModel.ListBean) {
        this.dynamicData = data
        // Name and avatar are only written when user_info is present; otherwise the views keep
        // their previous values.
        data.user_info?.let { user ->
            view!!.findViewById<TextView>(R.id.vImageDynamicDetailName).text = user.user_name ?: ""
            ImageLoadUtils.loadUserCircle(
                view!!.findViewById<RoundedImageView>(R.id.vImageDynamicDetailAvatar),
                user.avatar ?: ""
            )
        }
        val content = data.content ?: ""
        view!!.findViewById<TextView>(R.id.vImageDynamicDetailContent).text = content
        // created_at is passed here and is also written into the separate time view below.
        view!!.findViewById<DynamicDetailBottomView>(R.id.vImageDynamicDetailBottomContainer)
            .setData(DynamicTypeEnum.TEXT, "", data.created_at ?: "", data.comment_num ?: "")
        view!!.findViewById<TextView>(R.id.vImageDynamicDetailTime).text = data.created_at ?: ""
        // Passes true when comment_list is null or empty; responseAddDynamicComment later passes
        // false after a comment is posted.
        view!!.findViewById<DynamicDetailBottomView>(R.id.vImageDynamicDetailBottomContainer)
            .setHasComment(data.comment_list.isNullOrEmpty())

        // Feeds the first batch of comments into the shared queue; later batches arrive through
        // showCommentList.
        ScrollCommentQueue.getInstance().addComments(data.comment_list)

        // 根据用户在线状态更新头像边框和标签
        when {
            // "online" and "live" both get a 2dp avatar border with different colours and a
            // visible label. Any other status, including null, hides the label and makes the
            // border colour fully transparent.
            TextUtils.equals("online", data.user_info?.status_type) -> {
                view!!.findViewById<RoundedImageView>(R.id.vImageDynamicDetailAvatar).apply {
                    // dp2px turns 2dp into pixels for the current screen density, e.g. 6 px at a
                    // density of 3.
                    setBorderWidth(DensityUtil.dp2px(2f).toFloat())
                    setBorderColor(Color.parseColor("#2FDDB6"))
                }
                view!!.findViewById<TextView>(R.id.mDynamicSquareItemLabel).apply {
                    visibility = View.VISIBLE
                    text = "在线"
                }
            }
            TextUtils.equals("live", data.user_info?.status_type) -> {
                view!!.findViewById<TextView>(R.id.mDynamicSquareItemLabel).apply {
                    visibility = View.VISIBLE
                    text = "直播"
                }
                view!!.findViewById<RoundedImageView>(R.id.vImageDynamicDetailAvatar).apply {
                    setBorderWidth(DensityUtil.dp2px(2f).toFloat())
                    setBorderColor(Color.parseColor("#FF7186"))
                }
            }
            else -> {
                view!!.findViewById<TextView>(R.id.mDynamicSquareItemLabel).apply {
                    visibility = View.GONE
                }
                // Only the colour changes here; the border width stays at whatever value was last
                // set.
                view!!.findViewById<RoundedImageView>(R.id.vImageDynamicDetailAvatar)
                    .setBorderColor(Color.parseColor("#00000000"))
            }
        }
    }

    /**
     * Runs after the presenter has added a comment. It switches the bar to its has-comments state
     * and raises the displayed count by one.
     */
    override fun responseAddDynamicComment(msg: String) {
        view!!.findViewById<DynamicDetailBottomView>(R.id.vImageDynamicDetailBottomContainer)
            .apply {
                setHasComment(false)
                incrementCommentNum()
            }
    }

    override fun showCommentList(list: List<ICommentItem>?) {
        // The list is handed to the queue unchanged, even when it is null.
        ScrollCommentQueue.getInstance().addComments(list)
    }

    override fun closePage() {
        // Ends the host activity; nothing happens if the fragment is already detached.
        activity?.finish()
    }

}
