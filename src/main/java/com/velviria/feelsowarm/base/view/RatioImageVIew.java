/*
 * Image view that derives one measured side from the other using the ratio attribute. A ratio of
 * -1, the default or the value without attrs, keeps normal measuring. Only a side measured as 0 is
 * replaced; when both sides are non-zero, measuring is unchanged.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.velviria.plat.base.R;

public class RatioImageVIew extends AppCompatImageView {

    private float ratio = -1f;

    public RatioImageVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attrs the ratio stays -1, which disables the adjustment.
        if (attrs == null) {
            return;
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageVIew);
        ratio = ta.getFloat(R.styleable.RatioImageVIew_ratio_ratio, -1f);
        ta.recycle();
    }

    public RatioImageVIew(Context context) {
        this(context, null);
    }

    public RatioImageVIew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (ratio == -1f) {
            return;
        }

        int parentWith = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();

        if (parentWith == 0) {
            // Width 0 gives width = height * ratio, e.g. height 200 and ratio 1.5 give width 300.
            setMeasuredDimension((int)(parentHeight * ratio), parentHeight);
        } else if (parentHeight == 0) {
            // Height 0 gives height = width * ratio, so here the ratio means height over width.
            // For example, width 200 and ratio 1.5 give height 300.
            setMeasuredDimension(parentWith, (int)(parentWith * ratio));
        }
    }
}
