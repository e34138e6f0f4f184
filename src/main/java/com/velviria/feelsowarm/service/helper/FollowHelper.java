/*
 * Drives a follow-button TextView from the server's follow state for another user.
 * checkFollowStatus reads the state and followUser sends a follow request, and each updates the
 * button in its HttpApi callback through setFollowButtonState. queryFollowStatus sends the same
 * follow request but reports the outcome to a Consumer instead of a view. checkFollowStatus
 * silently skips logged-out users, while followUser prompts for login through LoginChecker.
 */
package com.velviria.feelsowarm.service.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.annimon.stream.function.Consumer;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ColorUtils;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.plat.base.R;

import java.util.Objects;

public class FollowHelper {
    /**
     * Request tag shared by every HttpApi call in this class.
     */
    public static final String FOLLOW_TAG = "d";

    /**
     * 检验当前关注状态
     */
    public static void checkFollowStatus(TextView textViewFollow, String clickedUserId) {
        UserService service = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // Logged-out users and the user's own profile get no request, and the button is left as it
        // was.
        if (!service.isLogin(textViewFollow.getContext())) {
            return;
        }

        // deepEquals treats two null ids as equal.
        if (Objects.deepEquals(clickedUserId, service.getUserInfo(textViewFollow.getContext()).getId())) {
            return;
        }

        HttpApi.getFollowState(textViewFollow.getContext(), FollowHelper.FOLLOW_TAG, clickedUserId, result -> onFollowStatusReceived(textViewFollow, result));
    }

    private static void onFollowStatusReceived(TextView textViewFollow, StateResult result) {
        if (result == null) {
            return;
        }
        // A null result is ignored; otherwise an active state shows the followed look and anything
        // else shows the follow look.
        setFollowButtonState(textViewFollow, result.isStateActive());
    }

    /**
     * 关注，或者取消关注用户
     */
    public static void followUser(Activity activity, TextView textViewFollow, String clickedUserId) {
        if (TextUtils.isEmpty(clickedUserId)) {
            return;
        }
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }
        HttpApi.followUser(textViewFollow.getContext(), FOLLOW_TAG, clickedUserId, result -> onFollowResult(textViewFollow, result));
    }

    private static void onFollowResult(TextView textViewFollow, StateResult result) {
        // Only an explicit active or not-active state changes the button; any other state leaves
        // it unchanged.
        if (result.isStateActive()) {
            setFollowButtonState(textViewFollow, true);
        }
        if (result.isNotActive()) {
            setFollowButtonState(textViewFollow, false);
        }
    }

    /**
     * 获取关注结果
     */
    public static void queryFollowStatus(Context context, String userId, Consumer<Boolean> consumer) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Sends the same follow request as followUser. The consumer gets true or false only for
        // those two states, and it is never called for other states or when userId is empty.
        HttpApi.followUser(context, FOLLOW_TAG, userId, result -> notifyFollowResult(consumer, result));
    }

    private static void notifyFollowResult(Consumer consumer, StateResult result) {
        if (result.isStateActive()) {
            consumer.accept(true);
        }
        if (result.isNotActive()) {
            consumer.accept(false);
        }
    }

    /**
     * Always makes the view visible, so a button hidden in its layout appears with the first
     * result.
     */
    public static void setFollowButtonState(TextView textViewFollow, boolean isFollow) {
        textViewFollow.setVisibility(View.VISIBLE);
        if (isFollow) {
            textViewFollow.setBackgroundResource(R.drawable.oms_mmc_transparent);
            textViewFollow.setText(R.string.base_has_follow);
            textViewFollow.setTextColor(ColorUtils.getColor(R.color.base_text_color_gray));
        } else {
            textViewFollow.setBackgroundResource(R.drawable.base_btn_background);
            textViewFollow.setText(R.string.base_follow);
            textViewFollow.setTextColor(Color.WHITE);
        }
    }
}
