/*
 * Shows queued items as up to three stacked rows that slide in from the left, stay for three
 * seconds, then slide out and fade. While fewer than three children exist, addItem creates a row.
 * After that it reuses a free row, or the non-animating row that started earliest, and passes the
 * data to the adapter's addWait when every row is mid-show. fillItem binds the data through the
 * adapter and starts the show animation once the row is laid out. The end of the show schedules
 * the hide, and an uncancelled hide frees the row and calls the adapter's doNext. setAdapter must
 * come before the first addItem.
 */
package com.velviria.feelsowarm.listen_component.view.prop

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import oms.mmc.util.LogUtil

/**
 * 使用场景:多个数据队列等待添加到指定位置有延迟自动动画隐藏移除
 *
 * 该layout由若干个ChildItem组成,layout持有其中引用，当有新的Item需要显示时会尝试复用Item
 * 若当前ChildItem少于3个,则创建新的ChildItem,并添加到对应顺序的位置
 *
 * ChildItem有Use状态，进入显示动画要标为 use状态，显示动画结束后标记为 Unuse状态
 * 当第四个需要显示但是前三个ChildItem都在使用时,交给adapter的addWait等待
 *
 * ChildItem隐藏动画结束后会调用adapter的doNext
 */
class QueueAnimatorLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var itemHeight = 0
    private var childLayoutParams: ViewGroup.MarginLayoutParams? = null
    private var adapter: QueueAdapter? = null
    /**
     * Rows are only ever added here, in creation order, so a row's list position equals its index.
     */
    private val showingChildItems = mutableListOf<ChildItem>()
    private val maxChildCount = 3
    private val animDuration = 400
    private val itemSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()

    fun addItem(data: Any) {
        // childCount counts the views already added, so a new row gets index 0, 1 or 2, and that
        // index fixes its vertical slot.
        val childCount = childCount
        if (childCount < maxChildCount) {
            val item = ChildItem()
            showingChildItems.add(item)
            item.index = childCount
            checkAdapter()
            item.view = adapter!!.getView(context, this)
            // The params are built once from the itemHeight current at that moment, and every
            // later row shares them.
            if (childLayoutParams == null) {
                childLayoutParams = ViewGroup.MarginLayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, itemHeight)
            }
            addView(item.view, childLayoutParams)
            fillItem(item, data)
        } else {
            // A startTime of 0 means the row has never begun a show animation or has finished
            // hiding, so it is free.
            for (item in showingChildItems) {
                if (item.startTime == 0L) {
                    fillItem(item, data)
                    return
                }
            }
            var startTime = 0L
            var indexInShowing = -1
            // Picks the non-animating row with the earliest start. For example, start times 5000,
            // 3000 and 3000 with none in use pick index 2, because the scan runs backwards and a
            // tie keeps the first match. That row may still be waiting to hide; showWhenLaidOut
            // stops its pending hide.
            var i = showingChildItems.size - 1
            while (i >= 0) {
                val si = showingChildItems[i]
                if (!si.inUse && (startTime == 0L || startTime > si.startTime)) {
                    startTime = si.startTime
                    indexInShowing = i
                }
                --i
            }
            LogUtil.d("addItem:$indexInShowing $data")
            if (indexInShowing != -1) {
                fillItem(showingChildItems[indexInShowing], data)
            } else {
                checkAdapter()
                // Every row is in its show animation, so the data goes to the adapter instead of
                // being shown.
                adapter!!.addWait(data)
            }
        }
    }

    private fun checkAdapter() {
        if (adapter == null) {
            throw NullPointerException("must setAdapter to create child")
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For example, h = 330 px with 10 px spacing gives (330 - 10*3) / 3 = 100 px per row.
        itemHeight = (h - itemSpacing * maxChildCount) / maxChildCount
    }

    private fun showWhenLaidOut(item: ChildItem) {
        // Drops the old three-second timer so that a refilled row does not hide early.
        if (item.hideRunnable != null) item.view!!.removeCallbacks(item.hideRunnable)
        // Stops a hide animation that is still running, so it does not free the refilled child.
        item.hideAnimator?.cancel()
        // A width of 0 means the view is not yet measured. The show animation needs the width and
        // height for its offsets, so it waits for the first pre-draw.
        if (item.view!!.width == 0) {
            item.view!!
                    .viewTreeObserver
                    .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            item.view!!
                                    .viewTreeObserver
                                    .removeOnPreDrawListener(this)
                            playShowAnimation(item)
                            // Returning false skips this frame, so the row is not drawn at its
                            // final place before the animation starts.
                            return false
                        }
                    })
        } else {
            playShowAnimation(item)
        }
    }

    @Synchronized
    private fun playShowAnimation(item: ChildItem) {
        if (item.showAnimator == null) {
            item.hideRunnable = Runnable {
                if (item.autoHide) {
                    playHideAnimation(item)
                }
            }
            // Places the row at index * (height + spacing). For example, row 2 with height 100 and
            // spacing 10 sits at 220 px.
            item.view?.translationY = (item.index * (item.view!!.height + itemSpacing)).toFloat()
            val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(item.view, "translationX", (item.view!!.width * -1).toFloat(), 0.0f)
            val animatorAlpha: ObjectAnimator = ObjectAnimator.ofFloat(item.view, "alpha", 0.3f, 1.0f)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animatorX, animatorAlpha)
            animatorSet.interpolator = OvershootInterpolator()
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    item.startTime = SystemClock.elapsedRealtime()
                    item.autoHide = true
                    item.inUse = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (item.autoHide) {
                        // The hide runs three seconds after the show ends. inUse is cleared at
                        // once, so addItem may pick this row during that wait.
                        item.view!!.postDelayed(item.hideRunnable, 3000L)
                    }
                    item.inUse = false
                }
            })
            item.showAnimator = animatorSet
        }
        item.showAnimator?.duration = animDuration.toLong()
        item.showAnimator?.start()
    }

    private fun playHideAnimation(item: ChildItem) {
        if (item.hideAnimator == null) {
            val view = item.view
            val animatorX = ObjectAnimator.ofFloat(view,
                    "translationX", 0f, (view?.width ?: 0) * -1f
            )
            val animatorAlpha = ObjectAnimator.ofFloat(
                    view, "alpha", 1.0f, 0.0f
            )
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animatorX, animatorAlpha)
            animatorSet.interpolator = LinearInterpolator()
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                // Animator also calls onAnimationEnd after a cancel. The flag lets such an end,
                // caused by a refill, be ignored.
                private var canceled = false

                override fun onAnimationStart(animation: Animator) {
                    canceled = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (canceled) return
                    // startTime 0 marks the row as free for addItem's first check, and doNext lets
                    // the adapter supply what comes next.
                    item.startTime = 0L
                    adapter!!.doNext(item)
                }
            })
            item.hideAnimator = animatorSet
        }
        item.hideAnimator?.duration = animDuration.toLong()
        item.hideAnimator?.start()
    }

    fun fillItem(childItem: ChildItem, data: Any) {
        childItem.data = data
        adapter?.bindView(childItem)
        showWhenLaidOut(childItem)
    }

    fun setAdapter(adapter: QueueAdapter) {
        this.adapter = adapter
        checkAdapter()
        adapter.bind(this)
    }

    interface QueueAdapter {

        fun bind(layout: QueueAnimatorLayout)

        fun bindView(childItem: ChildItem)

        fun doNext(childItem: ChildItem)

        //添加正在等待的对象
        fun addWait(itemStr: Any)

        /**
         * Called only when addItem creates a new row.
         */
        fun getView(context: Context, parent: ViewGroup): View
    }

    class ChildItem {
        var view: View? = null
        var index = 0
        var data: Any? = null
        var showAnimator: AnimatorSet? = null
        var hideAnimator: AnimatorSet? = null

        var inUse = false
        var startTime = 0L
        var autoHide = false
        var hideRunnable: Runnable? = null
        private val viewCache = SparseArray<View>()
        /**
         * Caches lookups by id. SparseArray returns null both for a stored null and for a missing
         * key, so an id that was not found is searched again each time.
         */
        fun getViewById(id: Int): View? {
            var view: View? = viewCache[id]
            if (view == null) {
                view = this@ChildItem.view?.findViewById(id)
                viewCache.put(id, view)
            }
            return view
        }
    }
}
