/*
 * Shows one audio dynamic as a full-screen detail page. initData reads the "data" argument and
 * asks the presenter for the detail. Its results come back through showUI, showCommentList,
 * showProgress and responseAddDynamicComment, which fill the views, start looping playback and
 * feed comments into the shared ScrollCommentQueue. A tap on the root view makes
 * DynamicDetailAnimatorHelper toggle the top and bottom bars, and its callback cross-fades the
 * audio container against the full-text view. All views come through findCachedView, whose map
 * lives until onDestroyView clears it.
 */
package com.velviria.feelsowarm.discover.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum
import com.velviria.feelsowarm.base.bean.dynamic.ICommentItem
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.discover.R
import com.velviria.feelsowarm.discover.presenter.DynamicDetailPresenter
import com.velviria.feelsowarm.discover.protocol.DynamicDetailAudioProtocol
import com.velviria.feelsowarm.discover.protocol.DynamicDetailProtocol
import com.velviria.feelsowarm.discover.ui.DynamicDetailBottomView
import com.velviria.feelsowarm.discover.ui.DynamicRotateCircleLayout
import com.velviria.feelsowarm.discover.ui.ScrollCommentQueue
import com.velviria.feelsowarm.discover.util.DynamicAudioPlayerManager
import com.velviria.feelsowarm.discover.util.DynamicDetailAnimatorHelper
import com.velviria.feelsowarm.service.listen.ListenService

class DynamicDetailAudioFragment : BaseWarmFeelingMvpFragment<DynamicDetailProtocol.Presenter>(), DynamicDetailAudioProtocol.View {
    private var dataId: String? = null
    /**
     * Assigned in initViews; the root click listener and the callback setup both rely on it, and
     * any earlier access throws.
     */
    lateinit var dynamicDetailAnimatorHelper: DynamicDetailAnimatorHelper
    /**
     * The presenter gets this fragment so it can call back into the view methods below.
     */
    override fun createPresenter(): DynamicDetailPresenter = DynamicDetailPresenter(this)

    // Clicks are handled by the listeners set on each view; the base's own listener slot is unused here.
    override fun onClick(v: View?) {}

    override fun getLayoutId(): Int {
        return R.layout.discover_fragment_dynamic_detail_audio
    }

    override fun initViews(view: View?) {
        dynamicDetailAnimatorHelper = DynamicDetailAnimatorHelper(activity)
        bindClickListeners(view)
        // When the shared comment queue asks for more, the presenter loads the next page, which
        // comes back through showCommentList.
        ScrollCommentQueue.getInstance().setOnLoadMoreListener(object : ScrollCommentQueue.OnLoadMoreCommentListener {
            override fun loadMore() {
                (presenter as DynamicDetailProtocol.Presenter).loadMoreComment()
            }
        })
        dynamicDetailAnimatorHelper.setCallback(object : BaseCallBack<Boolean> {
            override fun call(o: Boolean?) {
                // The cast throws if the helper ever passes null.
                toggleViews(o as Boolean)
            }

            // For b true, the full text fades out at once and the audio container fades in after
            // it. For b false, the container fades out first and the text fades in. The 250 ms
            // delay equals the 250 ms duration, so the incoming view starts only after the
            // outgoing one has finished.
            fun toggleViews(b: Boolean) {
                val vImageDynamicDetailAudioContainer = findCachedView(R.id.vImageDynamicDetailAudioContainer) as LinearLayout
                val alphaAnimator = createAlphaAnimator(vImageDynamicDetailAudioContainer, b == false)
                val moreCommentAnimator = createAlphaAnimator(findCachedView(R.id.vImageDynamicDetailFullComment) as TextView, b)
                if (b == true) {
                    alphaAnimator.startDelay = 250
                } else {
                    moreCommentAnimator.startDelay = 250
                }
                alphaAnimator.start()
                moreCommentAnimator.start()
            }
        })
    }

    override fun initData() {
        // A missing argument still triggers a request, with an empty id.
        dataId = arguments?.getString("data")
        (presenter as DynamicDetailProtocol.Presenter).requestDynamicDetail(dataId ?: "")
    }

    private fun bindClickListeners(view: View?) {
        view?.setOnClickListener {
            dynamicDetailAnimatorHelper.toggle(findCachedView(R.id.vImageDynamicDetailTopContainer) as FrameLayout,
                    findCachedView(R.id.vImageDynamicDetailBottomContainer) as DynamicDetailBottomView)
        }
        (findCachedView(R.id.vImageDynamicDetailBottomContainer) as DynamicDetailBottomView)
                .setOnChildClickListener {
                    // Child clicks are dropped once the fragment has no activity, because each
                    // presenter action here opens a dialog or a screen.
                    if (activity == null) return@setOnChildClickListener
                    when (it?.id) {
                        R.id.vImageDynamicDetailReward -> {
                            (presenter as DynamicDetailProtocol.Presenter).showRewardDialog()
                        }
                        R.id.vImageDynamicDetailCommentBtn -> {
                            (presenter as DynamicDetailProtocol.Presenter).showEditCommentDialog()
                        }
                        R.id.vImageDynamicDetailPrivateMsg -> {
                            (presenter as DynamicDetailProtocol.Presenter).gotoPrivateMessage()
                        }
                    }
                }

        (findCachedView(R.id.vImageDynamicDetailBackBtn) as ImageView)
                .setOnClickListener {
                    // Playback runs in the shared player singleton, so it is stopped before
                    // finishing; otherwise the audio would outlive the page.
                    DynamicAudioPlayerManager.getInstance().stop()
                    activity?.finish()
                }
        (findCachedView(R.id.vImageDynamicDetailMoreBtn) as ImageView)
                .setOnClickListener {
                    (presenter as DynamicDetailProtocol.Presenter).showMoreDialog()
                }
    }

    /**
     * true fades from 1 to 0; false or null fades from 0 to 1. Each fade lasts 250 ms.
     */
    private fun createAlphaAnimator(view: View, b: Boolean?): Animator {
        val animator = if (b == true) {
            ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        } else {
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        }
        animator.duration = 250
        return animator
    }

    @SuppressLint("SetTextI18n")
    override fun showUI(data: DynamicSquareModel.ListBean) {
        (findCachedView(R.id.vImageDynamicDetailBottomContainer) as DynamicDetailBottomView)
                .setHasComment(data.comment_list.isNullOrEmpty())
        val content = data.content ?: ""
        (findCachedView(R.id.vImageDynamicDetailFullComment) as TextView).alpha = 0f
        (findCachedView(R.id.vImageDynamicDetailFullComment) as TextView).setText(content)
        (findCachedView(R.id.vImageDynamicDetailBottomContainer) as DynamicDetailBottomView)
                .setData(DynamicTypeEnum.AUDIO, content, data.created_at ?: "", data.comment_num ?: "")

        // Without user_info, the name, the blurred background and the circle image are left as
        // they were.
        data.user_info?.apply {
            val image = avatar ?: ""
            (findCachedView(R.id.vImageDynamicDetailName) as TextView)
                    .setText(userName ?: "")
            ImageLoadUtils.loadBlur(findCachedView(R.id.vImageDynamicDetailImage)
                    as ImageView, image)
            (findCachedView(R.id.vImageDynamicDetailAudioCircle) as DynamicRotateCircleLayout)
                    .setImageView(image)
        }
        // Inside apply, this is the audio URL string.
        data.audio_url?.apply {
            // no autoplay while the listen service's float view is showing
            if (ServiceRouter.getService(ListenService::class.java).floatViewSate){
                ToastUtils.getInstance().show(R.string.no_play_when_listen)
            } else {
                DynamicAudioPlayerManager.getInstance().playLooping(this,
                        findCachedView(R.id.vImageDynamicDetailAudioCircle)
                                as DynamicRotateCircleLayout, true)
            }
            (findCachedView(R.id.vImageDynamicDetailAudioCircle) as DynamicRotateCircleLayout)
                    .setupPlayClick(this, true)
        }
        (findCachedView(R.id.vImageDynamicDetailAudioCircle) as DynamicRotateCircleLayout)
                .setTimeUpdateListener(object : DynamicRotateCircleLayout.TimeUpdateListener {
                    // Whole seconds are passed on with truncation, e.g. 95500 becomes 95.
                    override fun updateTime(totalTime: Long) {
                        (presenter as DynamicDetailProtocol.Presenter).startCown((totalTime / 1000).toInt())
                    }
                })
        // The detail's first comments seed the queue; later pages arrive through showCommentList.
        ScrollCommentQueue.getInstance().addComments(data.comment_list)
    }

    override fun showCommentList(list: List<ICommentItem>?) {
        ScrollCommentQueue.getInstance().addComments(list)
    }

    /**
     * Only the text is shown; the progress value is not used.
     */
    override fun showProgress(text: String, progress: Float) {
        (findCachedView(R.id.vImageDynamicDetailAudioDuration) as TextView)
                .setText(text)
    }

    /**
     * After a comment is posted, the bottom view is updated locally: the flag is set to false and
     * the count goes up by one, with no refetch.
     */
    override fun responseAddDynamicComment(msg: String) {
        (findCachedView(R.id.vImageDynamicDetailBottomContainer) as DynamicDetailBottomView)
                .setHasComment(false)
        (findCachedView(R.id.vImageDynamicDetailBottomContainer) as DynamicDetailBottomView)
                .incrementCommentNum()
    }

    override fun closePage() {
        activity?.finish()
    }

    override fun handleBackPress(): Boolean {
        // Same stop-then-finish order as the back button, for the system back path.
        DynamicAudioPlayerManager.getInstance().stop()
        closePage()
        return true
    }

    // views looked up by id, kept until the view is destroyed
    private var viewCache8: HashMap<Int, View>? = null
    /**
     * On a cache miss, the id is looked up in the current view and the result is stored. With no
     * view, null is returned and nothing is cached. A stored null is treated as a miss, so that id
     * is looked up again next time. Callers cast with as, so a null result throws.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache8 == null) viewCache8 = HashMap()
        return viewCache8!![id]
                ?: if (view == null) {
                    null
                } else {
                    view!!.findViewById<View>(id).also {
                        viewCache8!![id] = it
                    }
                }
    }

    override fun usesBaseLayout(): Boolean =
        false

    fun clearViewCache() {
        viewCache8?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied after the view is destroyed, so a recreated view never returns
        // views from the old hierarchy.
        clearViewCache()
    }
}
