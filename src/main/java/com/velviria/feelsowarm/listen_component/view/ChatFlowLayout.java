/*
 * A FlowLayout whose children carry ConstraintLayout layout params, whether those are built from
 * XML attributes, created as defaults or converted from another params object.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.velviria.core.action.view.FlowLayout;

public class ChatFlowLayout extends FlowLayout {

    public ChatFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatFlowLayout(Context context) {
        super(context);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Child attributes from XML are parsed as ConstraintLayout params, so constraint
        // attributes on children are read rather than dropped.
        return new ConstraintLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get wrap content in both directions.
        return new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ConstraintLayout.LayoutParams(p);
    }
}
