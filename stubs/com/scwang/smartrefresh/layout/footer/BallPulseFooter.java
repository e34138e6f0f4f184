// Replacement for the unserved library SmartRefreshLayout 1.1.0: the footer of three balls that pulse in turn
// while loading.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class BallPulseFooter extends InternalAbstract implements RefreshFooter {

    private static final long PERIOD = 750;

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mNormalColor = 0xffeeeeee;
    protected int mAnimatingColor = 0xffe75946;
    protected boolean mAnimating;
    protected long mStartTime;
    protected boolean mNoMoreData;

    public BallPulseFooter(Context context) {
        this(context, null);
    }

    public BallPulseFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setWillNotDraw(false);
        setMinimumHeight(DensityUtil.dp2px(60));
        mSpinnerStyle = SpinnerStyle.Translate;
        mPaint.setColor(mNormalColor);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float radius = DensityUtil.dp2px(4);
        float space = DensityUtil.dp2px(4);
        float x = getWidth() / 2f - (radius * 2 + space);
        float y = getHeight() / 2f;
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            float scale = 1f;
            if (mAnimating) {
                // each ball lags the previous by a third of the period
                float phase = ((now - mStartTime + i * PERIOD / 3) % PERIOD) / (float) PERIOD;
                scale = 0.3f + 0.7f * Math.abs(1f - 2f * phase);
            }
            canvas.drawCircle(x + i * (radius * 2 + space), y, radius * scale, mPaint);
        }
        super.dispatchDraw(canvas);
        if (mAnimating) {
            invalidate();
        }
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 1) {
            mNormalColor = colors[1];
            mAnimatingColor = colors[0];
        } else if (colors.length > 0) {
            mAnimatingColor = colors[0];
        }
        mPaint.setColor(mAnimating ? mAnimatingColor : mNormalColor);
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        if (mNoMoreData) {
            return;
        }
        mAnimating = true;
        mStartTime = System.currentTimeMillis();
        mPaint.setColor(mAnimatingColor);
        invalidate();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        mAnimating = false;
        mPaint.setColor(mNormalColor);
        invalidate();
        return 0;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return false;
    }
}
