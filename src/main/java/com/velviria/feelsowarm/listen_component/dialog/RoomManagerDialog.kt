/*
 * Shows a bottom-sheet dialog that lists a room's managers and lets each one be removed. fromType
 * picks the backend: "live" uses the live-manager calls, and any other value uses the friend-room
 * calls keyed by roomId. initViews wires the adapter's item clicks to removeItem and starts
 * loadData. After a successful removal, notifyManagerChange notifies the affected user: in live
 * mode by a point-to-point message plus the optional callback, and in lobby mode by an EventBus
 * event. All request Disposables share one CompositeDisposable, which is disposed on dismiss.
 */
package com.velviria.feelsowarm.listen_component.dialog

import android.os.Bundle
import android.support.v4.app.BaseDialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.event.EventMessage
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.PlatLoadStateView
import com.velviria.feelsowarm.base.view.SpaceDecoration
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.adapter.RoomManagerAdapter
import com.velviria.feelsowarm.listen_component.bean.MessageModel
import com.velviria.feelsowarm.listen_component.bean.RoomManagementData
import com.velviria.feelsowarm.listen_component.repository.ListenRepository
import com.velviria.feelsowarm.service.live.LiveService
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import oms.mmc.util.DensityUtils
import java.util.HashMap

class RoomManagerDialog() : BaseDialogFragment() {

    companion object Launcher {
        /**
         * Returns the shown dialog so the caller can attach setCallback before any removal
         * completes.
         */
        fun show(manager: FragmentManager?, roomId: String, fromType: String): RoomManagerDialog {
            val dialog = RoomManagerDialog()
            val bundle = Bundle()
            bundle.putString("data", roomId)
            bundle.putString("data1", fromType)
            dialog.arguments = bundle
            dialog.show(manager, RoomManagerDialog::class.java.simpleName)
            return dialog
        }
    }


    private var roomId: String? = null
    private var stateView: PlatLoadStateView? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: RoomManagerAdapter
    private var callback: BaseCallBack<String>? = null
    private var cache: HashMap<*, *>? = null
    private val disposables = CompositeDisposable()
    /**
     * The "live" default only survives when the arguments are null. initArgs stores "" when
     * "data1" is absent, which selects the non-live branches.
     */
    private var fromType = "live"

    override fun getLayoutId(): Int {
        return R.layout.dialog_room_manager
    }

    override fun initArgs(args: Bundle?) {
        if (args != null) {
            roomId = args.getString("data")
            fromType = args.getString("data1") ?: ""
        }
    }

    override fun initViews(view: View) {
        view.findViewById<View>(R.id.listen_live_management_list_close).setOnClickListener(this)
        stateView = view.findViewById(R.id.listen_live_management_state_view)
        recyclerView = view.findViewById(R.id.listen_live_management_list)
        adapter = RoomManagerAdapter()
        adapter.setOnLiveManagementItemClickListener(object : RoomManagerAdapter.OnLiveManagementItemClickListener {
            override fun clickItem(position: Int, item: RoomManagementData?) {
                removeItem(position, item)
            }
        })
        recyclerView?.setLayoutManager(LinearLayoutManager(context))
        recyclerView?.setHasFixedSize(true)
        recyclerView?.addItemDecoration(SpaceDecoration(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(8f)))
        recyclerView?.adapter = adapter
        loadData()
    }

    /**
     * The non-live branch dereferences roomId with !!, so the dialog must be launched with a
     * "data" argument in that mode.
     */
    private fun cancelRequest(userId: String): Observable<Void> {
        return if (TextUtils.equals(fromType, "live"))
            ListenRepository.addManager(userId)
        else
            ListenRepository.updateFriendManager(roomId!!, userId, "cancel")
    }

    private fun removeItem(position: Int, item: RoomManagementData?) {
        // A null item sends an empty user id.
        cancelRequest(item?.userId ?: "")
                .doOnSubscribe(object : io.reactivex.functions.Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                        disposables.add(disposable)
                    }
                })
                .subscribe(object : ResultObserver<Void>() {
                    // The cancel request returns no body, so success arrives here
                    override fun onDataNotFound() {
                        ToastUtils.getInstance().show(context, R.string.cancel_success)
                        // position is the index captured when the row was clicked. Removing the
                        // only manager leaves itemCount at 0, which switches the list to the empty
                        // state.
                        adapter.remove(position)
                        if (adapter.itemCount == 0) {
                            stateView?.showEmpty(recyclerView)
                        }
                        // Notification is skipped when the clicked item was null.
                        item?.let {
                            notifyManagerChange(it)
                        }
                    }

                    override fun onNext(aVoid: Void) {

                    }

                    override fun onError(httpErrCode: Int, errCode: Int, errMsg: String) {
                        ToastUtils.getInstance().show(errMsg)
                    }
                })
    }

    private fun notifyManagerChange(data: RoomManagementData) {
        if (TextUtils.equals(fromType, "live")) {
            val messageModel = MessageModel()
            // The payload is message type 25 whose msg is the JSON of the one-entry map
            // isManager=no, tagged with this dialog's roomId.
            messageModel.setType(25)
            val map = HashMap<String, String>(1)
            map["isManager"] = "no"
            messageModel.setMsg(GsonHolder.toJson(map))
            messageModel.setRoomId(roomId)
            // The message goes to the removed user's wfId through the LiveService from
            // ServiceRouter. The callback, if one was set, then receives the same wfId.
            ServiceRouter.getService(LiveService::class.java).sendPoint2PointNewMessage(
                    data.wfId, GsonHolder.toJson(messageModel))
            callback?.call(data.wfId)
        } else if (TextUtils.equals(fromType, "lobby")) {
            val event = EventMessage()
            event.setMessage("no")
            event.setData(data.wfId)
            event.setCode(50002)
            EventBusUtils.post(event)
        }
    }


    private fun loadData() {
        stateView?.showLoading(recyclerView)
        fetchList().doOnSubscribe(object : io.reactivex.functions.Consumer<Disposable> {
            override fun accept(disposable: Disposable) {
                disposables.add(disposable)
            }
        }).subscribe(object : ResultObserver<List<RoomManagementData>>() {
            override fun onNext(data: List<RoomManagementData>) {
                // An empty list shows the empty state without touching the adapter.
                if (data.isEmpty()) {
                    stateView?.showEmpty(recyclerView)
                } else {
                    stateView?.showContent(recyclerView)
                    adapter.setNewData(data)
                }
            }

            override fun onError(httpErrCode: Int, errCode: Int, errMsg: String) {
                // The toast is shown only when the server sent a message. The failure state's
                // retry runs loadData again from the start.
                if (!TextUtils.isEmpty(errMsg))
                    ToastUtils.getInstance().show(errMsg)
                stateView?.showFail(recyclerView, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        loadData()
                    }
                })
            }
        })
    }

    private fun fetchList(): Observable<List<RoomManagementData>> {
        return if (TextUtils.equals(fromType, "live"))
            // The friend-room fetch falls back to an empty roomId instead of throwing, unlike the
            // non-live branch of cancelRequest.
            ListenRepository.fetchLiveManagers()
        else
            ListenRepository.fetchFriendManagers(roomId ?: "")

    }

    override fun onClick(v: View) {
        dismiss()
    }

    override fun setBackgroundAttrs() {
        setBottomStyle(DensityUtils.dp2px(context, 430f))
    }

    override fun dismiss() {
        super.dismiss()
        // Once disposed, the container also disposes anything added later at once, so requests
        // started after dismiss are cancelled immediately. The isDisposed check keeps a second
        // dismiss from repeating the work.
        if (!disposables.isDisposed) {
            disposables.dispose()
            disposables.clear()
        }
    }

    /**
     * The callback is only invoked in live mode, after a successful removal.
     */
    fun setCallback(callBack: BaseCallBack<String>) {
        callback = callBack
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
