/*
 * Rotates a post's comments through an attached DynamicListCommentLayout on the main thread.
 * setComments or addComment posts a message, and each message shows comments[index]. When more
 * than one comment is held, it also posts the next message 1400 ms later and advances index. A
 * lone comment is shown once, and release detaches the layout and drops pending messages.
 */
package com.velviria.feelsowarm.discover.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.velviria.feelsowarm.base.bean.dynamic.DynamicCommentModel

class DynamicListCommentQueue {
    private var layout: DynamicListCommentLayout? = null
    private var index = 0
    private var single = true
    private var running = false
    private var comments = ArrayList<DynamicCommentModel>()

    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            showCurrent()
            // Wraps after the last comment: with 3 comments, showing index 2 makes index 3, which
            // is reset here to 0.
            if (index == comments.size) {
                index = 0
            }
        }
    }

    private fun showCurrent() {
        if (comments.isNotEmpty()) {
            val model = comments[index]
            // Single mode leaves index at 0 and schedules nothing, so one message shows the
            // comment only once.
            if (single) {
                layout?.addComment(model.avatar, model.comment, single)
            } else {
                layout?.addComment(model.avatar, model.comment, single)
                handler.sendEmptyMessageDelayed(0, 1400)
                index++
            }
        }
    }

    private fun scheduleNext() {
        handler.removeCallbacksAndMessages(null)
        handler.sendEmptyMessage(0)
        running = true
    }

    fun release() {
        layout?.clearComments()
        layout = null
        handler.removeCallbacksAndMessages(null)
        running = false
    }

    fun addComment(model: DynamicCommentModel?) {
        if (null == model) {
            return
        }
        try {
            // Going from one comment to two turns off single mode and restarts cycling; with more
            // comments, the new one goes right after comments[index].
            if (index <= comments.size - 1) {
                if (comments.size - 1 == 0) {
                    comments.add(model)
                    single = false
                    layout?.clearComments()
                    scheduleNext()
                } else {
                    comments.add(index + 1, model)
                    single = false
                }
            } else {
                // An empty list takes the comment as a lone one, which the message posted below
                // shows once.
                if (comments.size - 1 == -1) {
                    comments.add(model)
                    layout?.clearComments()
                    single = true
                }
            }
            // running is set only by scheduleNext and cleared by release, so this kick covers a
            // queue that was never started.
            if (layout != null && !running) {
                handler.removeCallbacksAndMessages(null)
                handler.sendEmptyMessage(0)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect what is shown.
     */
    fun getComments(): ArrayList<DynamicCommentModel> {
       return comments
    }

    fun attachLayout(layout: DynamicListCommentLayout) {
        this.layout = layout
    }

    fun setComments(list: List<DynamicCommentModel>?) {
        // An empty list leaves the current comments and ticking unchanged; so does a post whose
        // comment_list the server left out (null).
        if (!list.isNullOrEmpty()) {
            index = 0
            comments.clear()
            single = list.size == 1 //单个消息时只显示一次
            comments.addAll(list)
            scheduleNext()
        }
    }
}
