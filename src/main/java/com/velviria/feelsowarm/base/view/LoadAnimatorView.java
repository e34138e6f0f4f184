/*
 * Shows a loading image with a second image revealed over it from the bottom up, in a repeating
 * sweep. The first image is set in the constructor. onSizeChanged scales the overlay to the view
 * and resets an empty clip rect at the bottom edge. startLoading animates the clip rect's top from
 * the full height to 0, and onDraw copies only that region of the overlay. stopLoading cancels the
 * animation, resets the rect and hides the view.
 */
package com.velviria.feelsowarm.base.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.velviria.plat.base.R;

public class LoadAnimatorView extends AppCompatImageView {
    private ValueAnimator animator;
    private int height;
    private float aspectRatio = 0.8847059f;
    private Rect clipRect = new Rect();
    private Bitmap bitmap;

    public LoadAnimatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImage(context, attrs);
    }

    public LoadAnimatorView(Context context) {
        this(context, null);
    }

    public LoadAnimatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initImage(Context context, AttributeSet attrs) {
        setImageResource(R.mipmap.img_loading_1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height follows width through aspectRatio, e.g. a width of 100px gives 100 / 0.8847059 ≈
        // 113px.
        int height = (int) (width / aspectRatio);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.img_loading_0);
        // With top equal to bottom at h, the rect is empty, so none of the overlay shows until the
        // animation moves top upward.
        clipRect.set(0, h, w, h);
        if (drawable instanceof BitmapDrawable) {
            // The overlay bitmap is scaled to exactly w by h, so onDraw can use the same rect as
            // both source and destination.
            bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), w, h, true);
        }
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, clipRect, clipRect, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoading();
        // The scaled bitmap belongs to this view alone, so it is recycled on detach and the field
        // cleared so onDraw skips it.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void startLoading() {
        // Stopping first cancels any running animator and hides the view. The new animator's start
        // listener makes it visible again.
        stopLoading();
        // height is read when loading starts. If this runs before the first size change, it is
        // still 0 and the sweep goes from 0 to 0.
        animator = ValueAnimator.ofInt(height, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(View.VISIBLE);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                clipRect.top = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopLoading() {
        if (null != animator && animator.isRunning()) {
            animator.cancel();
        }
        clipRect.top = height;
        setVisibility(View.GONE);
    }

}
