/*
 * Shows the photos picked for a new post in a grid, together with two marker items,
 * ITEM_SELECT_PHOTO and ITEM_RECORD, that are drawn as buttons in place of a photo. Each tap goes
 * to the listener set by setListener, along with a code for what was tapped, the row view, its
 * position and the item string.
 */
package com.velviria.feelsowarm.discover.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.discover.R
import com.velviria.lamandys.liba_datapick.AutoDataTracker

/**
 * Description:点滴相册图片编辑Adapter
 */
class PhotoEditAdapter(photoList: List<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.dynamic_release_photo_item, photoList) {

    companion object

    /**
     * Must be set before any tap, since both click handlers call it with !! and throw if it is
     * null.
     */
    private var listener: IOnItemClickListener? = null

    // Its own JVM name, apart from the private listener property's setter.
    @JvmName("setItemListener")
    fun setListener(listener: IOnItemClickListener) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val isSelectPhoto = TextUtils.equals("ITEM_SELECT_PHOTO", item)
        val isRecord = TextUtils.equals("ITEM_RECORD", item)
        holder.setVisible(R.id.select_pic_iv, isSelectPhoto)
        holder.setVisible(R.id.select_record_iv, isRecord)
        holder.setVisible(R.id.photo_iv, !isSelectPhoto && !isRecord)
        holder.setVisible(R.id.delete_pic_iv, !isSelectPhoto && !isRecord)
        // Marker strings are also passed to the loader, but their photo view is hidden just above.
        ImageLoadUtils.loadRounded(holder.getView<ImageView>(R.id.photo_iv), item, 4)
        holder.itemView.setOnClickListener { view ->
            AutoDataTracker.trackViewClick(view)
            // Tap codes: 1 for the select-photo marker, 2 for the record marker, 3 for a photo and
            // 4 for its delete button.
            var what = 3
            if (isSelectPhoto) {
                what = 1
            } else if (isRecord) {
                what = 2
            }
            // layoutPosition is read at tap time, so it gives the row's current place even after
            // inserts or removals.
            listener!!.onItemClick(holder.itemView, what, holder.layoutPosition, item)
        }
        holder.getView<ImageView>(R.id.delete_pic_iv).setOnClickListener { view ->
            AutoDataTracker.trackViewClick(view)
            listener!!.onItemClick(holder.itemView, 4, holder.layoutPosition, item)
        }
    }
}
