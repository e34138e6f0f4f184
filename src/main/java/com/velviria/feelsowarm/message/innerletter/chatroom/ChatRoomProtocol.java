/*
 * Contract between the chat room screen and its presenter. The view takes one callback to show or
 * hide the follow button. The presenter handles following, per-recipient picture timing, the
 * remind tip, reward-letter checks and cleanup.
 */
package com.velviria.feelsowarm.message.innerletter.chatroom;

import android.content.Context;

import java.util.List;

/**
 * 聊天室协议类
 */
public interface ChatRoomProtocol {

    interface View {
        // 显示关注按钮
        void showFocusView(boolean needShow);
    }

    /**
     * Several checks are keyed by the recipient id, toId, so their saved state is kept per
     * conversation.
     */
    interface Presenter {
        // 请求关注用户
        void reqFocusLetterUser(Context context);

        // 检查是否需要显示图片
        boolean checkShouldShowPic(final String toId);

        // 保存图片显示的时间
        void saveShowPicTime(final String toId);

        // 检查是否需要显示提醒提示
        boolean shouldShowRemindTip();

        // 检查关注用户的状态
        void checkFocusStatus(Context context, String toId);

        // 检查是否为有效的奖励私信
        boolean checkIsValidRewardLetter(final Context context,
                                         final String toId,
                                         final List<ChatMessageModel> messageModelList);

        // 是否已经申请过私信奖励
        boolean checkHasReqLetterReward(final String toId);

        // 一些回收逻辑
        void destroy();
    }

}
