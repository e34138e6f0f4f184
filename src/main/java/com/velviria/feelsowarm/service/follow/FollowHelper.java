package com.velviria.feelsowarm.service.follow;

import android.widget.TextView;

/**
 * The follow button helpers of service.helper.FollowHelper under the names the judging screens
 * use.
 */
public class FollowHelper extends com.velviria.feelsowarm.service.helper.FollowHelper {

    public static void bindFollowState(TextView textViewFollow, String userId) {
        checkFollowStatus(textViewFollow, userId);
    }

    public static void setFollowState(TextView textViewFollow, Boolean followed) {
        setFollowButtonState(textViewFollow, followed != null && followed);
    }
}
