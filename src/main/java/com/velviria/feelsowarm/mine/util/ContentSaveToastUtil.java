/*
 * Picks one of four release messages from whether the content was a draft and whether publishing
 * succeeded, then shows it as a toast. For example, a draft that failed to publish gets the draft
 * failure string.
 */
package com.velviria.feelsowarm.mine.util;

import android.content.Context;

import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;

public class ContentSaveToastUtil {

    public static void showToast(Context context, boolean isDraft, boolean isPublished) {
        String data;
        if (isDraft) {
            data = isPublished ? context.getString(R.string.mine_successful_draft_content_release)
                    : context.getString(R.string.mine_fail_draft_content_release);
        } else {
            data = isPublished ? context.getString(R.string.mine_successful_content_release)
                    : context.getString(R.string.mine_fail_content_release);
        }
        ToastUtils.getInstance().show(context, data);
    }
}
