/*
 * Declares the MVP contract for the friends room main screen. The presenter calls View to render
 * room details, mic lists, dialogs, ads, reward ranks, chat messages and actions. The view calls
 * Presenter to check, start and leave the room, request, cancel or drop a mic, lock mics, change
 * mic state, block users and handle ad clicks. Both nested interfaces also extend
 * LiveRoomParkProtocol and base MVP contracts, so an implementer must satisfy those too.
 */
package com.velviria.feelsowarm.friends.main

import com.velviria.feelsowarm.base.bean.MicItemModel
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.friends.model.FriendsDetailModel
import com.velviria.feelsowarm.listen_component.bean.AdvertisementBannerModel
import com.velviria.feelsowarm.listen_component.bean.ChatModel
import com.velviria.feelsowarm.listen_component.bean.LiveUserInfo
import com.velviria.feelsowarm.listen_component.interf.IGameAction
import com.velviria.feelsowarm.listen_component.interf.IGameSaoLeiAction
import com.velviria.feelsowarm.listen_component.presenter.LiveRoomParkProtocol
import com.velviria.feelsowarm.listen_component.presenter.RoomRtmProtocol

/**
 * Has no members of its own; it only groups View and Presenter.
 */
interface FriendsMainIProtocol{

    /**
     * Inside this contract the name View means this nested interface, so parameters that take an
     * Android widget spell out android.view.View in full. For showFunctionDialog, omitted flags
     * default to false, and overriding methods keep these defaults.
     */
    interface View : LiveRoomParkProtocol.View, BaseView , IGameAction, IGameSaoLeiAction {
        /**
         * 展示房间详情
         */
        fun showRoomDetail(data: FriendsDetailModel.DataBean);
        /**
         * 退出成功
         */
        fun finishLeave();

        /**
         * 跳转去乐透
         */
        fun gotoLottery()

        /**
         * 加载完成
         */
        fun loadSuccess()
        /**
         * 展示悬浮红点
         */
        fun showMessageRedIcon(vis:Int)

        /**
         * 刷新拍麦列表数据
         */
        fun refreshPaiMaiList(needCheckRole:Boolean)

        /**
         * 刷新麦上成员列表数据
         */
        fun refreshUpMic(list:List<MicItemModel>?)

        /**
         * 展示详情
         */
        fun showInfoDialog(userId:String?)

        /**
         * 显示人员操作功能列表
         * @param onlyLockAndUp 是否只显示锁麦和抱麦
         * @param hideUpMicView 是否隐藏抱上麦
         */
        fun showFunctionDialog(itemView: android.view.View?, data: MicItemModel, onlyLockAndUp:Boolean = false,hideUpMicView:Boolean = false)

        /**
         * 设置主持人界面
         */
        fun showHostUI(micItemModel: MicItemModel, lastPopularity: Int)

        /**
         * 更新上麦状态
         */
        fun upMaiState(state:Boolean)

        /**
         * 展示或者隐藏更多图标
         */
        fun showOrHideMoreIcon(vis: Int)

        /**
         * 展示广告
         */
        fun showAdView(beanList:List<AdvertisementBannerModel.LiveBean>)

        /**
         * 显示麦位主持人功能列表
         */
        fun onCompositeMicButtonClick()

        /**
         * 展示异常窗口
         */
        fun showErrorDialog(msg:String);

        /**
         * 展示打赏界面
         *
         */
        fun showRewardDialog(micModels:List<MicItemModel>);

        /**
         * 处理传入的消息
         */
        fun handleMessage(chatModel: ChatModel?)

        /**
         * Both the list and its entries are nullable, so implementations must handle a null list
         * and null items.
         */
        fun handleHistoryMessage(chatModels: List<ChatModel?>?)

        /**
         * 处理传过来的行为
         */
        fun handleAction(actionType:String?,map: Map<String, Any>?)

        /**
         * 设置打赏排行榜的头像
         */
        fun showRewardRank(url1: String, url2: String, url3: String)
    }

    /**
     * Default arguments declared here hold for every caller: isSelf true and targetWfId empty for
     * requestDownMic, and isHostOpAll false for patchMicState. Kotlin does not let overrides
     * restate them.
     */
    interface Presenter : LiveRoomParkProtocol.Presenter,RoomRtmProtocol.Presenter, BasePresenter {

        /**
         * 房间校验
         */
        fun checkRoom(roomId:String?):Boolean

        /**
         * 初始化直播间
         * @param isFromStartLive 是否由开始直播跳转过来
         */
        fun initLiveRoom(isFromStartLive: Boolean, id: String?)
        /**
         * 退出直播间逻辑
         */

        fun leaveLiveRoom()
        /**
         * 点击拍麦
         */
        fun requestUpMic(position: Int)

        /**
         * 请求取消等待拍麦
         */
        fun requestCancelWaitMic()

        /**
         * 点击抱下麦
         * @param userId 下麦人userId
         * @param userName 下麦人用户名字
         * @param targetWfId 操作的目标id
         */
        fun requestDownMic(userId:String, userName:String, isSelf:Boolean = true, targetWfId:String? = "")

        /**
         * 请求拍麦列表
         */
        fun requestUpMicList(needNotify:Boolean)

        /**
         * 设置麦位状态
         */
        fun patchMicState(userIds: List<String>, micStatus: String, doByCompere: Int, isHostOpAll:Boolean = false)

        /**
         * 锁定或解锁麦位
         */
        fun onLockOrOpenMic(position: Int, isLock: Boolean)

        /**
         * 房间点击人员列表
         */
        fun clickMicListItem(itemView: android.view.View?,data: MicItemModel)

        /**
         * 点击麦克风开关状态
         */
        fun clickMicState(micData:MicItemModel,isOpen:Boolean)

        /**
         * 检测上下麦按钮状态
         * @param open 是否打开状态,true表示打开状态，false表示关闭状态
         */
        fun refreshUpMicStatus(open: Boolean, msg: String?): Int

        /**
         * 拉黑
         */
        fun doUserBlock(userInfo: LiveUserInfo)

        /**
         * 刷新房管理员界面
         */
        fun refreshRoomManagerUI(isManager: String?)

        /**
         * 获取用户在麦位列表中的索引
         */
        fun getPosByWfId(wfId:String?): Int

        /**
         * 处理麦位列表
         */
        fun handleMicList(list:List<MicItemModel>?)

        /**
         * 主持人操作全麦
         */
        fun hostOpAllUserMicState()

        /**
         * 处理广告点击事件
         */
        fun requestAdvOnclick(id: Int)
    }

}
