/*
 * Binds recommended rooms into a list with two row layouts, chosen by each LiveModel's item type,
 * and hooks every row's people-count view to SvgaAnimatorHelper. The adapter is its own play-state
 * source. It passes itself to the helper on each bind and keeps one shared flag that
 * setSvgaPlayState changes. A change to that flag triggers notifyDataSetChanged, so convert runs
 * again for the rows and rebinds each one to the helper.
 */
package com.velviria.feelsowarm.listen.adapter

import android.app.Activity
import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.util.DiscoverItemBinder
import com.velviria.feelsowarm.base.util.SvgaAnimatorHelper
import com.velviria.feelsowarm.base.view.NumberPeopleView
import com.velviria.feelsowarm.listen.R
import com.velviria.feelsowarm.service.mine.MineService

class CloseLiveRecommendAdapter(val activity: Activity) : BaseMultiItemQuickAdapter<LiveModel, BaseViewHolder>(null) , SvgaAnimatorHelper.ISvgaPlayState {
    /**
     * Shared play flag reported by isSvgaPlaying; init sets it to true before any row is bound.
     */
    private var svgaPlaying: Boolean = false

    init {
        // item types: 6 = live room, 13 = dating room
        addItemType(6, R.layout.base_item_live)
        addItemType(13, R.layout.base_item_datingroom)
        svgaPlaying = true
    }

    override fun convert(holder: BaseViewHolder?, item: LiveModel?) {
        if (holder != null) {
            // The layout type is looked up from the holder's position; any type other than 6 or 13
            // binds nothing and attaches no helper.
            when (getItemViewType(holder.layoutPosition)){
                6->{
                    convertLiveItem(holder, item)
                    SvgaAnimatorHelper.bind(this, holder.getView<NumberPeopleView>(R.id.base_item_numberpeopleview))
                }
                13->{
                    DiscoverItemBinder.bindItem(activity, holder, item)
                    SvgaAnimatorHelper.bind(this, holder.getView<NumberPeopleView>(R.id.base_item_numberpeopleview))
                }
            }
        }
    }

    private fun convertLiveItem(holder: BaseViewHolder, entity: MultiItemEntity?) {
        // Requires a non-null LiveModel: a null item makes the !! throw, and any other type fails
        // the cast.
        val model = LiveModel::class.java.cast(entity)!!
        DiscoverItemBinder.bindLiveItem(holder, model.transToItemModel())
        // The click handler captures this row's model, so the profile opened belongs to the item
        // bound when the listener was set.
        holder.getView<View>(R.id.base_item_live_user_head).setOnClickListener {
            val service = Router.getInstance().getService(MineService::class.java.simpleName) as MineService
            service.openUserInfoActivity(activity, model.userId)
        }
    }


    override fun setSvgaPlayState(isSvgaPlay: Boolean) {
        // Equal values are ignored so that a repeated state does not force a full rebind of every
        // row.
        if (isSvgaPlay != svgaPlaying) {
            svgaPlaying = isSvgaPlay
            notifyDataSetChanged()
        }
    }

    override fun isSvgaPlaying(): Boolean {
        return svgaPlaying
    }
}
