/*
 * Animates heart icons that float up from the bottom centre. Each `addHeart` call adds an
 * ImageView with one of five random drawables. It moves the view along a random cubic Bézier path
 * for 5 seconds and fades it out over the second half. The view is removed when its animation
 * ends. Path points depend on the size captured in onMeasure, so hearts can only be added after
 * the layout has been measured.
 */
package com.velviria.feelsowarm.listen.love;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velviria.feelsowarm.listen.R;

import java.util.Random;

public class LoveLayout extends FrameLayout {

    /**
     * Five heart drawables, one picked at random for each heart.
     */
    private Drawable[] hearts = new Drawable[5];
    private Interpolator[] interpolators = new Interpolator[2];
    private Interpolator interpolator = new LinearInterpolator();
    private LayoutParams layoutParams;
    private Random random;
    /**
     * Set on each measure; while they are zero, random.nextInt(0) in the point builders throws
     * IllegalArgumentException.
     */
    private int viewWidth;
    private int viewHeight;

    public LoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    private void initResources() {
        hearts[0] = getResources().getDrawable(R.drawable.listen_love_1);
        hearts[1] = getResources().getDrawable(R.drawable.listen_love_2);
        hearts[2] = getResources().getDrawable(R.drawable.listen_love_3);
        hearts[3] = getResources().getDrawable(R.drawable.listen_love_4);
        hearts[4] = getResources().getDrawable(R.drawable.listen_love_5);
        interpolators[0] = new DecelerateInterpolator();
        interpolators[1] = new LinearInterpolator();

        // Both sides use the intrinsic width, so every heart is a square at 80% of the first
        // drawable's width.
        int w = hearts[0].getIntrinsicWidth();
        int h = hearts[0].getIntrinsicWidth();

        layoutParams = new LayoutParams((int) (w * 0.8), (int) (h * 0.8));
        // Bottom-centre gravity only sets the position before the first animation frame; setX/setY
        // take over after that.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        random = new Random();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    /**
     * A new view and animator are made for each call; the end listener removes the heart, so
     * finished hearts don't pile up. Adding the listener after start() still works because the end
     * comes 5 s later.
     */
    public void addHeart(){
        final ImageView heart = new ImageView(getContext());
        heart.setLayoutParams(layoutParams);
        heart.setImageDrawable(hearts[random.nextInt(5)]);
        addView(heart);

        AnimatorSet animSet = createHeartAnimatorSet(heart);
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(heart);
            }
        });
    }

    private AnimatorSet createHeartAnimatorSet(final ImageView layout) {
        ValueAnimator animator = createPathAnimator(layout);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animator);// 按顺序播放动画
        set.setTarget(layout);

        return set;
    }

    private ValueAnimator createPathAnimator(final ImageView img) {
        PointF[] pointFs;
        // Picks curve A or curve B with equal chance.
        if (random.nextInt(2) % 2 == 0) {
            pointFs = getPointFsA();
        }else {
            pointFs = getPointFsB();
        }

        // The evaluator holds the two middle points as controls; the animated value runs from
        // pointFs[0] (bottom) to pointFs[3] (top).
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(pointFs[1], pointFs[2]),
                pointFs[0], pointFs[3]);

        animator.addUpdateListener(animation -> {
            updateHeartPosition(img, animation);
        });
        animator.setTarget(img);
        animator.setDuration(5000);
        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * The heart stays fully opaque until halfway, then alpha = (1 - f) * 2, e.g. f = 0.75 gives
     * 0.5 and f = 1 gives 0.
     */
    private static void updateHeartPosition(ImageView img, ValueAnimator animation) {
        PointF point = (PointF) animation.getAnimatedValue();
        img.setX(point.x);
        img.setY(point.y);
        if (animation.getAnimatedFraction() > 0.5) {
            img.setAlpha((1 - (float)(animation.getAnimatedFraction())) *2);
        }
    }

    /**
     * Curve A swings right, then left, ending near the top just left of centre. It needs a width
     * of at least 4 and a height of at least 6 so that every nextInt bound is positive.
     */
    private PointF[] getPointFsA() {
        PointF[] pointFs = new PointF[4];

        pointFs[0] = new PointF();
        // Left edge that centres the heart horizontally, e.g. width 1080 and heart 80 give 500;
        // integer division happens before the float store.
        pointFs[0].x = (viewWidth - layoutParams.width) / 2;
        pointFs[0].y = viewHeight - layoutParams.height;

        pointFs[1] = new PointF();
        pointFs[1].x = viewWidth / 2 + random.nextInt(viewWidth / 2);
        pointFs[1].y = random.nextInt(viewHeight / 6);

        pointFs[2] = new PointF();
        pointFs[2].x = random.nextInt(viewWidth / 4);
        // Multiplying after nextInt gives multiples of 3 below half the height.
        pointFs[2].y = random.nextInt(viewHeight / 6) * 3;

        pointFs[3] = new PointF();
        pointFs[3].x = (viewWidth - layoutParams.width) / 2 - 100 +
                random.nextInt(100);
        pointFs[3].y = random.nextInt(viewHeight / 6);
        return pointFs;
    }

    /**
     * Curve B swings left through the middle third, then right near the top, and ends at y = 0; it
     * needs a width of at least 2 and a height of at least 3.
     */
    private PointF[] getPointFsB() {
        PointF[] pointFs = new PointF[4];

        pointFs[0] = new PointF();
        pointFs[0].x = (viewWidth - layoutParams.width) / 2;
        pointFs[0].y = viewHeight - layoutParams.height;

        pointFs[1] = new PointF();
        pointFs[1].x = random.nextInt(viewWidth / 2);
        pointFs[1].y = viewHeight / 3 + random.nextInt(viewHeight / 3);

        pointFs[2] = new PointF();
        pointFs[2].x = viewWidth / 2 + random.nextInt(viewWidth / 2);
                pointFs[2].y = random.nextInt(viewHeight / 3);

        pointFs[3] = new PointF();
        // Half a heart width left of the centred start, e.g. 500 - 40 = 460 for width 1080 and
        // heart 80.
        pointFs[3].x = (viewWidth - layoutParams.width) / 2 -
                layoutParams.width / 2;
        pointFs[3].y = 0;
        return pointFs;
    }

}
