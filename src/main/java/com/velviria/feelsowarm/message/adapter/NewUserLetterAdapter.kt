/*
 * Shows a vertical list of user cards inside a vlayout DelegateAdapter. onCreateViewHolder
 * inflates one item layout into a FansHolder. bindFansHolder fills that holder from the FansModel
 * at the holder's position and wires the button to open a private letter conversation through the
 * router's MsgCenterService. The activity is held weakly, so the adapter does not keep it alive.
 */
package com.velviria.feelsowarm.message.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.message.R
import com.velviria.feelsowarm.message.fans.FansListModel
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker
import java.lang.ref.WeakReference

class NewUserLetterAdapter(activity: FragmentActivity?, fansModelList: List<FansListModel.FansModel>?) : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    private val fansModels: List<FansListModel.FansModel>? = fansModelList
    /**
     * Weak so a retained adapter does not stop the activity from being collected; get() may return
     * null once the activity is gone.
     */
    private val activityRef: WeakReference<FragmentActivity?> = WeakReference(activity)
    private var listener: IOnItemClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates FansHolder.
        bindFansHolder(holder as FansHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createFansHolder(parent, viewType)
    }

    fun setListener(listener: IOnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        // Lays the items out as a single linear column.
        return LinearLayoutHelper()
    }

    fun createFansHolder(parent: ViewGroup, viewType: Int): FansHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.message_new_user_letter_list_item, parent, false)
        return FansHolder(itemView)
    }

    fun bindFansHolder(holder: FansHolder, position: Int) {
        // Shadows the parameter, so the holder's current layout position is used instead of the
        // position passed in.
        val position = holder.layoutPosition
        // getItemCount returns 0 for a null list, so binding is not reached with fansModels null;
        // the !! relies on that.
        val fansModel = fansModels!![position]
        holder.descriptionView.setText(fansModel.signature)
        holder.nicknameView.setText(fansModel.user_name)
        val lastLoginAt = fansModel.last_login_at
        // An empty or null last_login_at shows nothing instead of a bare label.
        holder.loginTimeView.setText(if (TextUtils.isEmpty(lastLoginAt)) "" else "最后登录时间: $lastLoginAt")
        ImageLoadUtils.loadUserCircle(holder.avatarView, fansModel.avatar)
        holder.followButton.setOnClickListener(object : View.OnClickListener {
            @AutoDataInstrumented
            override fun onClick(v: View) {
                AutoDataTracker.trackViewOnClick(v)
                val router = Router.getInstance()
                // Looks the service up by its simple class name; the cast throws if the router
                // returns nothing under that key.
                val service = router.getService(MsgCenterService::class.java.simpleName) as MsgCenterService
                // The activity passed here may be null if it has already been collected.
                service.goInnerLetterActivity(activityRef.get(), fansModel.user_name, fansModel.wf_id, fansModel.avatar)
            }
        })
    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return if (fansModels != null) fansModels.size else 0
    }

    inner class FansHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.message_fans_item_user_iv)
        val nicknameView: TextView = itemView.findViewById(R.id.message_fans_item_user_nickname)
        val descriptionView: TextView = itemView.findViewById(R.id.message_fans_item_user_description)
        val followButton: TextView = itemView.findViewById(R.id.message_fans_item_follow_button)
        val loginTimeView: TextView = itemView.findViewById(R.id.message_fans_item_login_time)

    }
}
