/*
 * A FrameLayout subclass that adds no behaviour of its own. Its three constructors pass context,
 * attributes and default style straight to FrameLayout, so it lays out children exactly as a
 * FrameLayout does.
 */
package com.velviria.feelsowarm.accompany.wigdet.rank;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RankContainer extends FrameLayout {

    public RankContainer(@NonNull Context context) {
        super(context);
    }

    public RankContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RankContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
