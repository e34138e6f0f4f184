/*
 * Shows a four-column grid of room management actions whose entries depend on the caller's role
 * and room type. show() refuses to open a second copy, stores the Bundle as arguments and sets the
 * type. initViews then reads role, fromType and isAllOpenMic from those arguments, builds the
 * items and attaches itemClickListener. A tapped item either opens MinesweeperInputDialog or
 * forwards its id through the inherited click, and the dialog closes in both cases.
 */
package com.velviria.feelsowarm.listen_component.dialog

import android.os.Bundle
import android.support.v4.app.BaseDialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.callback.PublicItemClickListener
import com.velviria.feelsowarm.base.core.helper.FragmentUtils
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.adapter.OperateMoreAdapter
import com.velviria.feelsowarm.listen_component.bean.MoreModel

class OperateMoreV2Dialog : BaseDialogFragment() {

    private var moreList: RecyclerView? = null
    /**
     * Read from isAllOpenMic; drives the selected state of the mute-all tile.
     */
    private var allOpenMic: Boolean = false
    /**
     * Role code from the arguments: 0 gets the extra management items, and 2 gets the hide-room
     * item instead of the send-image item.
     */
    private var role = 0

    companion object {

        /**
         * fromTypes is set here, but initViews replaces it with the Bundle's fromType whenever
         * arguments exist, and getInt yields 0 if that key is missing.
         */
        fun show(activity: FragmentActivity, publicItemClickListener: PublicItemClickListener, fromTypes: Int, args: Bundle) {
            if (FragmentUtils.isFragmentShowing(activity, OperateMoreV2Dialog::class.java)) {
                return
            }
            val dialog = OperateMoreV2Dialog()
            dialog.arguments = args
            dialog.setItemClickListener(publicItemClickListener)
            dialog.setFromType(fromTypes)
            dialog.show(activity.supportFragmentManager, dialog.javaClass.simpleName)
        }
    }

    /**
     * Replaces the default handler; it only takes effect if called before initViews attaches
     * itemClickListener to the adapter.
     */
    internal fun setListener(itemClickListener: BaseQuickAdapter.OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Default handler: id 2068 opens MinesweeperInputDialog with vItemClickListener instead of
     * forwarding, and every other id goes to click with a null view. The cast requires the adapter
     * to hold MoreModel items.
     */
    private var itemClickListener: BaseQuickAdapter.OnItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
            val model = adapter?.getItem(position) as MoreModel
            // 扫雷
            if (model.id == 2068) {
                context?.let { MinesweeperInputDialog(it, vItemClickListener).showInWindow() }
            } else {
                click(null, model.id)
            }
            dismiss()
        }
    }

    /**
     * Reuses the game dialog's layout and its RecyclerView id.
     */
    override fun getLayoutId(): Int {
        return R.layout.dialog_operate_game_v2
    }

    override fun initViews(view: View) {

        val arguments = arguments
        if (arguments != null) {
            role = arguments.getInt("role")
            fromType = arguments.getInt("fromType")
            allOpenMic = arguments.getBoolean("isAllOpenMic")
        }
        moreList = view.findViewById<RecyclerView>(R.id.dialog_operate_game_ls)
        moreList!!.layoutManager = GridLayoutManager(context, 4)
        val adapter = OperateMoreAdapter()
        moreList!!.adapter = adapter
        adapter.setNewData(buildMoreItems(role))
        adapter.setOnItemClickListener(itemClickListener)

        view.setOnClickListener { dismiss() }
    }

    /**
     * Example: role 0 with fromType 0 gives send image, notice, manager list, mute list,
     * blacklist, minesweeper and PK; fromType 1 swaps PK for mute-all. Role 2 gets hide room, mute
     * list and blacklist only.
     */
    private fun buildMoreItems(role: Int): List<MoreModel> {
        val list = ArrayList<MoreModel>()
        if (role == 2) {
            list.add(MoreModel(2057, "隐藏房间", "取消隐藏", R.drawable.friends_selector_hide_room))
        } else {
            list.add(MoreModel(2059, "发图片", R.drawable.ic_more_sendimage))
        }
        if (role == 0) {
            list.add(MoreModel(2060, "写公告", R.drawable.ic_more_editnotice))
            if (fromType == 1 || fromType == 3) {
                val model = MoreModel(2061, "全员闭麦", "恢复全员闭麦", R.drawable.friends_selector_close_wheat)
                // Selected when not all mics are open, so allOpenMic false shows the tile as
                // selected.
                model.setSelect(!allOpenMic)
                list.add(model)
            }
            list.add(MoreModel(2063, "房管名单", R.drawable.ic_more_roommanagerlist))
        }

        list.add(MoreModel(2058, "禁言名单", R.drawable.ic_more_notalklist))
        list.add(MoreModel(2075, "黑名单", R.drawable.ic_more_heimingdan))

        if (role == 0) {
            list.add(MoreModel(2068, "扫雷", R.drawable.ic_saolei))
            // PK appears only when fromType equals liveRoomType (0).
            if (fromType == OperateGameV2Dialog.liveRoomType) {
                list.add(MoreModel(2076, "连麦PK", R.drawable.ic_host_pk))
            }
        }

        return list
    }

    /**
     * Stays -1 until set; compared against the room type codes in buildMoreItems.
     */
    private var fromType = -1

    fun setFromType(fromTypes: Int) {
        this.fromType = fromTypes
    }

    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private var cache: HashMap<Any, Any>? = null
}
