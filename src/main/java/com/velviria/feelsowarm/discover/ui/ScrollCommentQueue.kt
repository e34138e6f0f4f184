/*
 * Singleton that feeds comments one at a time into an attached ScrollCommentLayout. attach binds
 * the layout with an adapter that renders list[position] and an end listener that posts the next
 * tick 1000 ms after each scroll. Each tick shows list[pos] and advances pos. Ticks are ignored
 * while paused, which is the initial state, so resume must follow attach. At the end of the list,
 * the queue asks the listener for more comments or, once it is marked exhausted, restarts from the
 * first comment.
 */
package com.velviria.feelsowarm.discover.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.velviria.feelsowarm.base.bean.dynamic.ICommentItem
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.dynamic.R

class ScrollCommentQueue private constructor() {

    companion object {
        @JvmField
        val instance = ScrollCommentQueue()

        /** The singleton, as callers reach it (ScrollCommentQueue.getInstance()). */
        @JvmStatic
        fun getInstance(): ScrollCommentQueue = instance
    }

    private var layout: ScrollCommentLayout? = null

    /** 显示下一个 */
    private fun showNext() {
        if (layout != null) {
            layout!!.addItem(pos)
        }
        ++pos
    }

    fun reset() {
        // detached starts true and only attach clears it, so the reset inside the first attach
        // does nothing.
        if (detached) {
            return
        }
        handler.removeCallbacksAndMessages(null)
        list.clear()
        pos = 0
        listener = null
        layout = null
    }

    private val handler: Handler = TickHandler(Looper.getMainLooper())

    class TickHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message?) {
            // This is a nested class, not an inner one, so every tick calls advance on the
            // singleton.
            instance.advance()
        }
    }

    private var pos = 0

    private var list = ArrayList<ICommentItem>()

    fun addComments(list: List<ICommentItem>?) {
        // An empty or null page marks the list exhausted, and the kick below then lets advance
        // restart from the first comment.
        if (list == null || list.isEmpty()) {
            setExhausted()
            // Kicks only when the layout is idle; during a scroll, the next tick comes from the
            // animation end listener.
            if (layout != null && !layout!!.isAnimating()) {
                handler.removeCallbacksAndMessages(null)
                handler.sendEmptyMessage(0)
            }
            return
        }
        exhausted = false
        this.list.addAll(list)
        if (layout != null && !layout!!.isAnimating()) {
            handler.removeCallbacksAndMessages(null)
            handler.sendEmptyMessage(0)
        }
    }

    fun insertComment(comment: ICommentItem?) {
        if (comment != null) {
            try {
                // pos is the next comment to show, so the new one goes after it: with 10 comments
                // and pos 4 it lands at index 5, but with 5 comments and pos 3 it is appended.
                if (pos < list.size - 2) {
                    list.add((pos + 1), comment)
                } else {
                    list.add(comment)
                }
                if (layout != null && !layout!!.isAnimating()) {
                    handler.removeCallbacksAndMessages(null)
                    handler.sendEmptyMessage(0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun pause() {
        // Only sets the flag: pending ticks still arrive but advance ignores them, so the chain
        // stops until resume.
        paused = true
    }

    fun resume() {
        paused = false
        // Runs advance directly rather than through the handler, so the next comment shows at
        // once.
        advance()
    }

    private var paused = true

    private var detached = true

    private var listener: OnLoadMoreCommentListener? = null

    interface OnLoadMoreCommentListener {
        fun loadMore()
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreCommentListener?) {
        this.listener = listener
    }

    private var exhausted = false

    private fun advance() {
        if (paused) {
            return
        }
        if (hasMore()) {
            // 显示下一个
            if (list.size <= 3 && pos == 3) {
                //待加载
            } else {
                showNext()
            }
        } else if (exhausted) {
            // Fewer than 3 comments are not looped: nothing is shown and no further tick is
            // scheduled here.
            if (list.size >= 3) {
                pos = 0
                showNext()
            }
        } else {
            if (listener != null) {
                // Ticks stop here; the next one comes from addComments or insertComment once the
                // listener supplies data.
                listener!!.loadMore()
            }
        }
    }

    private fun hasMore(): Boolean {
        return pos < list.size
    }

    fun setExhausted(exhausted: Boolean = true) {
        this.exhausted = exhausted
    }


    fun getHandler() = handler

    fun getBackgrounds() = backgrounds

    private val backgrounds = intArrayOf(R.drawable.discover_danmu_pick_bg, R.drawable.discover_danmu_yellow_bg, R.drawable.discover_danmu_cync_bg)

    private val sampleComments = arrayOf("云朵朵:。1跟你讲个笑话啊。跟你讲个笑话啊。跟你讲个笑话啊。跟你讲个笑话啊。跟你讲个笑话啊❤\uFE0F", "云朵朵:2是女神。跟你讲个笑话啊没错了\uFE0F", "Luna:3第一张太美了八，爱了爱了。跟你讲个笑话啊，有天小明去买菜….哈哈哈哈", "张三丰:4有粉。跟你讲个笑话啊丝群吗\uFE0F", "云朵朵:5第一。跟你讲个笑话啊张太美了八\uFE0F")

    fun attach(layout: ScrollCommentLayout) {
        reset()
        detached = false
        this.layout = layout
        bindLayout()
    }


    private fun bindLayout() {
        if (layout != null) {
            layout!!.setAnimatorEnd(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    getHandler().removeCallbacksAndMessages(null)
                    getHandler().sendEmptyMessageDelayed(0, 1000)
                }
            })
        }

        if (layout != null) {
            layout!!.setVerScrollAdapter(object : ScrollCommentLayout.VerScrollAdapter() {
                @SuppressLint("InflateParams")
                override fun createView(parent: ViewGroup, position: Int): View {
                    return LayoutInflater.from(parent.context).inflate(R.layout.discover_danmu_item, null)
                }

                override fun bindView(holder: ScrollCommentLayout.ViewHolder, position: Int) {
                    val comment = list.get(position)

                    val headView = holder.findChild(R.id.danmu_avatar) as ImageView
                    ImageLoadUtils.loadUserCircle(headView, comment.avatar)

                    val holderView = holder.getItemView()
                    // Backgrounds cycle by position: with 3 drawables, comments 0, 3 and 6 share
                    // the first one.
                    holderView?.setBackgroundResource(getBackgrounds()[position % getBackgrounds().size])

                    val commentView = holder.findChild(R.id.danmu_content) as TextView
                    commentView.text = comment.comment
                }
            })
        }
    }
}
