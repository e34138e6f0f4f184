/*
 * Plain ScrollView subclass with the three standard constructors and no added behavior, so layouts
 * can refer to it under its own class name.
 */
package com.velviria.feelsowarm.discover.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DiscoverScrollView extends ScrollView {

    public DiscoverScrollView(Context context) {
        super(context);
    }

    public DiscoverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
