/*
 * MediaController whose show(int) does nothing, so the control bar is never displayed; the rest of
 * the controller behavior is inherited unchanged.
 */
package com.velviria.feelsowarm.discover.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

/**
 * desc   : 不显示控制栏的媒体控制器
 */
public class DesMediaController extends MediaController {

    public DesMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DesMediaController(Context context) {
        super(context);
    }

    @Override
    public void show(int timeout) {

    }
}
