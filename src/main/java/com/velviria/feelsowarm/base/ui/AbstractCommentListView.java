package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base for comment list views. Subclasses supply refreshView to redraw from current data and
 * loadData to fetch it; the base adds no behaviour of its own.
 */
public abstract class AbstractCommentListView extends LinearLayout {
    public AbstractCommentListView(Context context) {
        super(context);
    }

    public AbstractCommentListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractCommentListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * the view has been update
     */
    public abstract void refreshView();

    /**
     * load data
     */
    public abstract void loadData();

    /**
     * open the comment input
     */
    public abstract void showCommentInput();

    /**
     * stop work and drop listeners when the host page goes away
     */
    public abstract void release();

}
