/*
 * Inflates a button layout that reacts to its first touch. On that touch it hides the tv_1 child
 * and plays a 500 ms NextButtonAnimation on itself. The clicked flag makes every later touch a
 * no-op. The touch listener always returns false, so the event still reaches the view's normal
 * handling.
 */
package com.velviria.feelsowarm.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.velviria.plat.base.R;

import oms.mmc.util.DensityUtils;

public class NextButton extends ConstraintLayout {

    /**
     * Pixel sizes converted from dp in each constructor.
     */
    int buttonSize;
    int marginStart;
    int marginEnd;

    boolean clicked;

    public NextButton(Context context) {
        super(context);

        buttonSize = DensityUtils.dip2px(getContext(), 80.0F);
        marginStart = DensityUtils.dip2px(getContext(), 5.0F);
        marginEnd = DensityUtils.dip2px(getContext(), 5.0F);

        clicked = false;
        initView();
    }

    public NextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        buttonSize = DensityUtils.dip2px(getContext(), 80.0F);
        marginStart = DensityUtils.dip2px(getContext(), 5.0F);
        marginEnd = DensityUtils.dip2px(getContext(), 5.0F);

        clicked = false;
        initView();
    }

    public NextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        buttonSize = DensityUtils.dip2px(getContext(), 80.0F);
        marginStart = DensityUtils.dip2px(getContext(), 5.0F);
        marginEnd = DensityUtils.dip2px(getContext(), 5.0F);

        clicked = false;
        initView();
    }

    /**
     * The listener fires on any MotionEvent, so the first ACTION_DOWN triggers it rather than a
     * full tap.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.base_layout_next_button, this, true);
        setOnTouchListener((view, event) -> onTouch(view, event));
    }


    private boolean onTouch(View view, MotionEvent event) {

        if (isClicked()) {
            return false;
        }

        onClicked();

        // Returning false leaves the event unconsumed, so click handling set elsewhere still runs.
        return false;
    }

    public void onClicked() {

        // Never reset, so each instance animates at most once; a direct call to onClicked also
        // counts.
        clicked = true;

        // The label is hidden before the animation starts.
        findViewById(R.id.tv_1).setVisibility(INVISIBLE);
        NextButtonAnimation animation = new NextButtonAnimation(this);
        animation.setDuration(500L);
        startAnimation(animation);
    }

    public boolean isClicked() {
        return clicked;
    }
}
