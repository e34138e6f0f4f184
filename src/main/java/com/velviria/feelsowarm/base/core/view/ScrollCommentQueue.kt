/*
 * Feeds a list of CommentBean items into a ScrollCommentLayout one at a time and loops over them.
 * Each handler message runs advance, which shows the comment at index and moves index forward. The
 * layout's animation-end listener posts the next message 1000 ms later, so pacing is one animation
 * plus one second. attachLayout must come first: it resets state, clears the layout and installs
 * that listener and the adapter that binds the avatar, the text and a rotating background.
 * setComments and addComment start the chain only while the layout is idle.
 */
package com.velviria.feelsowarm.base.core.view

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
import com.velviria.feelsowarm.base.bean.CommentModel.CommentBean
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.plat.base.R

class ScrollCommentQueue {

    private var layout: ScrollCommentLayout? = null
    private var loadMoreListener: OnLoadMoreCommentListener? = null
    /**
     * Position of the next comment to show; also passed to the layout and bindView as the
     * position.
     */
    private var index = 0
    private var paused = false
    private var loading = false
    private var commentItemList = ArrayList<CommentBean>()
    private var started = true
    /**
     * Picked by position modulo 3, so position 4 gets the second drawable.
     */
    private val backgroundRes = intArrayOf(
        R.drawable.discover_danmu_pick_bg,
        R.drawable.discover_danmu_yellow_bg,
        R.drawable.discover_danmu_cync_bg
    )
    /**
     * Every message, whatever its what, just calls advance.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            advance()
        }
    }

    private fun advance() {
        if (paused) {
            return
        }
        if (hasUnshownComments()) { //还有的未显示的弹幕
            if (commentItemList.size <= 3 && index == 3) {
                return
            }
            showNextComment()

        } else { //所有弹幕均显示一次，循环显示
            // Once every comment has shown, loading true loops from the start when at least three
            // comments exist; otherwise the listener is asked for more.
            if (loading) {
                if (commentItemList.size >= 3) {
                    index = 0
                    showNextComment()
                }
            } else {
                // No message is posted here; the chain resumes only when setComments or addComment
                // posts one.
                loadMoreListener?.loadMore()
            }
        }
    }

    fun reset() {
        handler.removeCallbacksAndMessages(null)
        commentItemList.clear()
        index = 0
        loadMoreListener = null
        layout = null
    }

    private fun showNextComment() {
        layout?.addComment(index)
        index++
    }

    private fun hasUnshownComments(): Boolean {
        return index < commentItemList.size
    }

    /**
     * A non-empty list replaces the contents but keeps index. An empty or null list only sets
     * loading, which makes advance loop over what is already held.
     */
    fun setComments(list: List<CommentBean>?) {
        if (list != null && list.isNotEmpty()) {
            commentItemList.clear()
            commentItemList.addAll(list)
            // During an animation the end listener will post the next tick, so posting here only
            // when idle avoids a second chain.
            if (layout != null && layout?.isAnimating() == false) {
                handler.removeCallbacksAndMessages(null)
                handler.sendEmptyMessage(0)
            }
        } else {
            setLoading()
        }
    }

    fun addComment(bean: CommentBean?) {
        if (bean != null) {
            try {
                // Inserts just after the next-to-show item so a new comment appears soon. With
                // size 10 and index 4 it lands at 5; with index 8 or more it is appended.
                if (index < commentItemList.size - 2) {
                    commentItemList.add(index + 1, bean)
                } else {
                    commentItemList.add(bean)
                }
                if (layout != null && layout?.isAnimating() == false) {
                    handler.removeCallbacksAndMessages(null)
                    handler.sendEmptyMessage(0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreCommentListener?) {
        this.loadMoreListener = listener
    }

    fun setLoading(isLoading: Boolean = true) {
        this.loading = isLoading
    }

    fun attachLayout(layout: ScrollCommentLayout) {
        reset()
        this.layout = layout
        this.layout?.clearAll()
        bindLayoutCallbacks()
    }

    private fun bindLayoutCallbacks() {
        layout?.setAnimatorEnd(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                // Replacing pending messages keeps one tick chain; the next comment follows 1000
                // ms after each animation.
                handler.removeCallbacksAndMessages(null)
                handler.sendEmptyMessageDelayed(0, 1000)
            }
        })
        layout?.setVerScrollAdapter(object : ScrollCommentLayout.VerScrollAdapter() {
            @SuppressLint("InflateParams")
            override fun createView(parent: ViewGroup, position: Int): View {
                return LayoutInflater.from(parent.context)
                    .inflate(R.layout.discover_danmu_item, null)
            }

            override fun bindView(holder: ScrollCommentLayout.ViewHolder, position: Int) {
                if (commentItemList.isNotEmpty()) {
                    // Position is the index that advance passed, so it is always below the list
                    // size at that moment.
                    val bean = commentItemList[position]
                    ImageLoadUtils.loadUserCircle(holder.findViewById(R.id.danmu_avatar) as ImageView, bean.avatar)
                    holder.view?.setBackgroundResource(backgroundRes[position % backgroundRes.size])
                    (holder.findViewById(R.id.danmu_content) as TextView).text = bean.comment
                }
            }
        })
    }

    /**
     * Returns the internal list itself, so caller changes affect what is shown.
     */
    fun getComments(): ArrayList<CommentBean> {
        return commentItemList
    }

    interface OnLoadMoreCommentListener {
        fun loadMore()
    }

}
