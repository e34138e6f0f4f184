/*
 * ImageButton variant of TouchButton's pressed overlay, built from the image drawable when one is
 * set and from the background otherwise. updateOverlay rebuilds it whenever the image or
 * background is replaced through the three overridden setters. TouchButton.toMutableBitmap
 * supplies the bitmap that it darkens. Drawing and state handling match TouchButton: the overlay
 * covers the whole view and is visible only while pressed and enabled.
 */
package oms.mmc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class TouchImageButton extends ImageButton {
    private Drawable overlayDrawable;

    private int touchColor = defaultTouchColor;
    private static int defaultTouchColor = 0x60000000;

    private Rect bounds = new Rect();

    public TouchImageButton(Context context) {
        super(context);
        init(context);
    }

    public TouchImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        updateOverlay();
    }

    private void updateOverlay() {
        // The image takes precedence, so a background change still rebuilds the overlay from the
        // image when one is present.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            drawable = getBackground();
        }

        if (drawable != null) {
            overlayDrawable = createTouchDrawable(getContext(), drawable);
            overlayDrawable.setCallback(this);
        } else {
            overlayDrawable = null;
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Rebuilds after the new image is in place, since updateOverlay reads getDrawable.
        updateOverlay();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateOverlay();
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        updateOverlay();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (overlayDrawable != null) {
            if (overlayDrawable.isStateful()) {
                overlayDrawable.setState(getDrawableState());
            }
            // Redraws so the overlay appears on press and disappears on release.
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayDrawable != null) {
            overlayDrawable.setBounds(bounds);
            overlayDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    public void setTouchColor(int color) {
        // Takes effect at the next rebuild, when the image or background is set again.
        touchColor = color;
    }

    protected StateListDrawable createTouchDrawable(Context context, Drawable drawable) {
        StateListDrawable sld = new StateListDrawable();
        Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        // Pressed-and-enabled is listed first because the first matching set wins; EMPTY_STATE_SET
        // catches every other state.
        sld.addState(PRESSED_ENABLED_STATE_SET, applyTouchColor(drawable));
        sld.addState(ENABLED_STATE_SET, transparentDrawable);
        sld.addState(EMPTY_STATE_SET, transparentDrawable);
        return sld;
    }

    protected Drawable applyTouchColor(Drawable drawable) {
        // A BitmapDrawable is copied, and any other Drawable is drawn into a new bitmap. The
        // mask is applied to a mutable copy, leaving the source bitmap as it was.
        Bitmap bitmap = TouchButton.toMutableBitmap(drawable);
        final int backgroundWidth = bitmap.getWidth();
        final int backgroundHeight = bitmap.getHeight();
        int[] pix = new int[backgroundWidth * backgroundHeight];
        bitmap.getPixels(pix, 0, backgroundWidth, 0, 0, backgroundWidth, backgroundHeight);
        for (int i = 0; i < pix.length; i++) {
            if (pix[i] != Color.TRANSPARENT) {
                // The AND works per bit, not as a blend: with the default 0x60000000,
                // half-transparent red 0x80FF0000 becomes 0, fully transparent, since 0x80 and
                // 0x60 share no bits.
                pix[i] &= touchColor;
            }
        }
        bitmap.setPixels(pix, 0, backgroundWidth, 0, 0, backgroundWidth, backgroundHeight);
        return new BitmapDrawable(getResources(), bitmap);
    }
}
