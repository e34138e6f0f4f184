/*
 * ConstraintLayout whose height is forced to equal its own measured width.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

/**
 * 高度与宽度一致的正方形布局，在已有的xml文件中在需要的布局外面包装一层这种View即可，比如
 * <pre>
 * <code>
 * <com.velviria.feelsowarm.base.ui.SquareView 包裹对应的view
 *  ...
 * </com.velviria.feelsowarm.base.ui.SquareView>
 *
 * <code/>
 * </pre>
 */
public class SquareView extends ConstraintLayout {

    public SquareView(Context context) {
        super(context);
    }

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),getDefaultSize(0, heightMeasureSpec));
        int childWidthSize  = getMeasuredWidth();
        //高度和宽度一样
        heightMeasureSpec  = widthMeasureSpec  = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // The first measurement only learns the width; both specs then become EXACTLY that width,
        // e.g. a 300 px width gives a 300 × 300 layout whatever height was offered, and an
        // UNSPECIFIED width spec yields a 0 × 0 square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
