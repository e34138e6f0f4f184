package com.velviria.feelsowarm.base.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Shows a content item's tags in its tag views: one tag a view, the spare views hidden.
 */
public class TagUtil {

    public static void setTags(List<? extends TextView> tagViews, List<String> tags) {
        if (tagViews == null) {
            return;
        }
        int shown = 0;
        for (int i = 0; i < tagViews.size(); i++) {
            TextView view = tagViews.get(i);
            String tag = tags != null && i < tags.size() ? tags.get(i) : null;
            if (TextUtils.isEmpty(tag)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(tag);
                view.setVisibility(View.VISIBLE);
                shown++;
            }
        }
    }
}
