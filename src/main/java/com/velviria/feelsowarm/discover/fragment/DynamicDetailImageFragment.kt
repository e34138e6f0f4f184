/*
 * Shows a dynamic's images full-screen in an image watcher, with a top title bar and a bottom
 * action bar, and feeds its comments into the shared scrolling comment queue. onCreate reads the
 * id from the "data" argument. initViews wires the bars, the watcher and the queue's load-more
 * hook, and initData asks the presenter for the detail, which answers through showUI,
 * showCommentList and responseAddDynamicComment. Images come from PreviewCache on the first
 * pre-draw, or from the loaded detail's image list when that cache is empty. currentPosition and
 * imageCount, shared by the page listener and showUI, drive the "(n/total)" title, and the exit
 * paths reset the queue singleton.
 */
package com.velviria.feelsowarm.discover.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.support.v4.view.ViewPager

import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum
import com.velviria.feelsowarm.base.bean.dynamic.ICommentItem
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.ui.imagewatcher.ImageWatcher
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.discover.R
import com.velviria.feelsowarm.discover.cache.PreviewCache
import com.velviria.feelsowarm.discover.presenter.DynamicDetailPresenter
import com.velviria.feelsowarm.discover.protocol.DynamicDetailProtocol
import com.velviria.feelsowarm.discover.ui.ScrollCommentQueue
import com.velviria.feelsowarm.discover.util.DynamicDetailAnimatorHelper
import kotlinx.android.synthetic.main.discover_fragment_dynamic_detail_image.*

class DynamicDetailImageFragment : BaseWarmFeelingMvpFragment<DynamicDetailProtocol.Presenter>(), DynamicDetailProtocol.View {
    // Stays null when no arguments or no "data" entry exist; initData then sends an empty string.
    private var dynamicId: String? = null
    // Zero-based page index kept by the pager listener, so showUI redraws the title for the page
    // already in view instead of the first.
    private var currentPosition = 0
    // Title denominator; starts at 1 and is replaced by the cached uri count or the loaded list
    // size before images are shown.
    private var imageCount = 1
    override fun getLayoutId(): Int =
        R.layout.discover_fragment_dynamic_detail_image

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            dynamicId = it.getString("data")
        }
    }

    // Set first thing in initViews; the watcher and bottom-bar callbacks read it, so none of them
    // may run before initViews.
    lateinit var dynamicDetailAnimatorHelper: DynamicDetailAnimatorHelper

    override fun usesBaseLayout(): Boolean =
        false

    // Delegates to createPresenter, so each call builds a new DynamicDetailPresenter bound to this
    // view.
    fun newPresenter(): BasePresenter {
        return createPresenter()
    }

    override fun createPresenter(): DynamicDetailPresenter {
        return DynamicDetailPresenter(this)
    }

    // The animator helper is created before the listeners that use it; the queue's load-more
    // requests are forwarded to the presenter.
    override fun initViews(view: View?) {
        dynamicDetailAnimatorHelper = DynamicDetailAnimatorHelper(activity)
        setUpBottomBar()
        setUpImageWatcher()
        ScrollCommentQueue.getInstance().setOnLoadMoreListener(object : ScrollCommentQueue.OnLoadMoreCommentListener {
            override fun loadMore() {
                presenter.loadMoreComment()
            }
        })
    }

    private fun setUpImageWatcher() {
        vImageDynamicDetailImageContainer.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Selecting the third of five pages gives position 2, stored here and rendered as
            // "(3/5)".
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                updateTitle(position)
            }
        })
        vImageDynamicDetailImageContainer.setLoader(DefaultImageLoader)
        vImageDynamicDetailImageContainer.addOnStateChangedListener(object : ImageWatcher.OnStateChangedListener {
            override fun onStateChanged(imageWatcher: ImageWatcher?, position: Int, uri: Uri?, actionTag: Int) {
                // Action tags reported by the image watcher
                when (actionTag) {
                    // Bars return only after the delay in showControls.
                    3 -> showControls()
                    // The queue is reset before finishing, and overridePendingTransition(0, 0)
                    // removes the activity exit animation.
                    4 -> {
                        ScrollCommentQueue.getInstance().reset()
                        activity?.apply {
                            finish()
                            overridePendingTransition(0, 0)
                        }
                    }
                    // Animated hide, unlike tag 6, which hides both bars at once.
                    5 -> dynamicDetailAnimatorHelper
                            .hide(vImageDynamicDetailTopContainer, vImageDynamicDetailBottomContainer)
                    6 -> {
                        vImageDynamicDetailTopContainer.visibility = View.GONE
                        vImageDynamicDetailBottomContainer.visibility = View.GONE
                    }
                }
            }

            // No per-frame work is done while a transition animates.
            override fun onStateChangeUpdate(imageWatcher: ImageWatcher?, clicked: ImageView?,
                                             position: Int, uri: Uri?, animatedValue: Float, state: Int) {
            }
        })
        // With cached previews, show waits for the first pre-draw so the watcher is laid out; the
        // listener removes itself so it runs once, and returning false skips that frame. Null uris
        // give imageCount 0.
        if (!PreviewCache.isPreviewImagesNull()) {
            vImageDynamicDetailImageContainer.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    vImageDynamicDetailImageContainer.viewTreeObserver.removeOnPreDrawListener(this)
                    imageCount = PreviewCache.getPhotoUris()?.size ?: 0
                    vImageDynamicDetailImageContainer.show(PreviewCache.getPreviewImage(),
                            PreviewCache.getPreviewImages(),
                            PreviewCache.getPhotoUris())
                    return false
                }
            })
        }
        // Tapping an image toggles both bars through the animator helper.
        vImageDynamicDetailImageContainer.setOnChildClickListener(View.OnClickListener { v ->
            dynamicDetailAnimatorHelper.toggle(vImageDynamicDetailTopContainer,
                    vImageDynamicDetailBottomContainer)
        })
    }

    // Runs 300 ms later; by then the activity may be finishing or the view gone, and the null
    // check on the top bar catches a view that no longer exists.
    private fun showControls() {
        vImageDynamicDetailImageContainer.postDelayed({
            if (activity == null || activity?.isFinishing == true || vImageDynamicDetailTopContainer == null) {
                return@postDelayed
            }
            vImageDynamicDetailTopContainer.visibility = View.VISIBLE
            vImageDynamicDetailBottomContainer.visibility = View.VISIBLE
        }, 300)
    }

    @SuppressLint("SetTextI18n")
    private fun updateTitle(position: Int) {
        // Fixed title text followed by the one-based position over imageCount.
        vImageDynamicDetailTitle.text = "动态详情" + "(" + (position + 1) + "/" + imageCount + ")"
    }

    override fun initData() {
        presenter.requestDynamicDetail(dynamicId ?: "")
    }

    private fun setUpBottomBar() {
        // Clicks are routed by child view id; other ids do nothing, and nothing happens once the
        // fragment has no activity.
        vImageDynamicDetailBottomContainer.setOnChildClickListener(View.OnClickListener { v ->
            if (activity == null) {
                return@OnClickListener
            }
            val id = v?.id
            when {
                id == R.id.vImageDynamicDetailReward -> {
                    presenter.showRewardDialog()
                }
                id == R.id.vImageDynamicDetailCommentBtn -> {
                    presenter.showEditCommentDialog()
                }
                id == R.id.vImageDynamicDetailPrivateMsg -> {
                    presenter.gotoPrivateMessage()
                }
            }
        })
        // Goes through handleBackPress so the watcher gets the back press first.
        vImageDynamicDetailBackBtn.setOnClickListener { handleBackPress() }
        vImageDynamicDetailMoreBtn.setOnClickListener { presenter.showMoreDialog() }
    }

    @SuppressLint("SetTextI18n")
    override fun showUI(data: DynamicSquareModel.ListBean) {
        // Passes whether the comment list is null or empty.
        vImageDynamicDetailBottomContainer.setHasComment(data.comment_list.isNullOrEmpty())
        // Null text fields fall back to empty strings.
        vImageDynamicDetailBottomContainer.setData(DynamicTypeEnum.IMAGE, data.content?: ""
                , data.created_at?: "", data.comment_num?: "")
        // No cached preview: build the image list from the loaded dynamic
        if (PreviewCache.isPreviewImagesNull()) {
            val photoUris: MutableList<Uri> = ArrayList()
            // An empty or missing image list closes the activity and returns before the title and
            // comments are updated.
            if (data.img_list.isNullOrEmpty()) {
                activity?.finish()
                return
            }
            for (img in data.img_list) {
                // A null entry is parsed from an empty string instead of being skipped, so it
                // still counts toward imageCount.
                photoUris.add(Uri.parse(img ?: ""))
            }
            imageCount = photoUris.size
            // Only index 0 gets a thumbnail, the cached preview image; four urls give imageCount 4
            // with one preview at index 0.
            val previewImages = SparseArray<ImageView>(1)
            previewImages.put(0, PreviewCache.getPreviewImage())
            vImageDynamicDetailImageContainer.show(PreviewCache.getPreviewImage(), previewImages, photoUris)
        }
        // On the cached path, imageCount was already set in the pre-draw listener.
        updateTitle(currentPosition)
        ScrollCommentQueue.getInstance().addComments(data.comment_list)
    }

    // After a comment is added, the flag is set to false and the displayed count goes up by one.
    override fun responseAddDynamicComment(msg: String) {
        vImageDynamicDetailBottomContainer.setHasComment(false)
        vImageDynamicDetailBottomContainer.incrementCommentNum()
    }

    override fun showCommentList(list: List<ICommentItem>?) {
        ScrollCommentQueue.getInstance().addComments(list)
    }

    // Forwards each ImageLoadUtils event to the watcher's callback; a null callback throws on the
    // first event.
    private object DefaultImageLoader : ImageWatcher.Loader {
        override fun load(context: Context?, uri: Uri?, callback: ImageWatcher.LoadCallback?) {
            ImageLoadUtils.loadDrawable(context, uri, object : ImageLoadUtils.LoadCallback<Drawable> {
                override fun onResourceReady(drawable: Drawable?) {
                    callback!!.onResourceReady(drawable)
                }

                override fun onLoadStarted(placeholderDrawable: Drawable?) {
                    callback!!.onLoadStarted(placeholderDrawable)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback!!.onLoadFailed(errorDrawable)
                }
            })
        }
    }

    // The watcher consumes back first, for example to close an open image; otherwise the queue is
    // reset and the base class handles it.
    override fun handleBackPress(): Boolean {
        if (vImageDynamicDetailImageContainer.handleBackPressed()) {
            return true
        }
        ScrollCommentQueue.getInstance().reset()
        return super.handleBackPress()
    }

    // Closing uses the same path as back, so the watcher and queue are handled the same way.
    override fun closePage() {
        handleBackPress()
    }

    // Any click routed here acts as a back press.
    override fun onClick(v: View?) {
        handleBackPress()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // PreviewCache is reached statically, so it is cleared when the view is destroyed instead
        // of keeping this page's images.
        PreviewCache.clear()
    }
}
