/*
 * Records when a share image was last shared and treats it as expired once more than seven days
 * have passed, using SpUtils' default preferences.
 */
package com.velviria.feelsowarm.base.util;

/**
 * description: 分享图透出
 */
public class SharePhotoUtils {

    /**
     * 记录分享到时间戳
     */
    public static void saveSharePhotoTime() {
        SpUtils.putLong("share_photo_time", System.currentTimeMillis());
    }

    /**
     * 分享图是否失效，本地记录的最后一次分享时间超过7天认为失效
     */
    public static boolean isSharePhotoExpired() {
        long shareTimestamp = SpUtils.getLongOrDefault("share_photo_time", -1L);
        // -1 means no share time was ever stored, which counts as expired; exactly seven days is
        // not yet expired, since the test below is strict.
        if (shareTimestamp == -1L) {
            return true;
        }
        //记录的最后一次分享时间戳距离当前是否大于7天
        return (System.currentTimeMillis() - shareTimestamp) > 604800000L;
    }
}
