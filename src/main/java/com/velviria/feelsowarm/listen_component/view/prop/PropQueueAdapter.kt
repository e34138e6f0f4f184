/*
 * Feeds a QueueAnimatorLayout with prop reward tips: it inflates the tip view, fills it from a
 * RewardPropMsgModel, and splits one message with several receivers into one item per receiver.
 * addWait and doNext form a first-in, first-out hand-off, where doNext takes the oldest waiting
 * entry and passes it with a child item to the layout's fillItem. bind stores the layout and
 * empties the waiting list; before it runs, layout is null and no item reaches the layout.
 */
package com.velviria.feelsowarm.listen_component.view.prop

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.bean.RewardPropMsgModel

import java.util.LinkedList

class PropQueueAdapter : QueueAnimatorLayout.QueueAdapter {
    private var layout: QueueAnimatorLayout? = null
    private val waitQueue = LinkedList<Any>()

    companion object {
        private var TAG = "PropQueueAdapter"
    }

    override fun bind(layout: QueueAnimatorLayout) {
        this.layout = layout
        waitQueue.clear()
    }

    override fun getView(context: Context, parent: ViewGroup): View {
        // The parent argument is not used, and inflating with a null root leaves the view
        // unattached.
        return LayoutInflater.from(context)
            .inflate(R.layout.custom_prop_tip_view, null)
    }

    @SuppressLint("SetTextI18n")
    override fun bindView(childItem: QueueAnimatorLayout.ChildItem) {
        val data = childItem.data;
        // Data of any other type leaves the child's views as they were.
        if (data is RewardPropMsgModel) {
            val item = data;
            val userAvatar = childItem.getViewById(R.id.vPropUserAvatar) as ImageView;
            val avatar = childItem.getViewById(R.id.vPropGiftIv) as ImageView;
            ImageLoadUtils.loadUserCircle(userAvatar, item.rewarder_avatar);
            ImageLoadUtils.loadUserCircle(avatar, item.giftUrl);
            val tvName = childItem.getViewById(R.id.vPropUserName) as TextView;
            tvName.text = item.rewarder_name;
            val tvReceiver = childItem.getViewById(R.id.vPropReceiverUser) as TextView;
            tvReceiver.text = "向" + item.onceReceiverName + "发射"
        }

    }


    /**
     * 将一条消息数据，拆分成多条消息
     */
    fun expandReceivers(data: Any) {
        // Queues one copy per receiver name, each with its own onceReceiverName, so a copy waiting
        // in the queue keeps its receiver; a null receiver_name list queues nothing.
        if (data is RewardPropMsgModel) {
            data.receiver_name?.forEach {
                // Serializing and parsing back builds a new object, so setting onceReceiverName
                // below touches only this copy; a receiver_name of [A, B] yields two items.
                val once = GsonHolder.fromJson(GsonHolder.toJson(data), RewardPropMsgModel::class.java)
                once.onceReceiverName = it
                layout?.addItem(once);
            }
        }
    }

    override fun doNext(item: QueueAnimatorLayout.ChildItem) {
        Log.d(TAG, "doNext: $waitQueue");
        // With nothing waiting, the child item is left unfilled.
        if (!waitQueue.isEmpty()) {
            val first = waitQueue.removeFirst();
            if (first != null) {
                layout?.fillItem(item, first);
            }

        }
    }

    override fun addWait(data: Any) {
        waitQueue.add(data)
    }
}
