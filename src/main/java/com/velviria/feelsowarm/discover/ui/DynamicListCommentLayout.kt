/*
 * Shows floating comment bubbles, each with an avatar and text, over its own area. addComment
 * inflates a bubble, gives it the next of three backgrounds in turn, adds it and then posts its
 * animation. Plain comments play a bounce and are removed when the helper reports completion,
 * while reward comments loop a slide-in and stay until clearComments.
 */
package com.velviria.feelsowarm.discover.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.helper.AnimationHelper
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.dynamic.R

class DynamicListCommentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    /**
     * Indexed by colorIndex, which cycles 0, 1, 2, 0 after each added bubble, so consecutive
     * bubbles get different backgrounds.
     */
    private val backgroundResIds = intArrayOf(
        R.drawable.discover_danmu_pick_bg,
        R.drawable.discover_danmu_yellow_bg,
        R.drawable.discover_danmu_cync_bg
    )
    private var colorIndex = 0

    fun addComment(avatarUrl: String?, comment: String?, isReward: Boolean) {
        val mContext = context
        runViewAnimation(createCommentView(mContext, this, avatarUrl, comment, isReward), isReward)
    }

    // region ================= 添加项 ======================

    /**
     * 添加弹幕
     */
    private fun createCommentView(
        mContext: Context,
        container: ViewGroup,
        avatarUrl: String?,
        commentText: String?,
        isReward: Boolean
    ): View {
        // Inflated without a parent, so the layout's root params are dropped; the wrap-content,
        // vertically centred FrameLayout params set below apply instead.
        val commentView: View =
            LayoutInflater.from(mContext).inflate(R.layout.discover_dynamic_list_comment_layout, null)
        val img = commentView.findViewById<ImageView>(R.id.comment_avatar)
        val linearLayout = commentView.findViewById<LinearLayout>(R.id.comment_linear)
        val textView = commentView.findViewById<TextView>(R.id.comment_content)
        ImageLoadUtils.load(mContext, img, avatarUrl)
        linearLayout.setBackgroundResource(backgroundResIds[colorIndex])
        textView.text = commentText
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_VERTICAL
        // Plain comments start invisible and are left to the bounce animation; reward comments are
        // visible at once.
        if (!isReward) {
            commentView.visibility = View.INVISIBLE
        } else {
            commentView.visibility = View.VISIBLE
        }
        container.addView(commentView, params)
        advanceColorIndex()
        return commentView
    }

    private fun advanceColorIndex() {
        // Values of 2 or above wrap to 0, and anything lower moves up by one.
        val isMax = colorIndex >= 2
        if (isMax) {
            colorIndex = 0
        } else if (!isMax) {
            colorIndex = colorIndex + 1
        }
    }

    /**
     * Runs the looping slide-in for reward bubbles and holds only the view it animates.
     */
    private inner class ViewAnimationRunnable(private val commentView: View) :
        Runnable {
        override fun run() {
            AnimationHelper.instance.playLoopingSlideIn(commentView, 200, 1000)
        }
    }

    // region ================= 动画 ======================

    private fun runViewAnimation(commentView: View, isReward: Boolean) {
        // Animations are posted to the bubble's message queue, so they start after the current
        // call returns and the view has been added.
        if (!isReward) {
            commentView.post(object : Runnable {
                override fun run() {
                    AnimationHelper.instance
                        .playBounceIn(commentView,
                            200,
                            1000,
                            object : BaseCallBack<Boolean> {
                                override fun call(value: Boolean?) {
                                    onEnd(value)
                                }

                                fun onEnd(value: Boolean?) {
                                    // Removal happens whatever value the callback carries, so each
                                    // plain bubble leaves the layout once its animation reports
                                    // back.
                                    removeView(commentView)
                                }
                            })
                }
            })
        } else {
            commentView.post(ViewAnimationRunnable(commentView))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releasePending()
    }

    private fun releasePending() {
    }

    // region ================= 清除屏幕 ======================

    /**
     * 清除UI
     */
    fun clearComments() {
        // This also drops the looping reward bubbles, which nothing else removes.
        removeAllViews()
    }

    // endregion
}
