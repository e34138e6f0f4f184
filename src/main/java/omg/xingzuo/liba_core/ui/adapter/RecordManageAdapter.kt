/*
 * Lists saved records with a name, an avatar or initial, a relation type, and delete, edit and row
 * taps routed to the adapter's child click listener. The sortable flag switches rows between
 * showing the relation type and showing a sort handle. swapItems exchanges two entries in the
 * backing list and reports the change as a move.
 */
package omg.xingzuo.liba_core.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.bean.RecordData

class RecordManageAdapter : BaseQuickAdapter<RecordData, BaseViewHolder>(R.layout.constellaction_adapter_record_manage) {
    private var sortable :Boolean = false
    //标记是否被拖动过
    private var sortChanged :Boolean = false

    /**
     * Delete, edit and whole-row taps are registered once per created holder, not on every bind.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, i: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, i)
        holder!!.addOnClickListener(R.id.iv_delete)
        holder!!.addOnClickListener(R.id.iv_edit)
        holder!!.addOnClickListener(R.id.ll_item)
        return holder
    }

    override fun convert(helper: BaseViewHolder?, item: RecordData?) {
        if (item == null) return
        helper?.setText(R.id.tv_name,item.name)

        // With an avatar the initial text is cleared; without one, the first character of the name
        // is shown over the image view.
        if (item.avatar.isNotEmpty()){
            helper?.setText(R.id.tv_photo_text,"")
        }else
        helper?.setText(R.id.tv_photo_text,item.name.firstOrNull().toString())

        ImageLoadUtils.loadUserCircle(helper?.getView<ImageView>(R.id.iv_photo),item.avatar)

        helper?.setText(R.id.tv_type,item.relation)
        // In sort mode the relation type is hidden and every row except position 0 shows the sort
        // handle. Outside sort mode the type is shown and the handle is hidden.
        if (sortable) {
            if (helper?.layoutPosition == 0) {
                helper?.setGone(R.id.tv_type,false)
                helper?.setGone(R.id.vIvSort,false)
            } else {
                helper?.setGone(R.id.tv_type,false)
                helper?.setGone(R.id.vIvSort,true)
            }
        } else {
            helper?.setGone(R.id.tv_type,true)
            helper?.setGone(R.id.vIvSort,false)
        }
    }

    /**
     * Both positions must be valid indices of mData. Example: A, B, C with (0, 1) becomes B, A, C,
     * which is what moving index 0 to 1 looks like.
     */
    fun swapItems(fromPosition: Int, toPosition: Int) {
        val itemOne = this.mData[fromPosition]
        val itemTwo = this.mData[toPosition]
        this.mData[fromPosition] = itemTwo
        this.mData[toPosition] = itemOne
        notifyItemMoved(fromPosition, toPosition)
        this.sortChanged = true
    }


    }
