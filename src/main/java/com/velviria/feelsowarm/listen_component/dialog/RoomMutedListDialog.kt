/*
 * Shows a bottom-sheet dialog listing the members muted in one chat room and lets the user unmute
 * them. On open, initViews calls fetchMembers, which asks the NIM chat-room service for one page
 * of members. The callback either filters the page on a background thread or shows a failure view
 * with a retry. Filtered members are handed to the adapter on the view's thread. Tapping a row
 * goes through CancelHandleAction to toggleMute, and MemberOperationCallback flips the cached flag
 * and redraws that row only after the server accepts the change.
 */
package com.velviria.feelsowarm.listen_component.dialog

import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.BaseDialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.annimon.stream.function.Consumer
import com.velviria.feelsowarm.base.view.PlatLoadStateView
import com.velviria.feelsowarm.base.view.SpaceDecoration
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.adapter.RoomMutedListAdapter
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.MemberOption
import com.scwang.smartrefresh.layout.util.DensityUtil
import java.util.LinkedList
import oms.mmc.util.DensityUtils

class RoomMutedListDialog : BaseDialogFragment() {
    private var recyclerView: RecyclerView? = null;
    private var adapter: RoomMutedListAdapter? = null
    private lateinit var vLoadStateView: PlatLoadStateView;
    private var chatRoomId: String? = null;

    companion object Launcher {
        /**
         * A null manager does nothing. The room id is stored under "data" and read back by
         * initArgs.
         */
        fun show(manager: FragmentManager?, chatRoomId: String) {
            if (manager != null) {
                val bundle = Bundle()
                bundle.putSerializable("data", chatRoomId)
                val dialog = RoomMutedListDialog()
                dialog.arguments = bundle
                dialog.show(manager, dialog.javaClass.simpleName)
            }
        }
    }

    override fun setBackgroundAttrs() {
        // Fixes the sheet height at 430dp.
        setBottomStyle(DensityUtils.dpToPx(context, 430F))
    }

    override fun initArgs(args: Bundle) {
        super.initArgs(args)
        chatRoomId = args.getString("data");
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_muted_list
    }

    /**
     * The adapter is created before fetchMembers, so the row-toggle callbacks and the refresh on a
     * later success always find it set.
     */
    override fun initViews(view: View) {
        findViewById<View>(R.id.friends_banned_list_close).setOnClickListener(this)
        vLoadStateView = findViewById(R.id.base_list_wait)
        recyclerView = findViewById(R.id.friends_banned_list);
        adapter = RoomMutedListAdapter();
        fetchMembers();
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.friends_banned_list_close) {
            dismiss()
        }
    }


    /**
     * Bridges the adapter's per-row action to toggleMute, keeping a reference to the dialog rather
     * than capturing it in a lambda.
     */
    private class CancelHandleAction(val dialog: RoomMutedListDialog) : Consumer<ChatRoomMember> {
        override fun accept(member: ChatRoomMember) {
            cancel(member);
        }

        private fun cancel(member: ChatRoomMember) {
            dialog.toggleMute(member)
        }

    }

    private class MembersFetchCallback(val dialog: RoomMutedListDialog) : RequestCallbackWrapper<List<ChatRoomMember>>() {
        /**
         * A non-null result, even an empty list, goes on to filtering. A null result shows the
         * fail view, whose click runs fetchMembers again and so restarts the loading state.
         */
        override fun onResult(code: Int, result: List<ChatRoomMember>?, exception: Throwable?) {
            val members = result
            if (members != null) {
                AsyncTask.execute {
                    dialog.showMutedMembers(members);
                }
            } else {
                dialog.vLoadStateView.showFail(dialog.recyclerView, View.OnClickListener { dialog.fetchMembers() })
            }
        }
    }

    /**
     * Holds the exact item the user tapped, so the success path updates that cached object rather
     * than the member returned by the service.
     */
    private class MemberOperationCallback(val dialog: RoomMutedListDialog, val item: ChatRoomMember) : RequestCallback<ChatRoomMember> {
        override fun onSuccess(o: ChatRoomMember?) {
            onMuteResult(o)
        }

        private fun onMuteResult(member: ChatRoomMember?) {
            // The request asked for the opposite of isMuted, so on success the local flag is
            // inverted to match. For example, a muted member (true) becomes false.
            item.isMuted = !item.isMuted;
            dialog.adapter?.refreshMember(item)
        }

        /**
         * On failure or exception the flag is left unchanged, so the row keeps its old state and
         * only a toast is shown.
         */
        override fun onFailed(code: Int) {
            dialog.showMessage("操作失败");
        }

        override fun onException(exception: Throwable?) {
            dialog.showMessage("操作失败");
        }
    }

    private fun showMessage(toast: String) {
        showToast(toast)
    }

    private fun showMutedMembers(members: List<ChatRoomMember>) {
        renderMutedMembers(members);
    }

    fun toggleMute(item: ChatRoomMember) {
        // Sends the negation of the current flag: a muted member gets false, which unmutes them.
        // The flag itself changes only in the callback.
        var option = MemberOption(chatRoomId, item.account)
        NIMClient.getService(ChatRoomService::class.java)
                .markChatRoomMutedList(!item.isMuted, option)
                .setCallback(MemberOperationCallback(this, item))
    }

    private fun fetchMembers() {
        vLoadStateView.showLoading(recyclerView)
        NIMClient.getService(ChatRoomService::class.java)
                .fetchRoomMembers(chatRoomId, MemberQueryType.NORMAL, 0L, 1000)
                .setCallback(MembersFetchCallback(this))
    }

    // Filtering runs off the main thread; view updates are posted back to it.
    private fun renderMutedMembers(members: List<ChatRoomMember>) {
        // For example, 5 fetched members with 2 muted give a list of 2. With none muted, the list
        // is empty and the empty view is shown instead of the RecyclerView.
        var data: LinkedList<ChatRoomMember> = LinkedList<ChatRoomMember>();
        for (member in members) {
            if (member.isMuted) {
                data.add(member)
            }
        }
        vLoadStateView.post(Runnable {
            if (data.isEmpty()) {
                vLoadStateView.showEmpty(recyclerView);
                return@Runnable
            }
            // If the RecyclerView is gone, nothing more is bound.
            val recyclerView = recyclerView ?: return@Runnable
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter;
            recyclerView.addItemDecoration(SpaceDecoration(DensityUtil.dp2px(8F)))
            vLoadStateView.showContent(recyclerView)

            adapter?.setNewData(data)
            // The cancel handler is set after the data, on every render.
            adapter?.setCancelHandle(CancelHandleAction(this))
        })
    }

}
