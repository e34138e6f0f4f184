/*
 * Shows a bottom-sheet dialog that lists the users blocked from a room and lets each one be
 * unblocked. Launcher.show puts the room id and origin type into the arguments. initArgs reads
 * them back before initViews builds the list and calls loadData. Tapping a row's cancel control
 * goes through the adapter's handler into unblock. Every request's Disposable is collected in one
 * CompositeDisposable, and dismiss clears it so that in-flight responses are dropped.
 */
package com.velviria.feelsowarm.listen_component.dialog

import android.os.Bundle
import android.support.v4.app.BaseDialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.annimon.stream.function.Consumer
import com.velviria.feelsowarm.base.bean.block.BlockModel
import com.velviria.feelsowarm.base.bean.block.BlockModel.BlockItemModel
import com.velviria.feelsowarm.base.core.api.RemoteApi
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.view.PlatLoadStateView
import com.velviria.feelsowarm.base.view.SpaceDecoration
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.adapter.RoomBlockListAdapter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import oms.mmc.util.DensityUtils

class RoomBlockListDialog : BaseDialogFragment(false) {

    companion object Launcher {
        /**
         * A null manager makes this a no-op, and a null roomId is stored as "". The keys "data"
         * and "data1" must match the ones initArgs reads.
         */
        fun show(manager: FragmentManager?, roomId: String?, fromType: String) {
            if (manager == null) return
            val dialog = RoomBlockListDialog()
            val bundle = Bundle()
            bundle.putString("data", if (roomId == null) "" else roomId)
            bundle.putString("data1", fromType)
            dialog.arguments = bundle
            dialog.show(manager, dialog.javaClass.simpleName)
        }
    }


    override fun initArgs(args: Bundle) {
        this.roomId = args.getString("data") ?: ""
        // Elvis binds tighter than ==, so this compares "live" with the argument or "". A missing
        // argument therefore gives false.
        this.liveMode = "live" == args.getString("data1") ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.room_dialog_block_list
    }

    private var closeButton: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: RoomBlockListAdapter? = null
    private var stateView: PlatLoadStateView? = null
    private var liveMode = false
    private var cache: HashMap<*, *>? = null
    /**
     * Starts at 1 and only moves forward after a non-empty response.
     */
    private var page = 1
    private val disposables = CompositeDisposable()
    private var roomId = ""


    override fun initViews(view: View) {
        closeButton = findViewById(R.id.friends_dialog_room_management_list_close)
        recyclerView = findViewById(R.id.friends_dialog_room_management_list)
        closeButton?.setOnClickListener(this)
        adapter = RoomBlockListAdapter()
        // Sends the model of the tapped row to unblock, which issues the server request.
        adapter?.setCancelHandler(object : Consumer<BlockItemModel> {
            override fun accept(blockItemModel: BlockItemModel) {
                unblock(blockItemModel)
            }
        })
        stateView = findViewById(R.id.base_list_wait)
        recyclerView?.setLayoutManager(LinearLayoutManager(context))
        recyclerView?.addItemDecoration(SpaceDecoration(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(8f)))
        recyclerView?.adapter = adapter
        stateView?.setEmptyImage(R.drawable.base_emptystate_all)
        val tipsView = findViewById<TextView>(R.id.friends_dialog_room_management_list_tips)
        // liveMode is already set here, because initArgs runs before initViews.
        tipsView.setText(if (liveMode) "此类用户不能进入本房主的房间" else "被拉黑的用户不能进入该厅")
        loadData()
    }

    override fun setBackgroundAttrs() {
        // Fixes the sheet height at 430dp, converted to pixels for the current screen density.
        setBottomStyle(DensityUtils.dp2px(context, 430f))
    }

    override fun onClick(v: View) {
        if (v == closeButton) {
            dismiss()
        }
    }

    private fun loadData() {
        stateView?.showLoading(recyclerView)
        // The Disposable is registered at subscribe time, before any result arrives, so dismiss
        // can cancel a request that is still in flight.
        RemoteApi.getBlockList(roomId, page).doOnSubscribe(object : io.reactivex.functions.Consumer<Disposable> {
            override fun accept(disposable: Disposable) {
                disposables.add(disposable)
            }
        }).subscribe(object : ResultObserver<BlockModel>() {
            override fun onNext(blockModel: BlockModel) {
                val list = blockModel.list
                // A null or empty list shows the empty state and leaves page unchanged, so a later
                // load asks for the same page.
                if (list == null || list.isEmpty()) {
                    stateView?.showEmpty(recyclerView)
                } else {
                    stateView?.showContent(recyclerView)
                    // setNewData replaces the rows rather than appending them, and page then
                    // advances, for example from 1 to 2.
                    adapter?.setNewData(list)
                    ++page
                }
            }

            override fun onError(httpErrCode: Int, errCode: Int, errMsg: String) {
                showToast("获取数据失败")
                // The retry action calls loadData again with the current page value.
                stateView?.showFail(recyclerView, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        loadData()
                    }
                })
            }
        })
    }

    override fun dismiss() {
        super.dismiss()
        // clear() disposes the tracked requests but leaves the container usable for later add
        // calls.
        disposables.clear()
    }

    private fun unblock(item: BlockItemModel) {
        // Unblocks by the item's blackId. The row is removed only on success, and on failure the
        // toast appends the server's message.
        RemoteApi.deleteLiveBlack(item.blackId)
                .doOnSubscribe(object : io.reactivex.functions.Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                        disposables.add(disposable)
                    }
                })
                .subscribe(object : ResultObserver<Void>() {
                    override fun onNext(aVoid: Void) {
                        showToast("取消拉黑成功")
                        adapter?.removeItem(item)
                    }

                    override fun onError(httpErrCode: Int, errCode: Int, errMsg: String) {
                        showToast("操作失败$errMsg")
                    }
                })
    }

    /**
     * Does nothing while cache is null.
     */
    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
