/*
 * Draws seven rounded vertical bars, centred horizontally, whose lengths and opacities change in a
 * looping 1200 ms cycle. Colour and bar width come from XML attributes, the gap is twice the
 * width, and the bar list mirrors itself around the middle bar. The size callback records the
 * height, centres the bars and starts the animator. Each frame recomputes every bar from the view
 * height and the progress, then invalidates so onDraw paints them. Hiding the window pauses the
 * animation and showing it again starts it.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.velviria.feelsowarm.listen_component.R;

import java.util.LinkedList;

public class AudioAnimatorView extends View implements ValueAnimator.AnimatorUpdateListener {

    private int lineColor = Color.WHITE;
    private int lineWidth;
    private int lineSpacing = 18;

    private Paint paint;
    private LinkedList<AudioLine> lines;

    private int startX;
    private int viewHeight;
    private ValueAnimator animator;

    public AudioAnimatorView(Context context) {
        this(context, null);
    }

    public AudioAnimatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioAnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioAnimatorView);
        lineColor = typedArray.getColor(R.styleable.AudioAnimatorView_audio_line_color, lineColor);
        lineWidth = (int) typedArray.getDimension(R.styleable.AudioAnimatorView_audio_line_width,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        // The gap follows the width, so the initial 18 is always replaced; a 3 dp width at density
        // 3 gives 9 px bars with 18 px gaps.
        lineSpacing = lineWidth * 2;
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        lines = new LinkedList<>();
        // Each entry is a starting length fraction, a starting opacity fraction, and how much each
        // one changes at full progress; onDraw reads the list from left to right.
        lines.add(new AudioLine(0.461f, 0.4f, 0.309f, 0.6f));
        lines.add(new AudioLine(0.310f, 0.6f, 0.310f, 0.2f));
        lines.add(new AudioLine(0.620f, 0.8f, -0.160f, -0.2f));
        lines.add(new AudioLine(0.950f, 0.95f, -0.350f, -0.6f));
        lines.add(new AudioLine(0.620f, 0.8f, -0.160f, -0.2f));
        lines.add(new AudioLine(0.310f, 0.6f, 0.310f, 0.2f));
        lines.add(new AudioLine(0.461f, 0.4f, 0.309f, 0.6f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the bar geometry and the width spec is ignored; with 9 px bars and
        // 18 px gaps this is 63 + 126 = 189 px, while the height keeps its measured value.
        int widthSize = lineWidth * 7 + lineSpacing * 7;
        setMeasuredDimension(widthSize, getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        // The drawn bars span seven widths and six gaps, 171 px in the example, so startX is (189
        // - 171) / 2 = 9.
        int boardWidth = lineWidth * 7 + lineSpacing * 6;
        startX = (w - boardWidth) / 2;

        // The animator is created only once but is started again on every size change.
        setupAnimator();
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int xPos = startX;
        for (AudioLine line : lines) {
            // The stored alpha is in the 0 to 255 range that Paint expects.
            paint.setAlpha((int) line.alpha);
            canvas.drawLine(xPos, line.top, xPos, line.bottom, paint);
            xPos += lineWidth + lineSpacing;
        }
    }

    private void setupAnimator() {
        if (animator != null) return;
        // Progress runs 0 to 1 and back to 0 within each 1200 ms pass, so the repeat has no jump.
        animator = ValueAnimator.ofFloat(0, 1, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1200);
        animator.addUpdateListener(this);
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // start() begins the cycle from its beginning rather than resuming from the pause; before
        // the first size change the animator is null and nothing happens.
        if (visibility == View.VISIBLE) {
            if (animator != null) {
                animator.start();
            }
        } else {
            if (animator != null && animator.isRunning()) {
                animator.pause();
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float data = (float) animation.getAnimatedValue();
        for (AudioLine line : lines) {
            line.update(viewHeight, data);
        }
        invalidate();
    }

    private static class AudioLine {
        private float startScale;
        private float startAlpha;
        private float lengthSlope;
        private float alphaSlope;

        private float length;

        private float top;
        private float bottom;
        private float alpha;

        public AudioLine(float startScale, float startAlpha, float lengthSlope, float alphaSlope) {
            this.startScale = startScale;
            this.startAlpha = startAlpha;
            this.lengthSlope = lengthSlope;
            this.alphaSlope = alphaSlope;
        }

        public void update(int height, float progress) {
            // For the first bar at a height of 100, progress 0 gives length 46.1 and alpha 102,
            // and progress 1 gives length 77, from y 11.5 to 88.5, and alpha 255.
            length = (startScale + lengthSlope * progress) * height;
            top = (height - length) / 2f;
            bottom = (height + length) / 2f;
            alpha = (startAlpha + alphaSlope * progress) * 255;
        }
    }
}
