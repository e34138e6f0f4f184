/*
 * Presents a user's dynamic feed list and routes its actions to app services found through
 * ServiceRouter: rewards, comments, the more-menu, private messages, profile, accompany, live room
 * and detail pages. Comments and exposure reports go through the dynamic API, and each
 * subscription is added to the inherited disposables as soon as it starts. setAdapter must be
 * called before a comment succeeds. On success, postComment writes the new comment into the
 * adapter row at the same position and bumps that row's count text.
 */
package com.velviria.feelsowarm.mine.presenter

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.widget.TextView
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel
import com.velviria.feelsowarm.base.bean.RewardInfoModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicCommentModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.callback.CommentListener
import com.velviria.feelsowarm.base.callback.PublicItemClickListener
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.discover.adapter.PersonDynamicAdapter
import com.velviria.feelsowarm.discover.api2.DynamicApi
import com.velviria.feelsowarm.discover.ui.DynamicNineGridView
import com.velviria.feelsowarm.discover.ui.ExpandTextView
import com.velviria.feelsowarm.service.accompany.AccompanyService
import com.velviria.feelsowarm.service.collection.ItemMoreDialog
import com.velviria.feelsowarm.service.comment.CommentService
import com.velviria.feelsowarm.service.discover.DiscoverService
import com.velviria.feelsowarm.service.listen.ListenService
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService
import com.velviria.feelsowarm.service.user.UserService
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.HashSet

class PersonDynamicPresenter(view: PersonDynamicProtocol.View)
    : BasePresenterImpl<PersonDynamicProtocol.View>(view), PersonDynamicProtocol.Presenter {

    override fun gotoLiveFragment() {

    }

    /**
     * Used only to insert newly posted comments into the list.
     */
    private var adapter: PersonDynamicAdapter? = null

    override fun setAdapter(adapter: PersonDynamicAdapter) {
        this.adapter = adapter
    }

    // 打赏动态
    override fun showRewardDialog(itemEntity: DynamicSquareModel.ListBean?, type: String, objType: String, commentNumberView: TextView, position: Int) {
        // Missing fields fall back to empty strings, but the id is parsed with toInt() below,
        // which throws unless it is numeric.
        val dynamicId = itemEntity?.dynamic_id ?: ""
        val userId = itemEntity?.user_info?.id ?: ""
        val userName = itemEntity?.user_info?.user_name ?: ""
        val avatar = itemEntity?.user_info?.avatar ?: ""

        val model = RewardInfoModel()
        model.userName = userName
        model.userId = userId
        model.avatar = avatar
        model.id = dynamicId.toInt()
        model.type = "21"
        model.objType = "21"
        // After a gift is sent it is also posted as a comment ("赠送了" plus the gift name), so the
        // list row and count update as for a typed comment.
        model.sendGiftSuccessCallback = object : BaseCallBack<RewardGiftListModel.GiftBean> {
            override fun call(o: RewardGiftListModel.GiftBean) {
                sendSuccess(o)
            }

            private fun sendSuccess(data: RewardGiftListModel.GiftBean) {

                postComment(dynamicId, "赠送了" + data.giftName, commentNumberView, position)

            }
        }
        //跳转到动态打赏礼物功能窗口
        ServiceRouter.getService(ListenService::class.java).showRewardDialog(model)
    }


    // 显示编辑评论的对话框
    override fun showEditCommentDialog(dynamicId: String, commentNumberView: TextView, position: Int) {
        // The text arrives later through the listener and is posted with the row position and
        // count view captured here.
        ServiceRouter.getService(CommentService::class.java).showCommentEditorDialog(context, object : CommentListener {
            override fun onReceiveComment(comment: String) {

                postComment(dynamicId, comment, commentNumberView, position)

            }
        })

    }

    // 添加动态评论
    private fun postComment(dynamicId: String, comment: String?, tvCommentCount: TextView, position: Int) {
        // A null comment is sent as an empty string.
        DynamicApi.addDynamicComment(dynamicId, comment ?: "")
            .doOnSubscribe(Consumer {
                disposables.add(it)
            })
            .subscribe(object : ResultObserver<Void>() {
                override fun onNext(data: Void) {
                    // The row is only updated when a user is logged in, since the new comment
                    // shows that user's name and avatar. The success callback and count bump
                    // happen either way.
                    if (ServiceRouter.getService(UserService::class.java).userInfo != null) {
                        // The cast fails if the adapter is still null or the row at position is
                        // not a ListBean.
                        val dynamicSquareModel = adapter?.getItem(position) as DynamicSquareModel.ListBean
                        val userInfo = ServiceRouter.getService(UserService::class.java).userInfo
                        if (userInfo != null) {
                            adapter?.addComment(position, dynamicSquareModel, DynamicCommentModel(userInfo.user_name, userInfo.avatar, comment))
                        }
                    }
                    view.responseAddDynamicComment("评论成功", position)
                    incrementCount(tvCommentCount)
                }

                // Failures only show the server message as a toast, and the count and list stay
                // unchanged.
                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    view.showToasts(msg ?: "")
                }
            })
    }

    // 显示更多对话框
    override fun showMoreDialog(dynamicId: String, userId: String, listener: PublicItemClickListener) {
        // isSelf tells the more-menu whether the dynamic belongs to the current user. The context
        // must be an Activity, or the cast throws.
        val isSelf = ServiceRouter.getService(UserService::class.java).checkSelfByUserId(userId)
        val itemBaseModel = PublicItemBaseModel()
        itemBaseModel.objType = 21
        itemBaseModel.id = dynamicId
        ItemMoreDialog.showItemMoreDialog(context as Activity, itemBaseModel, isSelf, true, false, listener)
    }

    /**
     * Adds one to a count shown as text. For example, "99+" stays as it is, "" or "0" becomes "1",
     * "5" becomes "6", and "12+" drops the plus and becomes "13". Text that still isn't a number
     * is left unchanged and the parse error is printed.
     */
    fun incrementCount(view: TextView?) {
        if (view == null) return

        val text = view.text.toString()

        if (TextUtils.equals("99+", text)) {
            return
        }

        if (!TextUtils.isEmpty(text) && !TextUtils.equals("0", text)) {
            try {
                val intCount = text.replace("+", "").toInt()
                view.text = (intCount + 1).toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            view.text = "1"
        }
    }

    override fun gotoPrivateMessage(activity: FragmentActivity?, itemEntity: DynamicSquareModel.ListBean?) {
        val wfId = itemEntity?.user_info?.wf_id?.toString()
        val userName = itemEntity?.user_info?.user_name ?: ""
        val avatar = itemEntity?.user_info?.avatar ?: ""
        ServiceRouter.getService(MsgCenterService::class.java).goInnerLetterActivity(activity, userName, wfId, avatar)
    }

    override fun gotoUserInfoFragment(activity: FragmentActivity?, userId: String) {
        ServiceRouter.getService(MineService::class.java).openUserInfoActivity(activity, userId)
    }

    override fun gotoAccompanyFragment(activity: FragmentActivity?, userId: String) {
        ServiceRouter.getService(AccompanyService::class.java).openAccompanyHomeActivity(activity, userId)
    }



    /**
     * 动态曝光后上报
     *
     * @param mLookData 曝光ID
     */
    override fun requestDynamicLook(mLookData: HashSet<String>?) {
        // A null or empty set sends nothing. Ids are copied in the set's iteration order and sent
        // as the list's toString() form; for example, ids a and b give "[a, b]".
        if (mLookData != null && !mLookData.isEmpty()) {
            val dynamic_ids = ArrayList<String>()
            for (activityModel in mLookData) {
                dynamic_ids.add(activityModel)
            }
            DynamicApi.reportDynamicStatistics("read", dynamic_ids.toString())
                .doOnSubscribe(Consumer {
                    disposables.add(it)
                })
                .subscribe(object : ResultObserver<Void>() {
                    // The view is notified only on success, and errors are dropped silently.
                    override fun onNext(data: Void) {
                        view.upLoadLookSuccess()
                        dynamic_ids.clear()
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {

                    }
                })

        }
    }

    override fun clickLiveItem(activity: FragmentActivity, itemEntity: DynamicSquareModel.ListBean) {

        // A missing live id throws NullPointerException. A positive id opens the live room with
        // the item's pay flag, and zero or a negative id opens the user's profile instead.
        val liveId = itemEntity.user_info?.live_id ?: throw NullPointerException()

        if (liveId > 0) {
            ServiceRouter.getService(ListenService::class.java).gotoLiveRoom(itemEntity.isPay, itemEntity.user_info?.live_id ?: throw NullPointerException(), activity)
        } else {
            // user_info is non-null here because the live id check above already read it.
            gotoUserInfoFragment(activity, itemEntity.user_info!!.id)
        }
    }

    override fun clickNormalItem(activity: FragmentActivity, itemEntity: DynamicSquareModel.ListBean) {
        // Only "text" items are handled. A null type becomes "" and, like any other type, does
        // nothing.
        val type = itemEntity.type ?: ""

        when (type) {
            "text" -> {
                ServiceRouter.getService(DiscoverService::class.java).gotoDynamicDetail(activity, itemEntity.dynamic_id ?: "", DynamicTypeEnum.TEXT)
            }
        }
    }

    override fun expandTextClick(item: DynamicSquareModel.ListBean, expand: ExpandTextView, nineGridView: DynamicNineGridView?) {
        // setOnClickListener replaces any earlier listener, so each bind points the click at the
        // current item and grid.
        expand.setOnClickListener(ExpandClickListener(item, nineGridView))
    }


}
