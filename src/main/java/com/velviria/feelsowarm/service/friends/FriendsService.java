package com.velviria.feelsowarm.service.friends;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public interface FriendsService {
    void gotoTestActivity(Activity activity);

    /**
     * 打开友聊房
     *
     * @param mainPageIndex Main Page Index
     */
    void openFriendsRoomActivity(int mainPageIndex);

    /**
     * 打开新的房间
     */
    void openNewRoom();

    /**
     * 如果当前友聊房存着则关闭
     */
    void closeIfFriendRoomExist();

    /**
     * Takes the page index as a String, while openFriendsRoomActivity and setPublicChatKey take it
     * as an int.
     */
    boolean isUserFriendMini(String pageIndex);

    /**
     * 设置公聊索引
     *
     * @param mainPageIndex Main Page Index
     */
    void setPublicChatKey(int mainPageIndex);

    /**
     * 显示大砸蛋弹窗
     *
     * @param fragmentManager FragmentManager
     */
    void showSmashingGoldenEggsDialog(FragmentManager fragmentManager);

    /**
     * 当前是否缩略播放友聊房广播
     */
    boolean isUserFriendInCompere();

    void showDispatchDialog(FragmentActivity activity);

    /**
     * The returned class is unbounded, so callers must cast or check it before using it as a
     * fragment.
     */
    Class<?> getLiveFragment();

    void clearFlag();
}
