/*
 * Drives the detail screen of one dynamic post: it loads the post and its later comment pages,
 * posts comments, opens the more-options, reward, comment-editor and private-message flows, and
 * reports audio playback progress. requestDynamicDetail must run first, because it stores
 * dynamicId, dynamicNumId and dynamic, which every other action reads. Comment loading and posting
 * both feed the shared ScrollCommentQueue singleton. It marks the queue exhausted when no pages
 * are left, and it inserts newly posted comments. startCown registers a progress listener on the
 * DynamicAudioPlayerManager singleton, and clear removes it again.
 */
package com.velviria.feelsowarm.discover.presenter

import android.app.Activity
import android.support.v4.app.FragmentActivity

import com.velviria.feelsowarm.base.bean.CommentModel
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicCommentModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel.ListBean
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.callback.CommentListener
import com.velviria.feelsowarm.base.callback.PublicItemClickListener
import com.velviria.feelsowarm.base.core.api.RemoteApi
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.event.DeleteEvent
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.AppUtils
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.discover.R
import com.velviria.feelsowarm.discover.api2.DynamicApi
import com.velviria.feelsowarm.discover.protocol.DynamicDetailAudioProtocol
import com.velviria.feelsowarm.discover.protocol.DynamicDetailProtocol
import com.velviria.feelsowarm.discover.ui.ScrollCommentQueue
import com.velviria.feelsowarm.discover.util.DynamicAudioPlayerManager
import com.velviria.feelsowarm.service.collection.ItemMoreDialog
import com.velviria.feelsowarm.service.comment.CommentService
import com.velviria.feelsowarm.service.listen.ListenService
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService
import com.velviria.feelsowarm.service.share.ShareService
import com.velviria.feelsowarm.service.user.UserService

import io.reactivex.disposables.Disposable

/**
 * @desc 动态详情Presenter
 */
open class DynamicDetailPresenter(view: DynamicDetailProtocol.View) : BasePresenterImpl<DynamicDetailProtocol.View>(view), DynamicDetailProtocol.Presenter {

    private var dynamicId: String? = null
    /**
     * Parsed from dynamicId with toIntOrNull. If the id is not numeric, this stays null, and
     * comment paging and sharing are then skipped.
     */
    private var dynamicNumId: Int? = null// 动态的ID
    private var dynamic: ListBean? = null  //动态详情
    /**
     * True when the author's wf_id matches the logged-in user. Set once the detail has loaded.
     * Until then it stays false, so rewarding is not blocked.
     */
    private var isSelf: Boolean = false
    private var duration: Long = 0

    private val objType = 21
    /**
     * Starts at 2 because page 1 is covered by the comment_list in the detail response, which is
     * checked against the same page size of 10. It only advances after a page loads successfully,
     * so a failed load retries the same page.
     */
    private var page = 2

    override fun showMoreDialog() {
        val model = PublicItemBaseModel()
        model.objType = objType
        model.id = dynamicId
        val userId = dynamic?.user_info?.id
        model.userId = userId


        val dynamicType = dynamic?.type
        // Offers delete only when the author's user id is the logged-in user's.
        val isDelete = ServiceRouter.getService(UserService::class.java)!!.checkSelfByUserId(userId) //是否是删除
        // Sharing is hidden for posts of type "live" or "avatar". Any other type, or a null type,
        // keeps it visible.
        val isHideShare = dynamicType != null && (dynamicType == "live" || dynamicType == "avatar")//是否隐藏分享

        ItemMoreDialog.showMoreOptionsDialog(context as Activity, ItemMoreDialog.MoreOptions()
                .setModel(model).setDelete(isDelete)
                .setHideCollect(true)
                .setHideShare(isHideShare).setHideReport(false)
                .setShareEvent("V110_Dynamicdetails_sharebutton_click")
                .setReportEvent("V110_Dynamicdetails_More_reportbutton_click")
                .setExtra(this)
                .setListener(object : PublicItemClickListener {
                    override fun onClick(data: PublicItemBaseModel, clickType: Int, vararg someView: Any) {
                        when (clickType) {
                            // 删除
                            6 -> {
                                // After deletion the page closes, and a DeleteEvent carrying the
                                // id is posted so other screens can drop the post.
                                view.closePage()
                                EventBusUtils.post(DeleteEvent(dynamicId))
                                ToastUtils.getInstance().show(R.string.delete_success)
                            }
                            // 分享
                            12 -> {
                                if (dynamicNumId != null) {
                                    // The share URL needs a numeric id; a non-numeric id
                                    // shares nothing.
                                    val urlShare = HttpApi.getDynamicSquareDetailUrl(dynamicNumId!!)
                                    ServiceRouter.getService(ShareService::class.java).share(context as Activity?, "这么棒的动态一定要给你看看！", dynamic?.content
                                            ?: "", urlShare, dynamic?.user_info?.avatar ?: "", true)
                                }
                            }
                        }
                    }
                })
        )
    }

    /**
     * After a gift is sent, posts a comment naming the gift with silent = true, so no success
     * toast appears. It is skipped if the presenter has already finished.
     */
    private val giftCallback = object : BaseCallBack<RewardGiftListModel.GiftBean> {
        override fun call(giftBean: RewardGiftListModel.GiftBean?) {
            if (!isFinished()) {
                requestAddDynamicComment("打赏了${giftBean?.giftName}", true)
            }
        }
    }

    /**
     * 动态打赏
     */
    override fun showRewardDialog() {
        if (isSelf) {
            view.showToasts("不能打赏你自己")
            return
        }
        PageLoadTracker.onEvent("V110_Dynamicdetails_exceptionalbutton_click")
        val user = dynamic?.user_info
        if (user != null) {
            // Passes 0 when the id is not numeric, and empty strings for missing author fields.
            // The dialog is only opened once the author is known.
            ServiceRouter.getService(ListenService::class.java)!!.showRewardDialog(dynamicNumId ?: 0, user.id
                    ?: "", "3", objType.toString(), user.user_name
                    ?: "", user.avatar ?: "", giftCallback)
        }
    }


    /**
     * 发表评论
     */
    override fun showEditCommentDialog() {
        ServiceRouter
                .getService(CommentService::class.java).showCommentEditorDialog(context, object : CommentListener {
                    override fun onReceiveComment(s: String?) {
                        requestAddDynamicComment(s ?: "", false)
                    }
                })
    }

    /**
     * 跳转私信对话页
     */
    override fun gotoPrivateMessage() {
        val user = dynamic?.user_info
        if (user != null) {
            val loginUser = ServiceRouter.getService(UserService::class.java)!!.userInfo
            // Opens the private-message screen only when the logged-in user's id differs from the
            // author's, so users cannot message themselves.
            if (loginUser?.id != user.id) {
                ServiceRouter.getService(MsgCenterService::class.java)!!
                        .goInnerLetterActivity(context as FragmentActivity
                                , user.userName, user.wf_id.toString(), user.avatar)
            }
        }
    }

    /**
     * 请求动态详情
     */
    override fun requestDynamicDetail(dynamicId: String) {
        this.dynamicId = dynamicId
        // For example, "123" gives 123, while "abc" gives null.
        this.dynamicNumId = dynamicId.toIntOrNull()
        DynamicApi.getDynamicDetail(dynamicId)
                .doOnSubscribe { disposable: Disposable ->
                    disposables.add(disposable)
                }.subscribe(object : ResultObserver<ListBean>() {
                    override fun onNext(data: ListBean) {
                        dynamic = data
                        if (dynamic != null) {
                            view.showUI(dynamic!!)
                            isSelf = ServiceRouter.getService(UserService::class.java)!!.checkSelfByWfId(dynamic!!.user_info?.wf_id.toString())
                            val list = dynamic!!.comment_list
                            if (list != null) {
                                // A first batch smaller than the page size of 10 means no further
                                // pages exist. For example, 7 comments marks the queue exhausted,
                                // so no load-more follows.
                                ScrollCommentQueue.Companion.getInstance().setExhausted( list.size < 10)
                            }
                        }
                    }

                    // If the detail cannot be loaded, the hosting activity is closed instead of
                    // showing an empty page.
                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        val activity = AppUtils.findActivity(context)
                        activity?.finish()
                    }
                })
    }

    /**
     * 动态评论
     */
    override fun requestAddDynamicComment(comment: String, silent: Boolean) {
        // Rejects empty text with a toast before any request is made. This also covers a null from
        // the editor, which arrives here as "".
        if (comment.isNullOrEmpty()) {
            view.showToasts("评论内容不能为空")
            return
        }
        // If the detail has not been requested yet, the id is sent as an empty string.
        DynamicApi.addDynamicComment(dynamicId ?: "", comment)
                .doOnSubscribe { disposable: Disposable ->
                    disposables.add(disposable)
                }.subscribe(object : ResultObserver<Void>() {
                    override fun onNext(result: Void) {
                        // silent only suppresses the success toast. The view and queue updates
                        // below still happen.
                        if (!silent) {
                            view.showToasts("评论成功")
                        }
                        view.responseAddDynamicComment(comment)
                        val userModel = ServiceRouter.getService(UserService::class.java)!!.userInfo
                        // The new comment is added to the scrolling queue using the logged-in
                        // user's name and avatar. If no user info is available, the queue is not
                        // updated, though the view still received the comment.
                        if (userModel != null) {
                            ScrollCommentQueue.Companion.getInstance().insertComment(DynamicCommentModel(userModel.user_name
                                    , userModel.avatar, comment))
                        }
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        view.showToasts(msg ?: "")
                    }
                })
    }

    /**
     * 加载动态评论列表
     */
    override fun loadMoreComment() {
        // Paging needs the numeric id, so this does nothing for non-numeric ids.
        if (dynamicNumId != null) {
            RemoteApi.getCommentList(objType, dynamicNumId!!, -1, page, 10)
                    .doOnSubscribe { disposable: Disposable ->
                        disposables.add(disposable)
                    }
                    .subscribe(object : ResultObserver<CommentModel>() {
                        override fun onNext(model: CommentModel) {
                            view.showCommentList(model.list)
                            // The queue is marked exhausted when the current page has reached
                            // total_page, or when the paging meta is missing. For example, current
                            // 3 and total_page 3 gives exhausted.
                            ScrollCommentQueue.Companion.getInstance().setExhausted( model.meta?.page?.let { it.current >= it.total_page } ?: true)
                            page++
                        }

                        override fun onError(httpErrCode: Int, code: Int, msg: String?) {

                        }
                    })
        }
    }

    override fun startCown(totalDuration: Int) {
        // Kept as the denominator for the progress fraction. It must be set here before updates
        // arrive.
        duration = totalDuration.toLong()
        DynamicAudioPlayerManager.getInstance().setProgressUpdateListener(progressListener)
    }

    private val progressListener = object : DynamicAudioPlayerManager.ProgressUpdateListener {
        override fun updataTime(totalTime: Long, advancedTime: Long) {
            // Progress is only forwarded to views that implement the audio protocol, and never
            // after the presenter has finished.
            if (!isFinished() && view is DynamicDetailAudioProtocol.View) {
                // The local copy lets the is-check above apply, so showProgress can be called on
                // the audio view.
                val view = view
                // Times are divided by 1000 before formatting. The fraction uses the raw
                // advancedTime against duration from startCown.
                view.showProgress(formatProgress(advancedTime / 1000, totalTime / 1000), advancedTime * 1.0f / duration)
            }
        }
    }

    private fun formatProgress(advancedSecond: Long, totalSecond: Long): String {
        // For example, 75 and 200 seconds format as "01:15/03:20".
        return String.format("%02d:%02d/%02d:%02d", advancedSecond / 60, advancedSecond % 60, totalSecond / 60, totalSecond % 60)
    }

    override fun clear() {
        super.clear()
        // Detaches this presenter from the singleton player so it receives no further callbacks
        // after teardown.
        DynamicAudioPlayerManager.getInstance().setProgressUpdateListener(null)
    }
}
