/*
 * Shows a list of strings in a bottom sheet dialog built around a RecyclerView. The constructor
 * inflates the layout, gives the RecyclerView a vertical LinearLayoutManager and a
 * BottomListAdapter, and puts the view in the dialog. Because of this, setItems, setItemClick,
 * show and dismiss can be called in any order after construction. show and dismiss check isShowing
 * first, so repeated calls do nothing.
 */
package omg.xingzuo.liba_core.util

import android.app.Activity
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import omg.xingzuo.liba_core.R

class BottomListDialogUtil(mContext: Activity) {
    private var activity: Activity = mContext
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var recyclerView: RecyclerView? = null
    private var listAdapter: BottomListAdapter? = null

    init {
        bottomSheetDialog = BottomSheetDialog(activity)
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_list_noraml, null)
        recyclerView = contentView.findViewById(R.id.rv)
        bottomSheetDialog?.setContentView(contentView)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        listAdapter = BottomListAdapter()
        recyclerView?.adapter = listAdapter
    }

    /**
     * setNewData replaces the whole list rather than appending to it, and convert renders each
     * string as one row.
     */
    fun setItems(
        list: List<String>
    ) {
        listAdapter?.setNewData(list)
    }

    fun show() {
        if (bottomSheetDialog != null && !bottomSheetDialog!!.isShowing) {
            bottomSheetDialog?.show()
        }
    }

    fun dismiss() {
        if (null != bottomSheetDialog && bottomSheetDialog!!.isShowing) {
            bottomSheetDialog?.dismiss()
        }
    }

    fun setItemClick(
        listener: BaseQuickAdapter.OnItemClickListener
    ) {
        listAdapter?.onItemClickListener = listener
    }

    /**
     * A row whose layout position equals selectedPosition gets the green title color, and every
     * other row gets the dark gray. While selectedPosition stays at -1, no row matches, so every
     * row is dark gray.
     */
    class BottomListAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_bottom_list) {
        private var selectedPosition = -1
        override fun convert(
            helper: BaseViewHolder?,
            item: String?
        ) {
            if (helper != null) {
                if (selectedPosition == helper.layoutPosition) {
                    helper.setTextColor(R.id.tv_title, ResourceUtil.getColor(R.color.constellation_color_2BC06F))
                } else {
                    helper.setTextColor(R.id.tv_title, ResourceUtil.getColor(R.color.constellation_color_333333))
                }
                helper.setText(R.id.tv_title, item)
            }
        }
    }
}
