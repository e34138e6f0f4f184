/*
 * Shows recent private-message conversations in a bottom dialog and sends each tap to the matching
 * screen. initContent builds the list and the send button first, then asks the presenter to
 * subscribe to message updates and to check login and load messages. The presenter answers through
 * onLoadingDataSuccess, onLoadingDataFailure or onDataIsEmpty, and the success path pulls the list
 * from getPresenterData into the adapter. setupWindow sizes the window from the screen height
 * minus a 35% top gap and sets the gesture layout's drag limit from that size. The message
 * subscription made in initContent is released in onDestroy.
 */
package com.velviria.feelsowarm.message.fragment

import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.core.ApplicationHolder
import com.velviria.feelsowarm.base.core.mvp.BaseGestureMvpFragment
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.ScreenUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.GestureConstraintLayout
import com.velviria.feelsowarm.message.ChooseFriendActivity
import com.velviria.feelsowarm.message.R
import com.velviria.feelsowarm.message.innerletter.InnerLetterAdapter
import com.velviria.feelsowarm.message.innerletter.choosefriend.ChooseGroupFansActivity
import com.velviria.feelsowarm.message.presenter.PrivateMessagePanelProtocol
import com.velviria.feelsowarm.message.presenter.PrivateMessagePresenter
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService
import com.velviria.feelsowarm.service.user.UserService
import com.netease.nimlib.sdk.msg.model.RecentContact
import kotlinx.android.synthetic.main.dialog_private_message_kt.*

class PrivateMessageKtDialogFragment : BaseGestureMvpFragment<BasePresenter>(), PrivateMessagePanelProtocol.View {

    private lateinit var adapter: InnerLetterAdapter

    // Returns the PrivateMessagePresenter built by getLoadingDialog. Every later cast of presenter
    // to PrivateMessagePanelProtocol.Presenter depends on this.
    override fun createPresenter(): BasePresenter {
        return getLoadingDialog()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_private_message_kt
    }

    fun getLoadingDialog(): PrivateMessagePanelProtocol.Presenter {
        return PrivateMessagePresenter(this)
    }

    // initViews must run before the presenter calls, so that adapter is initialised before
    // onLoadingDataSuccess can hand it data.
    override fun initContent(contentView: View) {
        initViews()
        (presenter as PrivateMessagePanelProtocol.Presenter).bindMessageObservable()
        (presenter as PrivateMessagePanelProtocol.Presenter).checkLoginAndLoadMessage()
    }

    private fun initViews() {
        vRefreshLayout.setEnableLoadMore(false)
        vRefreshLayout.setEnableRefresh(false)
        // Users that isTalentOrAccompany reports as talent or accompany pick recipients from group
        // fans; everyone else picks from friends.
        vSendPrivateMessageEntrance.setOnClickListener {
            if (isTalentOrAccompany) {
                ChooseGroupFansActivity.start(context)
            } else {
                ChooseFriendActivity.start(context)
            }
        }
        vMsgList.layoutManager = LinearLayoutManager(context)
        // A tap acts only when the item is a RecentContact with a non-null extension, and a
        // missing name, account or avatar becomes an empty string. Tapping your own account shows
        // a toast, a conversation from "accompany_order" opens the order web page, and any other
        // conversation opens the letter screen.
        adapter = InnerLetterAdapter(IOnItemClickListener { view, position, model, item ->
            val msgItem = item as? RecentContact
            val extension: Map<String, Any>? = msgItem?.extension
            if(extension != null){
                val name = extension["name"] as? String ?: ""
                val account = extension["account"] as? String ?: ""
                val avatar = extension["avatar"] as? String ?: ""
                if (isSelfAccount(account)) {
                    ToastUtils.getInstance().show(context, R.string.no_send_msg_to_self)
                } else if(TextUtils.equals("accompany_order", msgItem?.fromAccount ?: "")){
                    ServiceRouter.getService<MineService>(MineService::class.java).goWebViewActivity(getActivity(), "", HttpApi.getCompanyOrderUrl())
                }else {
                    ServiceRouter.getService<MsgCenterService>(MsgCenterService::class.java).goInnerLetterActivity(getActivity(), name, account, avatar)
                }
            }

        })
        vMsgList.adapter = adapter

        // canScrollVertically(-1) is true while the list is not at its top, and the gesture layout
        // queries this to decide how to handle a pull.
        setOnScrollViewPullListener(object : GestureConstraintLayout.OnScrollViewPullListener {
            override fun canScroll(): Boolean {
                return vMsgList.canScrollVertically(-1)
            }
        })
    }

    // Compares account with the current user's wf_id as a string. The result is false when there
    // is no user info, when the ids differ, or when reading the id throws.
    private fun isSelfAccount(account: String): Boolean {
        val userInfo = ServiceRouter.getService<UserService>(UserService::class.java).getUserInfo(context)
        if (userInfo != null) {
            try {
                val currentUserId = userInfo.wf_id.toString()
                val isEqual = TextUtils.equals(currentUserId, account)
                if (isEqual) {
                    return true
                }

            } catch (e: Exception) {
                return false
            }

        }
        return false
    }

    // Read again from UserService on every access. The result is true for a talent user or a user
    // whose label has isAccompany equal to 1, and false when there is no user info.
    private val isTalentOrAccompany: Boolean
        get() {
            val userService = Router.getInstance().getService(UserService::class.java.simpleName) as UserService
            val userInfo = userService.getUserInfo(getActivity())
            if (userInfo != null) {
                val label = userInfo.getLabel()
                return userInfo.isTalent() || label != null && label.isAccompany == 1
            }
            return false
        }

    override fun onLoadingDataSuccess() {
        // When vStateView is null, the callback does nothing, and the adapter keeps its old data.
        if (vStateView != null) {
            vStateView.showContent(vMsgList)
            adapter.setNewData((presenter as PrivateMessagePanelProtocol.Presenter).getPresenterData())
        }
    }

    override fun onLoadingDataFailure(errorMsg: String) {
        // The retry button repeats the same checkLoginAndLoadMessage call that initContent makes.
        vStateView.showFail(vMsgList, View.OnClickListener {
            (presenter as PrivateMessagePanelProtocol.Presenter).checkLoginAndLoadMessage()
        })
        ToastUtils.getInstance().show(errorMsg)
    }

    override fun onDataIsEmpty() {
        vStateView.showEmpty(vMsgList)
        vStateView.setEmptyText("暂时没有消息哦")
        // Only notifies the adapter; its current data is not replaced.
        adapter.notifyDataSetChanged()
    }

    override fun setupWindow() {
        val dialog = dialog
        val window = dialog.window
        if (window != null) {
            val layoutParams =
                window.attributes
            // Color 0 is fully transparent, so only the layout's own background is visible.
            window.setBackgroundDrawable(ColorDrawable(0))
            window.setWindowAnimations(com.velviria.plat.base.R.style.BottomDialogAnimation)
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            // 顶部留出屏幕高度的35%
            val topOffsetHeight = (ScreenUtils.getScreenHeight(
                ApplicationHolder.getContext()
            ) * 0.35).toInt()
            // If both screenHeight and ScreenUtils report 2000, then topOffsetHeight is 700, the
            // window is 1300 tall and the drag limit is 650.
            val maxHeight = (screenHeight - topOffsetHeight)
            gestureLayout.setMaxMoveHeight(maxHeight / 2)
            setInRangeFromTop(topOffsetHeight)
            layoutParams.height = maxHeight
            layoutParams.dimAmount = 0.5f

            window.attributes = layoutParams
        }
    }

    // Undoes the bindMessageObservable call made in initContent.
    override fun onDestroy() {
        super.onDestroy()
        (presenter as PrivateMessagePanelProtocol.Presenter).unbindMessageObservable()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
