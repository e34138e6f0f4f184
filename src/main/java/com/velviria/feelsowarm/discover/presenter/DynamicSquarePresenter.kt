package com.velviria.feelsowarm.discover.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.TextView
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel
import com.velviria.feelsowarm.base.bean.StateResult
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.callback.CommentListener
import com.velviria.feelsowarm.base.callback.PublicItemClickListener
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.database.dao.DaoProvider
import com.velviria.feelsowarm.database.dynamic.DynamicLook
import com.velviria.feelsowarm.discover.adapter.DynamicSquareFragmentAdapter
import com.velviria.feelsowarm.discover.api2.DynamicApi
import com.velviria.feelsowarm.discover.ui.DynamicNineGridView
import com.velviria.feelsowarm.discover.ui.ExpandTextView
import com.velviria.feelsowarm.discover.util.DynamicAudioPlayerManager
import com.velviria.feelsowarm.service.accompany.AccompanyService
import com.velviria.feelsowarm.service.collection.ItemMoreDialog
import com.velviria.feelsowarm.service.comment.CommentService
import com.velviria.feelsowarm.service.discover.DiscoverService
import com.velviria.feelsowarm.service.listen.ListenService
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService
import com.velviria.feelsowarm.service.share.ShareService
import com.velviria.feelsowarm.service.user.UserService

@SuppressLint("CheckResult")
/**
 * 功能：动态广场presenter
 */
class DynamicSquarePresenter(view: DynamicSquareIProtocol.View) : BasePresenterImpl<DynamicSquareIProtocol.View>(view), DynamicSquareIProtocol.Presenter {
    /**
     * Position of the item that onAttachScroll last handled. Each new scroll position is compared
     * against it so the same item is not recorded twice in a row. It starts at -1, which no
     * adapter position equals.
     */
    private var lastPosition: Int? = -1
    /**
     * Number of the next feed page to request. A refresh resets it to 1, and it only advances
     * after a non-empty page arrives, so after an empty or failed load the same page is asked for
     * again.
     */
    private var pageIndex: Int = 1
    private val objType = 21//动态广场类型用这个

    /**
     * Loads one page of the square feed and hands it to the view with the refresh flag, so the
     * view can tell a reload from an appended page. For example, a refresh while pageIndex is 3
     * requests page 1, shows it, and leaves pageIndex at 2 for the next load-more.
     */
    override fun requestDynamicIndex(refresh: Boolean) {
        if (refresh) pageIndex = 1
        DynamicApi.getDynamicList(pageIndex)
                .doOnSubscribe {
                    // Every request in this presenter adds its subscription to the shared
                    // disposables container as soon as it is subscribed.
                    disposables.add(it)
                }
                .subscribe(object : ResultObserver<DynamicSquareModel>() {
                    override fun onNext(t: DynamicSquareModel) {
                        val list = t.list
                        if (list.isEmpty()) {
                            // An empty page only notifies the view and leaves pageIndex unchanged.
                            view.onDataIsEmpty(refresh)
                        } else {
                            // Only for the first page, the top item is stored as viewed before the
                            // unuploaded views are reported. This order matters because
                            // requestDynamicLook reads the stored rows, so the first item is
                            // included in that same report.
                            if (pageIndex == 1) {
                                insertLookRecord(list[0].dynamic_id)
                                requestDynamicLook()
                            }
                            view.onLoadingDataSuccess(refresh, list)
                            pageIndex++
                        }
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        // A failed load leaves pageIndex untouched, so a retry asks for the same
                        // page.
                        view.onLoadError(refresh)
                    }

                })
    }

    override fun gotoUserInfoFragment(activity: FragmentActivity?, userId: String) {
        ServiceRouter.getService(MineService::class.java).openUserInfoActivity(activity, userId)
    }

    override fun gotoAccompanyFragment(activity: FragmentActivity?, userId: String) {
        ServiceRouter.getService(AccompanyService::class.java).openAccompanyHomeActivity(activity, userId)
    }

    /**
     * Wraps the item in a PublicItemBaseModel carrying objType, the dynamic id and the author id,
     * then opens the shared more-dialog. liveType is true only for the "live" and "avatar" types.
     */
    override fun showMoreDialog(bean: DynamicSquareModel.ListBean) {
        val dynamicBean = PublicItemBaseModel()
        dynamicBean.objType = objType
        dynamicBean.id = bean.dynamic_id
        dynamicBean.userId = bean.user_info.id
        val liveType = bean.type == "live" || bean.type == "avatar"
        ItemMoreDialog.showItemMoreDialog(context as Activity, dynamicBean, false, true, liveType, false, this, object : PublicItemClickListener {
            override fun onClick(data: PublicItemBaseModel?, clickType: Int, vararg someView: Any) {
                // Only click type 12, share, is handled in this listener; any other click type
                // does nothing here.
                when (clickType) {
                    12 -> { //分享
                        val dynamicId = bean.dynamic_id
                        dynamicId?.let {
                            // The String dynamic id is converted with toInt, so an id that is not
                            // numeric throws NumberFormatException at this point.
                            val shareUrl = HttpApi.getDynamicSquareDetailUrl(dynamicId.toInt())
                            ServiceRouter.getService(ShareService::class.java).share(context as Activity?, "这么棒的动态一定要给你看看！", bean.content, shareUrl, bean.user_info.avatar, true)
                            PageLoadTracker.onEvent("V110_Dynamicsquare_More_Sharebutton_click")
                        }
                    }
                }
            }
        })
    }

    /**
     * Follows the user and tells the view which adapter position to update, but only when the
     * returned state is active. An inactive state and any error leave the view unchanged.
     */
    override fun reqAttention(userId: String, position: Int) {
        DynamicApi.followUser(userId)
                .doOnSubscribe {
                    disposables.add(it)
                }
                .subscribe(object : ResultObserver<StateResult>() {
                    override fun onNext(t: StateResult) {
                        if (t.isStateActive) {
                            view.attentionSuccess(position)
                        }
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    }
                })
    }

    /**
     * Only sets the click listener; the routing runs on click. Type "text" opens the text detail,
     * using "" when the id is null. Types "img_text" and "avatar" open the image detail only when
     * a grid view was passed. Any other type does nothing.
     */
    override fun expandTextClick(item: DynamicSquareModel.ListBean, expand: ExpandTextView, nineGridView: DynamicNineGridView?) {
        expand.setOnClickListener({
            when (item.type) {
                "text" -> {//跳转到动态详情页
                    ServiceRouter.getService(DiscoverService::class.java).gotoDynamicDetail(BaseApplication.getApplication().currentActivity, item.dynamic_id
                            ?: "", DynamicTypeEnum.TEXT)
                }
                "img_text" -> {
                    nineGridView?.let { GridImageContainer ->
                        val childView = GridImageContainer.childView
                        ServiceRouter.getService(DiscoverService::class.java).gotoDynamicDetailImage(
                                BaseApplication.getApplication().currentActivity,
                                item.dynamic_id,
                                childView[0],
                                childView,
                                item.img_list)
                    }
                }
                "avatar" -> {
                    nineGridView?.let { GridImageContainer ->
                        val childView = GridImageContainer.childView
                        ServiceRouter.getService(DiscoverService::class.java).gotoDynamicDetailImage(
                                BaseApplication.getApplication().currentActivity,
                                item.dynamic_id,
                                childView[0],
                                childView,
                                item.img_list)
                    }
                }
            }
        })
    }

    /**
     * Reward is refused, with a toast, when the author is the current user, compared by id with ""
     * used for a missing id. Otherwise the reward dialog opens. A chosen gift is then posted as
     * the comment "赠送了<giftName>" with no success toast, which also bumps the visible comment
     * count.
     */
    override fun showRewardDialog(id: Int, position: Int, commentNumberView: TextView, itemEntity: DynamicSquareModel.ListBean) {
        if (ServiceRouter.getService(UserService::class.java).checkSelfByUserId(itemEntity.user_info?.id
                        ?: "")) {
            view.showToasts("不能打赏你自己")
            return
        }
        ServiceRouter.getService(ListenService::class.java).showRewardDialog(id, itemEntity.user_info?.id
                ?: "", "3", "21", itemEntity.user_info?.userName
                ?: "", itemEntity.user_info?.avatar
                ?: "", object : BaseCallBack<RewardGiftListModel.GiftBean> {
            override fun call(obj: RewardGiftListModel.GiftBean?) {
                val giftName = (obj as RewardGiftListModel.GiftBean).giftName
                val content = "赠送了$giftName"
                requestAddDynamicComment(itemEntity.dynamic_id, content, commentNumberView, position, false)
            }
        })
    }

    override fun gotoPrivateMessage(activity: FragmentActivity?, userName: String, wfId: String, avatar: String) {
        ServiceRouter.getService(MsgCenterService::class.java).goInnerLetterActivity(activity as Activity?, userName, wfId, avatar)
    }

    /**
     * Opens the comment editor. Empty text is rejected with a toast; any other text is posted with
     * the success toast enabled.
     */
    override fun showEditCommentDialog(dynamicId: String, commentNumberView: TextView, position: Int) {
        ServiceRouter.getService(CommentService::class.java).showCommentEditorDialog(context, object : CommentListener {
            override fun onReceiveComment(commentStr: String) {
                if (commentStr.isEmpty()) {
                    view.showToasts("评论内容不能为空")
                    return
                }
                requestAddDynamicComment(dynamicId, commentStr, commentNumberView, position, true)
            }
        })
    }


    /**
     * On success it optionally shows a toast, tells the view the position and the comment text,
     * and increments the count shown in commentNumberView. On failure it reports "评论失败" for the
     * same position and toasts the server message, or "" when that message is null.
     */
    override fun requestAddDynamicComment(dynamicId: String, comment: String, commentNumberView: TextView, position: Int, showToast: Boolean) {
        DynamicApi.addDynamicComment(dynamicId, comment)
                .doOnSubscribe {
                    disposables.add(it)
                }
                .subscribe(object : ResultObserver<Void>() {
                    override fun onNext(data: Void) {
                        if (showToast) {
                            view.showToasts("评论成功")
                        }
                        view.responseAddDynamicComment("评论成功", position, comment)
                        increaseCommentCount(commentNumberView)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        view.responseAddDynamicComment("评论失败", position, comment)
                        view.showToasts(msg ?: "")
                    }
                })
    }

    /**
     * Increments a displayed comment count. A null view is ignored, and "99+" is left as it is.
     * Empty text or "0" becomes "1". Any other text has "+" removed and gets 1 added, so "12"
     * becomes "13", "5+" becomes "6" and "99" becomes "100". Text that cannot be parsed stays
     * unchanged, and only a stack trace is printed.
     */
    fun increaseCommentCount(commentNumberView: TextView?) {
        commentNumberView ?: return
        val currentText = commentNumberView.text.toString()
        if (TextUtils.equals("99+", currentText)) return
        if (TextUtils.isEmpty(currentText) || TextUtils.equals("0", currentText)) {
            commentNumberView.text = "1"
        } else {
            try {
                val tempStr = currentText.replace("+", "")
                commentNumberView.text = (tempStr.toInt() + 1).toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Collects the ids of all stored view records whose upload flag is false and reports them as
     * "read". When no such id exists, no request is sent. On success it calls
     * dynamicLookDao.update(true). On failure nothing changes, so the same rows are collected
     * again on the next call.
     */
    override fun requestDynamicLook() {
        val dynamicLookDao = DaoProvider.getInstance().getDynamicLookDao(context)
        val query = dynamicLookDao.queryDynamicLook()
        val ids: ArrayList<String?> = arrayListOf()
        query?.apply {
            val size = this.size
            for (i in 0 until size) {
                if (!this[i].upload) {
                    ids.add(this[i].id)
                }
            }
        }
        if (ids.size == 0) return
        // ArrayList.toString gives the bracketed comma-separated form, so ids "5" and "9" are sent
        // as "[5, 9]", and a null id appears as "null".
        val lookList = ids.toString()
        DynamicApi.reportDynamicStatistics("read", lookList)
                .doOnSubscribe {
                    disposables.add(it)
                }
                .subscribe(object : ResultObserver<Void>() {
                    override fun onNext(t: Void) {
                        ids.clear()
                        dynamicLookDao.update(true)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    }

                })
    }


    /**
     * 滚动动态  超过阀值记录一条浏览记录
     */
    override fun onAttachScroll(mLayoutManager: LinearLayoutManager?, mAdapter: DynamicSquareFragmentAdapter, mDynamicRecycler: RecyclerView) {
        // Uses the first completely visible item, or -1 when there is none or the layout manager
        // is null. Positions 0 and 2 are remapped to 1 and 3, so those positions are recorded as
        // the following item. For example, a fully visible item 2 records position 3 and sets
        // lastPosition to 3.
        var firstItemPosition = mLayoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1
        if (firstItemPosition != -1) {
            when (firstItemPosition) {
                0 -> firstItemPosition = 1
                2 -> firstItemPosition = 3
            }

            if (lastPosition == null || lastPosition != firstItemPosition) {
                // An out-of-range position returns before lastPosition is assigned, so
                // lastPosition keeps its previous value.
                if (firstItemPosition < 0 || firstItemPosition >= mAdapter.itemCount)
                    return
                val content = mAdapter.getItem(firstItemPosition) as DynamicSquareModel.ListBean
                insertLookRecord(content.dynamic_id)
            }
            lastPosition = firstItemPosition
        } //有的时候有两个item在同一屏 先记录上一个
        else {
            // When no item is fully visible, the first and last partly visible positions decide
            // which item is recorded.
            val firstItem = mLayoutManager?.findFirstVisibleItemPosition()!!
            val lastItem = mLayoutManager.findLastVisibleItemPosition()

            // With exactly two items on screen, the upper one (lastItem - 1) is recorded, except
            // when it is position 2. For example, first 4 and last 5 record item 4.
            if (lastItem - firstItem == 1) {
                val tempIsLastItem = lastItem - 1
                if (tempIsLastItem == 2)//是第二条的下一条  不用记录
                    return
                if (lastPosition == null || lastPosition != tempIsLastItem) {
                    if (tempIsLastItem < 0 || tempIsLastItem >= mAdapter.itemCount)
                        return
                    val content = mAdapter.getItem(tempIsLastItem) as DynamicSquareModel.ListBean
                    insertLookRecord(content.dynamic_id)
                }
                lastPosition = lastItem - 1
            } else {
                // With three or more items partly visible, the first visible item is recorded.
                if (lastPosition != firstItem) {
                    if (firstItem < 0 || firstItem >= mAdapter.itemCount)
                        return
                    val content = mAdapter.getItem(firstItem) as DynamicSquareModel.ListBean
                    insertLookRecord(content.dynamic_id)
                }
                lastPosition = firstItem
            }
        }
    }


    /**
     * 跳转直播间
     */
    override fun gotLiveRoom(payForit: Boolean, liveId: Int, activity: FragmentActivity?) {
        ServiceRouter.getService(ListenService::class.java).gotoLiveRoom(payForit, liveId, activity as Activity?)
    }

    /**
     * 插入一条已浏览的动态ID
     */
    private fun insertLookRecord(id: String) {
        // Queries by the id parsed as Int and inserts a new row with upload false only if none
        // exists. An existing row, including one already marked uploaded, is never duplicated or
        // reset. A non-numeric id or a database exception is caught, printed, and records nothing.
        try {
            val dynamicLookDao = DaoProvider.getInstance().getDynamicLookDao(context)
            val tempQuery = dynamicLookDao.queryDynamicLook(id.toInt())
            val dynamicLook = DynamicLook()
            if (tempQuery == null || tempQuery.isEmpty()) {
                dynamicLook.id = (id)
                dynamicLook.upload = (false)  //false的上传
                dynamicLookDao.insert(dynamicLook)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //暂停正在播放的音频
    override fun stopPlayerAudio() {
        // Pauses the shared audio player only while its state is anything other than END.
        if (DynamicAudioPlayerManager.getInstance().playState != DynamicAudioPlayerManager.PlayState.END)
            DynamicAudioPlayerManager.getInstance().pause()
    }

}
