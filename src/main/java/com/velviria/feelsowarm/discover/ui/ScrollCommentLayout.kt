/*
 * Stacks comment views at the bottom of the frame and scrolls the whole stack upward each time
 * addItem adds one. addItem adds a holder's view and has the adapter bind it, then waits for the
 * view's height. It then animates every holder's offset from 0 to that height plus spacing while
 * fading the older views. layoutChildren positions each view from its holder's y and alpha. While
 * a scroll runs, addItem drops further calls, and the listener given to setAnimatorEnd hears each
 * scroll's start and end.
 */
package com.velviria.feelsowarm.discover.ui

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
import com.velviria.feelsowarm.dynamic.R
import java.util.LinkedList

class ScrollCommentLayout : FrameLayout {
    private val childViews = ArrayList<ViewHolder>()

    private var recycling = false

    private var height = 0

    private var spacing = 0

    private val cacheViews = LinkedList<ViewHolder>()

    private var animatorEnd: Animator.AnimatorListener? = null

    private var adapter: VerScrollAdapter? = null

    constructor(context: Context) : super(context) {
        initDimens()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initDimens()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initDimens()
    }

    private fun initDimens() {
        val resources = this.getResources()
        // This is 2 dp in pixels, so at a density of 2.0 it adds a 4 px gap to each scroll.
        spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.getDisplayMetrics()).toInt()
    }

    private fun animateScroll(height: Int) {
        // Scrolls by the new view's height plus the gap: with a 40 px view and a 4 px gap, every
        // holder's offset runs from 0 to 44 over 200 ms.
        val animator = ValueAnimator.ofInt(0, height + spacing)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val top = animator.animatedValue as Int
                // Each scroll raises every holder's alpha value by up to 0.2, which layoutChildren
                // turns into a drop in visible alpha.
                val alphaDelta = animator.animatedFraction * 0.2f
                for (child in childViews) {
                    child.setOffsetY(top)
                    child.setAlphaDelta(alphaDelta)
                }
                layoutChildren()
            }
        })

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Keeps at most 5 views: the oldest, which sits highest, is removed and is kept
                // for reuse only when recycling is true.
                if (childViews.size > 5) {
                    val child = childViews.removeAt(0)
                    removeView(child.getItemView())
                    if (recycling) {
                        cacheViews.add(child)
                    }
                }
                // Folds the finished offset and fade into each holder's base values, so the next
                // scroll starts from where this one ended.
                for (child in childViews) {
                    child.advance()
                }
                animating = false
                if (animatorEnd != null) {
                    animatorEnd!!.onAnimationEnd(animation)
                }
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                animating = true
                if (animatorEnd != null) {
                    animatorEnd!!.onAnimationStart(animation)
                }
            }
        })
        animator.duration = 200
        animator.start()
    }


    private var animating = false


    private fun awaitHeight(view: View?, callback: Callback) {
        if (view == null) {
            return
        }
        // A freshly added view reports 0 until it is laid out, so its height then arrives through
        // a one-shot global layout listener.
        val height = view.height
        if (height > 0) {
            callback.height(height)
        } else {
            view.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutHeightListener(view, callback))
        }
    }

    @SuppressLint("InflateParams")
    private fun createItem(position: Int): ViewHolder {
        val holder = ViewHolder()
        holder.setBaseAlpha(1f)
        holder.setIndex(position)
        // Uses the adapter's view when an adapter is set; otherwise it inflates the default item
        // layout with no parent, and addItem supplies the layout params.
        val itemView = if (adapter != null) {
            adapter?.createView(this, position) ?: null
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.discover_danmu_item, null)
        }
        holder.setItemView(itemView)
        return holder
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Skips FrameLayout's own child layout, so children are positioned only by layoutChildren,
        // relative to this height.
        height = bottom - top
        layoutChildren()
    }

    /**
     * 重新布局
     */
    private fun layoutChildren() {
        val count = childCount
        for (i in 0 until count) {
            val itemView = getChildAt(i)
            if (itemView.visibility == View.GONE) {
                continue
            }

            // Every child must carry its ViewHolder as its tag, which addItem sets before adding
            // the view.
            val child = itemView.tag as ViewHolder
            val lp = itemView.layoutParams
            var width = 0
            var height = 0
            if (lp != null) {
                // Fixed sizes from the layout params win; WRAP_CONTENT and MATCH_PARENT are
                // negative and fall back to the measured size.
                width = if (lp.width > 0) lp.width else itemView.measuredWidth
                height = if (lp.height > 0) lp.height else itemView.measuredHeight
            }
            // Holders measure y upward from the bottom edge: y = 0 puts the view's top at the
            // bottom, and after one 44 px scroll its top sits 44 px above it.
            val top = this.height - child.getY()
            // Visible alpha is 1.2 minus the holder alpha: a new view (base 0) goes from 1.2 to
            // 1.0 during its first scroll, then drops by 0.2 per scroll after that.
            itemView.alpha = 1.2f - child.getAlpha()
            itemView.layout(0, top, 0 + width, top + height)
        }
    }

    fun addItem(position: Int) {
        // Calls made during a scroll are dropped, not queued; ScrollCommentQueue checks
        // isAnimating before it posts ticks.
        if (animating) {
            return
        }
        animating = true
        // A cached holder keeps its adapter view, which is only rebound, not recreated.
        val holder = if (cacheViews.size > 0) cacheViews.removeFirst() else createItem(position)
        val itemView = holder.getItemView()
        var lp: ViewGroup.LayoutParams? = if (itemView != null) itemView.layoutParams else null
        if (lp == null) {
            lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        childViews.add(holder)
        holder.getItemView()?.tag = holder
        holder.setBaseY(0)
        holder.setBaseAlpha(0f)
        addView(holder.getItemView(), lp)

        adapter?.bindView(holder, position)

        awaitHeight(holder.getItemView(), object : Callback {
            override fun height(height: Int) {
                animateScroll(height)
            }
        })
    }

    fun isAnimating(): Boolean {
        return animating
    }

    fun setAnimatorEnd(animatorEnd: Animator.AnimatorListener) {
        this.animatorEnd = animatorEnd
    }

    fun setVerScrollAdapter(adapter: ScrollCommentLayout.VerScrollAdapter) {
        this.adapter = adapter
    }

    abstract class VerScrollAdapter {
        /**
         * Called only when no cached holder exists, whereas bindView runs on every addItem with
         * the same position.
         */
        abstract fun createView(parent: ViewGroup, position: Int): View

        abstract fun bindView(holder: ViewHolder, position: Int)
    }

    class ViewHolder {
        private val views = SparseArray<View>()

        private var itemView: View? = null

        private var baseY = 0

        private var offsetY = 0

        private var baseAlpha = 0f

        private var alphaDelta = 0f

        private var index = 0

        /**
         * Checks the holder's SparseArray first, then searches the item view, and returns null
         * when neither has the id.
         */
        fun findChild(id: Int): View? {
            var v: View? = views.get(id)
            if (v == null && itemView != null) {
                v = itemView!!.findViewById(id)
            }
            return v
        }

        fun getItemView() = itemView

        fun setItemView(itemView: View?) {
            this.itemView = itemView
        }

        fun setBaseAlpha(alpha: Float) {
            baseAlpha = alpha
        }

        fun setIndex(index: Int) {
            this.index = index
        }

        fun getY(): Int {
            return baseY + offsetY
        }

        fun setAlphaDelta(delta: Float) {
            alphaDelta = delta
        }

        fun getAlpha(): Float {
            return baseAlpha + alphaDelta
        }

        fun setBaseY(y: Int) {
            baseY = y
        }

        fun advance() {
            baseY += offsetY
            offsetY = 0
            baseAlpha += alphaDelta
            alphaDelta = 0f
        }

        fun setOffsetY(offsetY: Int) {
            this.offsetY = offsetY
        }
    }


    interface Callback {
        fun height(height: Int)
    }

    private class GlobalLayoutHeightListener(private val view: View, private val callback: Callback) : ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Reports the laid-out height once and unregisters, so each awaitHeight call starts at
         * most one scroll.
         */
        override fun onGlobalLayout() {
            callback.height(view.height)
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
