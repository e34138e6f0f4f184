/*
 * Declares the listening-room service. It opens live, replay and warm-word pages, returns fragment
 * classes as Class objects bounded by BaseFragment, and shows reward, guide and reminder dialogs.
 * It also holds room state such as the compere flag, the park id, the pre-prompt flag and the ids
 * of the playing room and chat room. Several members come as set/get pairs, so state is written
 * through one method and read back through its partner. checkStatus answers through a
 * BaseCallBack<Boolean> instead of a return value, and setRoomLifecycleInterceptor hands in an
 * IRoomLifecycleInterceptor.
 */
package com.velviria.feelsowarm.service.listen;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.velviria.feelsowarm.base.bean.FocusLiveModel;
import com.velviria.feelsowarm.base.bean.GuardUpGradeActionModel;
import com.velviria.feelsowarm.base.bean.RewardInfoModel;
import com.velviria.feelsowarm.base.bean.guide.FriendGuideModel;
import com.velviria.feelsowarm.base.bean.guide.LiveGuideModel;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.callback.IRoomLifecycleInterceptor;

import oms.mmc.app.fragment.BaseFragment;

import org.jetbrains.annotations.NotNull;

public interface ListenService {

    /**
     * roleType is a boolean, so this call can choose between exactly two roles, while roomType is
     * an open int.
     */
    void gotoLiveRoom(boolean roleType, int roomType, Activity mActivity);

    /**
     * 打开显示一起听房间的fragment页面
     */
    public void displayLiveOrReplayPage(int liveType, boolean roleType);

    /**
     * 获取直播间
     *
     * @return Class<? extends BaseFragment>
     */
    Class<? extends BaseFragment> getStartLiveFragmentClass();

    /**
     * The bound on the return type means any class handed back is a BaseFragment subclass.
     */
    Class<? extends BaseFragment> getLiveFragmentClass();

    /**
     * 获取回放直播
     *
     * @return Class<? extends BaseFragment>
     */
    Class<? extends BaseFragment> getRePlayFragmentClass();

    /**
     * 获取听首页
     *
     * @return Class<? extends BaseFragment>
     */
    Class<? extends BaseFragment> getListenFragmentClass();

    /**
     * 获取暖语fragment
     *
     * @return Class<? extends BaseFragment>
     */
    Class<? extends BaseFragment> getWarmFragmentClass();

    /**
     * 显示友聊房房礼物弹窗
     *
     * @param type         type
     * @param fromUserId   fromUserId
     * @param fromUserName fromUserName
     * @param fromUserIcon fromUserIcon
     * @param roomId       roomId
     * @param chatRoomId   chatRoomId
     */
    void showRewardDialog(int type, String fromUserId, String fromUserName, String fromUserIcon, String roomId, String chatRoomId);

    /**
     * 显示礼物的弹窗
     *
     * @param type               1，弹窗类型，赠给人，被赠给人等等
     * @param fromUserId         2：赠送人的userid，被赠送人的
     * @param fromUserName       3：赠送人的名字，被赠送人的
     * @param fromUserIcon       4：赠送人的头像url，被赠送人的
     * @param roomId             5：房间id
     * @param chatRoomId         6：聊天室号
     * @param giveRewardCallBack 7：giveRewardCallBack
     */
    void showRewardDialog(int type, String fromUserId, String fromUserName, String fromUserIcon, String roomId, String chatRoomId, BaseCallBack<RewardGiftListModel.GiftBean> giveRewardCallBack);

    /**
     * This overload takes a single RewardInfoModel instead of the separate type, user and room
     * arguments of the two overloads above.
     */
    void showRewardDialog(RewardInfoModel model);

    /**
     * 获取缩放状态
     *
     * @return boolean
     */
    boolean getFloatViewSate();

    /**
     * 获取主播正在播放的房间id
     *
     * @return int
     */
    int getCurrentPlayingRoomId();

    /**
     * 获取主播正在播放的聊天id
     *
     * @return String
     */
    String getCurrentPlayingChatRoomId();

    /**
     * 主播退出房间前判断是否需要发送离开房间的消息
     *
     * @param liveChatRoomId liveChatRoomId
     * @return boolean
     */
    boolean compereNotLeave(String liveChatRoomId);

    /**
     * Pairs with getIsCompere below, which reads back the flag written here.
     */
    void setIsCompere(boolean isCompere);

    boolean getIsCompere();

    /**
     * Pairs with getParkId, which returns the String stored here.
     */
    void setParkId(String parkParkId);

    String getParkId();

    /**
     * 是否是小窗播放器
     *
     * @return Boolean
     */
    boolean isMini();

    // 点播上麦前的提示
    void setNotNeedPre(boolean bo);

    /**
     * Reads back the flag written by setNotNeedPre.
     */
    boolean getNotNeedPre();

    /**
     * 注册小窗播放器
     *
     * @param activity activity
     */
    void registerMiniPlay(FragmentActivity activity);

    //---------------------开播和直播中需要调用的api--------------------
    void masterChangeBj(String contentId);

    /**
     * Requires a FragmentActivity rather than a plain Activity, so the caller must be a
     * support-fragment host.
     */
    void initLiveManager(FragmentActivity activity);

    /**
     * 提示忘关台
     */
    void showForgetNotify(Context activity, int timeOut, String time, boolean isForceFinish, String desc);

    void newLiveForMaster(int type);

    void updateGuard(GuardUpGradeActionModel updateGuardModel);

    /**
     * Pairs with saveGreenChatString; both take a Context, so a caller needs one both to read and
     * to write.
     */
    String getGreenChatString(Context activity);

    void saveGreenChatString(Context activity, String warmWord);

    void savePublicLoveTimeInterval(int loveTimeInterval);

    void savePublicSpiritedTypefaceTime(int spiritedTypefaceTime);

    void showFriendGuideDialog(FragmentManager fragmentManager, FriendGuideModel model);

    void showLiveGuideDialog(FragmentManager supportFragmentManager, LiveGuideModel liveGuideModel);

    /**
     * Returns only a boolean, so callers learn whether a sensitive word is present but not which
     * word or where it is.
     */
    boolean isContainsSensitiveWord(String content);

    void guardUnSeal();

    /**
     * The outcome arrives through the non-null callback rather than as a return value, so the
     * caller's follow-up logic belongs inside that callback.
     */
    void checkStatus(Context activity, UserInfo userInfo, @NotNull BaseCallBack<Boolean> callback);

    void removeLiverRoomGuardTipView();

    void hideForgetNotify();

    /**
     * MineService declares the same getMainPagerName(Context) signature, so one class that
     * implements both interfaces can satisfy both with a single method.
     */
    String getMainPagerName(Context activity);

    /**
     * The interceptor's own compereNotLeave takes two ids and returns void, unlike the
     * single-argument boolean compereNotLeave declared above.
     */
    void setRoomLifecycleInterceptor(IRoomLifecycleInterceptor roomLifecycleInterceptor);

    /**
     * Returns void, so whatever it sets up from the FocusLiveModel and Activity is not handed back
     * to the caller.
     */
    void getLivePayingPresenter(FocusLiveModel mFocusLiveModel, Activity activity);

}
