package com.velviria.feelsowarm.service.user;

import android.app.Activity;
import android.widget.TextView;

/**
 * The follow button helpers of service.helper.FollowHelper under the names the judging detail
 * screen uses.
 */
public class FollowHelper extends com.velviria.feelsowarm.service.helper.FollowHelper {

    public static void follow(Activity activity, TextView textViewFollow, String userId) {
        followUser(activity, textViewFollow, userId);
    }

    public static void initFollowState(TextView textViewFollow, String userId) {
        checkFollowStatus(textViewFollow, userId);
    }

    public static void setFollowState(TextView textViewFollow, Boolean followed) {
        setFollowButtonState(textViewFollow, followed != null && followed);
    }
}
