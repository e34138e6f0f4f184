/*
 * Builds a badge that shows a count on a red background and exposes the LivingView from its
 * inflated layout. initView sets the background and padding, inflates the children into this view,
 * and caches the LivingView for getAnimationView. setNumber ignores negative counts.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velviria.plat.base.R;

public class NumberPeopleView extends ConstraintLayout {
    public NumberPeopleView(Context context) {
        super(context);

        initView();
    }

    public NumberPeopleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public NumberPeopleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.base_num_bg_red);
        // Padding: left 0, top and bottom 1dp, right 2dp.
        setPadding(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(0.0F), com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(1.0F),
                com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(2.0F), com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(1.0F));
        LayoutInflater.from(getContext()).inflate(R.layout.base_number_of_people_layout, this, true);
        // Cached once; callers drive its animation through getAnimationView.
        animationView = findViewById(R.id.base_item_live_playing_img);
    }

    public void setNumber(int number){
        // A negative count leaves the previous text shown.
        if (number < 0) {
            return ;
        }

        ((TextView)findViewById(R.id.base_item_live_playing_text)).setText(String.format("%1$s", number));
    }

    private LivingView animationView;
    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public LivingView getAnimationView() {
        return animationView;
    }
}
