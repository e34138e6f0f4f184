/*
 * Shows a list of visitor records as rows in a vlayout `DelegateAdapter`, laid out by one
 * `LinearLayoutHelper`. Each row binds an avatar, nickname, description and a follow button whose
 * text and selected state come from the record's `isFollowedMe` and `isFollowedTa` flags. Tapping
 * the avatar gets `MineService` from the `Router` and opens that user's info screen. Tapping the
 * follow button sends a request through `HttpApi.requestFollow` and redraws the button from the
 * returned `StateResult`. The optional listener set by `setListener` is told only about successful
 * active follows.
 */
package com.velviria.feelsowarm.message.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.bean.StateResult
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.http.HttpApi
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.message.R
import com.velviria.feelsowarm.message.model.VisitListModel
import com.velviria.feelsowarm.service.mine.MineService
import oms.mmc.pay.OrderAsync

/**
 * A null `visitList` counts as empty, because `getItemCount` returns 0 for it. `activity` may be
 * null and is passed on unchanged to the router service, the HTTP call and toasts.
 */
class VisitMessageAdapter(private val activity: FragmentActivity?,
                          private val visitList: List<VisitListModel.VisitInfo>?)
    : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until `setListener` is called. Follow results that arrive while it is null only
     * update the button.
     */
    private var listener: IOnItemClickListener? = null

    override fun onCreateLayoutHelper(): LayoutHelper {
        return LinearLayoutHelper()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as VisitMessageAdapter.VisitHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VisitMessageAdapter.VisitHolder {
        return createHolder(parent, viewType)
    }

    fun setListener(listener: IOnItemClickListener) {
        this.listener = listener
    }

    fun createHolder(parent: ViewGroup, viewType: Int): VisitMessageAdapter.VisitHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.message_visit_list_item_layout, parent, false)
        return VisitHolder(view)
    }

    fun bindHolder(holder: VisitMessageAdapter.VisitHolder, position: Int) {
        // The record is picked by the holder's `layoutPosition`, not by the `position` argument.
        // The `!!` cannot fail in practice, since a null list gives zero items and nothing is
        // bound.
        val info = visitList!![holder.layoutPosition]
        holder.descriptionView.setText(info.description)
        holder.nicknameView.setText(info.userName)
        ImageLoadUtils.loadUserCircle(holder.avatarView, info.avatar)
        // The `MineService` lookup runs on every tap, not at bind time, and the result is cast
        // without a null check.
        holder.avatarView.setOnClickListener {
            val mineService = Router.getInstance().getService(MineService::class.java.simpleName) as MineService
            mineService.openUserInfoActivity(activity, info.userId)
        }

        // The three branches cover all flag pairs. Example: `isFollowedMe` = true and
        // `isFollowedTa` = false falls to the else branch and shows the plain follow text,
        // unselected. Both flags false gives the same result.
        if (info.isFollowedMe && info.isFollowedTa) {
            holder.followButton.setText(R.string.base_mutual_follow)
            holder.followButton.isSelected = true
        } else if (info.isFollowedTa && !info.isFollowedMe) {
            holder.followButton.setText(R.string.base_has_follow)
            holder.followButton.isSelected = true
        } else {
            holder.followButton.setText(R.string.base_follow)
            holder.followButton.isSelected = false
        }

        holder.followButton.setOnClickListener {
            // The adapter's simple class name is passed as the request tag. The callback captures
            // this holder and `info` from the bind that set the click listener.
            HttpApi.requestFollow(activity, VisitMessageAdapter::class.java.simpleName, info.userId, OrderAsync.OnDataCallBack<StateResult> { data ->
                if (data.isNetError) {
                    ToastUtils.getInstance().show(activity, R.string.base_follow_fail)
                } else if (data.isSuccess && data.isStateActive) {
                    // After a successful active follow, `isFollowedMe` chooses between the mutual
                    // label and the has-followed label. Both are shown selected.
                    if (info.isFollowedMe) {
                        holder.followButton.setText(R.string.base_mutual_follow)
                        holder.followButton.isSelected = true
                    } else {
                        holder.followButton.setText(R.string.base_has_follow)
                        holder.followButton.isSelected = true
                    }
                    if (listener != null) {
                        // Here `it` is the clicked follow button from the outer click lambda, and
                        // `this` is the adapter. The position is always passed as 0.
                        listener!!.onItemClick(it, 0, this, null)
                    }
                } else if (data.isSuccess && data.isNotActive) {
                    holder.followButton.setText(R.string.base_follow)
                    holder.followButton.isSelected = false
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return visitList?.size ?: 0
    }

    inner class VisitHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val avatarView: ImageView = itemView.findViewById(R.id.message_visit_item_user_iv)
        val nicknameView: TextView = itemView.findViewById(R.id.message_visit_item_user_nickname)
        val descriptionView: TextView = itemView.findViewById(R.id.message_visit_item_user_description)
        val followButton: TextView = itemView.findViewById(R.id.message_visit_item_follow_button)

    }

}
