/*
 * Stacks comment views from the bottom edge upward, one at a time. addComment adds each new view
 * just below the visible bottom. It then waits for the view's measured height and animates every
 * item up by that height plus a 2dp gap, while raising each item's fade. Positions are not kept by
 * normal layout. Each child's tag holds a ViewHolder whose base and in-flight offsets
 * layoutChildren turns into a top coordinate and an alpha. When the animation ends the offsets are
 * committed and the oldest item is dropped beyond five. Only one addition runs at a time, and the
 * listener given to setAnimatorEnd is forwarded start and end events so a caller can pace the next
 * addition.
 */
package com.velviria.feelsowarm.base.core.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.velviria.plat.base.R
import java.util.LinkedList

class ScrollCommentLayout : FrameLayout {

    companion object

    /**
     * Extra gap in pixels added to every scroll distance, set from 2dp in initOffset.
     */
    private var offsetPx = 0
    private var layoutHeight = 0
    private var animating = false
    private var verScrollAdapter: VerScrollAdapter? = null
    private var recycleEnabled = false
    private var animatorEndListener: Animator.AnimatorListener? = null
    private val childViews = ArrayList<ViewHolder>()
    private val cachedViews = LinkedList<ViewHolder>()

    constructor(context: Context) : super(context) {
        initOffset()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initOffset()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
        : super(context, attrs, defStyleAttr) {
        initOffset()
    }

    private fun initOffset() {
        offsetPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 2f,
            resources.displayMetrics
        ).toInt()
    }

    /**
     * With height 60 px and offsetPx 4 (2x density), all holders, including the new one, slide
     * from 0 to 64 px over 200 ms.
     */
    private fun animateBy(height: Int) {
        val animator = ValueAnimator
            .ofInt(0, height + offsetPx)
        animator.addUpdateListener { valueAnimator ->
            val offset = valueAnimator.animatedValue as Int
            // Fade grows from 0 to 0.2 across one animation.
            val alpha = valueAnimator.animatedFraction * 0.2f
            for (c1 in childViews) {
                c1.moveY = offset
                c1.alphaDelta = alpha
            }
            layoutChildren()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // At most five items stay after each addition; the oldest sits at index 0 because
                // addComment appends.
                if (childViews.size > 5) {
                    val oldest = childViews.removeAt(0)
                    removeView(oldest.view)
                    // Pooled holders are taken first by the next addComment.
                    if (recycleEnabled) {
                        cachedViews.add(oldest)
                    }
                }
                // Folds this animation's offsets into the resting values, so the next animation
                // starts from the new positions.
                for (holder in childViews) {
                    holder.commitMove()
                }
                animating = false
                if (animatorEndListener != null) {
                    animatorEndListener!!.onAnimationEnd(animation)
                }
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                animating = true

                if (animatorEndListener != null) {
                    animatorEndListener!!.onAnimationStart(animation)
                }
            }
        })
        animator.duration = 200
        animator.start()
    }

    /**
     * Calls back at once if the view already has a height; otherwise it waits for the next global
     * layout. A null view never triggers the callback.
     */
    private fun awaitHeight(view: View?, callback: Callback) {
        if (view != null) {
            val h = view.height
            if (h > 0) {
                callback.height(h)
            } else {
                view.viewTreeObserver.addOnGlobalLayoutListener(
                    HeightListener(view, callback)
                )
            }
        }
    }

    private class HeightListener(
        private val view: View,
        private val callback: Callback
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * One-shot: it reports the height after the first layout pass and then unregisters itself.
         */
        override fun onGlobalLayout() {
            callback.height(view.height)
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    @SuppressLint("InflateParams")
    private fun createItem(position: Int): ViewHolder {
        val viewHolder = ViewHolder()
        viewHolder.alphaOffset = 1.0f
        viewHolder.position = position
        viewHolder.view = if (verScrollAdapter != null) {
            verScrollAdapter?.createView(this, position)
        } else {
            // Used only when no adapter has been set.
            LayoutInflater.from(context).inflate(R.layout.discover_danmu_item, null)
        }
        return viewHolder
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutHeight = bottom - top
        layoutChildren()
    }

    /**
     * Every child must carry its ViewHolder as its tag, which addComment sets, or the cast fails.
     */
    private fun layoutChildren() {
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                val holder = child.tag as ViewHolder
                val childLayoutParams = child.layoutParams
                var w = 0
                var h = 0
                if (childLayoutParams != null) {
                    // Only explicit positive sizes are used directly. WRAP_CONTENT and
                    // MATCH_PARENT are negative, so they fall back to the measured size.
                    w = if (childLayoutParams.width > 0) childLayoutParams.width else child.measuredWidth
                    h = if (childLayoutParams.height > 0) childLayoutParams.height else child.measuredHeight
                }
                // With layoutHeight 500 a new item (totalY 0) has its top at 500, just below the
                // bottom. After one 64 px animation it rests at 436.
                val baseY = layoutHeight - holder.totalY
                // Each finished animation adds 0.2 to totalAlpha, so an item that has moved k
                // times shows 1.2 - 0.2k. The newest item shows 1.0 and the fifth-oldest 0.2.
                child.alpha = 1.2f - holder.totalAlpha
                child.layout(0, baseY, w, baseY + h)
            }
        }
    }

    fun addComment(position: Int) {
        // Calls made during an animation are dropped, not queued; callers retry from the
        // animation-end listener.
        if (animating) {
            return
        }
        animating = true

        // A reused holder keeps its view; position matters only to createItem and bindView.
        val holder: ViewHolder = if (cachedViews.size > 0) {
            cachedViews.removeFirst()
        } else {
            createItem(position)
        }
        val childLayoutParams = if (holder.view != null) {
            holder.view!!.layoutParams
        } else {
            null
        }
        val layoutParams = if (childLayoutParams == null) {
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        } else {
            childLayoutParams
        }
        childViews.add(holder)
        holder.view?.tag = holder
        // Starts at rest below the bottom edge with no fade applied.
        holder.baseY = 0
        holder.alphaOffset = 0f

        // The view must be attached before awaitHeight so it gets measured and laid out.
        addView(holder.view, layoutParams)
        verScrollAdapter?.bindView(holder, position)

        awaitHeight(holder.view, object : Callback {
            override fun height(height: Int) {
                animateBy(height)
            }
        })
    }

    fun isAnimating(): Boolean {
        return animating
    }

    class ViewHolder {
        var view: View? = null
        var alphaOffset = 0f
        var position = 0
        var baseY = 0
        var moveY = 0
        var alphaDelta = 0f

        private val views: SparseArray<View> = SparseArray<View>()
        fun findViewById(id: Int): View? {
            var child = views[id]
            if (child == null) {
                child = view?.findViewById(id)
            }
            return child
        }

        /**
         * Resting offset plus the offset of the animation in progress.
         */
        val totalY
            get() = baseY + moveY

        val totalAlpha
            get() = alphaOffset + alphaDelta

        fun commitMove() {
            baseY += moveY
            moveY = 0

            alphaOffset += alphaDelta
            alphaDelta = 0f
        }
    }

    /**
     * Receives the measured height that awaitHeight waits for.
     */
    interface Callback {
        fun height(height: Int)
    }

    abstract class VerScrollAdapter {
        /**
         * 创建条目视图
         */
        abstract fun createView(parent: ViewGroup, position: Int): View

        abstract fun bindView(holder: ViewHolder, position: Int)
    }

    fun setAnimatorEnd(animatorEnd: Animator.AnimatorListener) {
        animatorEndListener = animatorEnd;
    }

    fun setVerScrollAdapter(mVerScrollAdapter: VerScrollAdapter) {
        this.verScrollAdapter = mVerScrollAdapter
    }

    /**
     * Removes the views and tracked holders; pooled holders in cachedViews stay.
     */
    fun clearAll() {
        this.childViews.clear()
        removeAllViews()
    }
}
