/*
 * Draws the image clipped to the shape of an optional blend drawable, and reports the laid-out
 * width once to a listener. With a blend drawable set, onDraw paints that drawable into an
 * offscreen layer, then draws the image through a second layer whose SRC_IN paint keeps image
 * pixels only where the drawable has alpha. onLayout stores the measured width; setWidthListener
 * fires at once if a width is already stored, otherwise the next onLayout fires it, and the
 * listener is then dropped.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.annimon.stream.function.IntConsumer;

public class MsgThumbImageView extends AppCompatImageView {
    /**
     * Shared by every instance; SRC_IN keeps the source (the image) only where the destination
     * (the blend drawable) is non-transparent.
     */
    private static final Paint maskPaint = createMaskPaint();
    private Drawable blendDrawable;
    /**
     * MIN_VALUE means no layout has run yet, which is how setWidthListener tells whether it can
     * answer at once.
     */
    private int layoutWidth = Integer.MIN_VALUE;

    private IntConsumer widthListener;

    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static Paint createMaskPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return p;
    }


    /**
     * Reports non-opaque because the masked output can leave transparent pixels that the parent
     * must draw behind.
     */
    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blendDrawable != null) {
            final int width = getWidth();
            final int height = getHeight();

            // The outer layer receives the blend drawable, which becomes the destination for the
            // mask.
            canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            if (blendDrawable != null) {
                blendDrawable.setBounds(0, 0, width, height);
                blendDrawable.draw(canvas);
            }

            // On restore, this inner layer is composited onto the outer one with maskPaint. The
            // inner restore must come first so SRC_IN applies before the outer layer reaches the
            // canvas.
            canvas.saveLayer(0, 0, width, height, maskPaint, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.restore();

            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    public void setBlendDrawable(int blendDrawableRes) {
        // Resource id 0 clears the drawable, and onDraw then falls back to a plain image draw.
        blendDrawable = blendDrawableRes != 0 ? getResources().getDrawable(blendDrawableRes) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutWidth = getMeasuredWidth();
        if (widthListener != null) {
            widthListener.accept(layoutWidth);
            // Cleared so each listener receives exactly one width.
            widthListener = null;
        }
    }

    public void setWidthListener(IntConsumer l) {
        this.widthListener = l;
        if (layoutWidth != Integer.MIN_VALUE) {
            widthListener.accept(layoutWidth);
            widthListener = null;
        }
    }
}
