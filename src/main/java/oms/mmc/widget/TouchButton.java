/*
 * Button that paints a darkened copy of its background over itself while pressed. The overlay is a
 * StateListDrawable whose pressed-and-enabled state holds the background with every
 * non-transparent pixel ANDed with touchColor; its other states are transparent. It is built at
 * construction and rebuilt by setBackgroundDrawable. drawableStateChanged feeds it the view state,
 * and onDraw draws it over the whole view using the size recorded in onSizeChanged.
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
import android.widget.Button;

public class TouchButton extends Button {
    private Drawable overlayDrawable;

    /**
     * With the default mask, only alpha bits shared with 0x60 survive and RGB is cleared, e.g.
     * opaque white 0xFFFFFFFF becomes 0x60000000, translucent black.
     */
    private int touchColor = defaultTouchColor;
    private static int defaultTouchColor = 0x60000000;

    private Rect bounds = new Rect();

    public TouchButton(Context context) {
        super(context);
        init(context);
    }

    public TouchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Drawable background = getBackground();
        // Uses the background the super constructor already applied from attributes or style; a
        // view without one gets no overlay.
        setupForegroundDrawable(background);
    }

    private void setupForegroundDrawable(Drawable drawable) {
        if (drawable != null) {
            overlayDrawable = createTouchDrawable(getContext(), drawable);
            overlayDrawable.setCallback(this);
        } else {
            overlayDrawable = null;
        }
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        setupForegroundDrawable(d);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (overlayDrawable != null) {
            if (overlayDrawable.isStateful()) {
                overlayDrawable.setState(getDrawableState());
            }
            // Redraws so onDraw shows or hides the pressed overlay.
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayDrawable != null) {
            // The overlay is stretched to the full view size, whatever the size of its bitmap.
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
        // Affects only overlays built afterwards, on the next setBackgroundDrawable; the current
        // overlay keeps its old tint.
        touchColor = color;
    }

    protected StateListDrawable createTouchDrawable(Context context, Drawable drawable) {
        StateListDrawable sld = new StateListDrawable();
        Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        // StateListDrawable picks the first matching set, so pressed-and-enabled must come first;
        // the empty set matches any state and acts as the fallback.
        sld.addState(PRESSED_ENABLED_STATE_SET, applyTouchColor(drawable));
        sld.addState(ENABLED_STATE_SET, transparentDrawable);
        sld.addState(EMPTY_STATE_SET, transparentDrawable);
        return sld;
    }

    protected Drawable applyTouchColor(Drawable drawable) {
        // A BitmapDrawable is copied and any other Drawable is drawn into a new bitmap. The mask is
        // applied to that mutable bitmap, leaving the background as it was.
        Bitmap bitmap = toMutableBitmap(drawable);
        final int backgroundWidth = bitmap.getWidth();
        final int backgroundHeight = bitmap.getHeight();
        int[] pix = new int[backgroundWidth * backgroundHeight];
        bitmap.getPixels(pix, 0, backgroundWidth, 0, 0, backgroundWidth, backgroundHeight);
        for (int i = 0; i < pix.length; i++) {
            if (pix[i] != Color.TRANSPARENT) {
                pix[i] &= touchColor;
            }
        }
        bitmap.setPixels(pix, 0, backgroundWidth, 0, 0, backgroundWidth, backgroundHeight);
        return new BitmapDrawable(getResources(), bitmap);
    }

    static Bitmap toMutableBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        }
        // A drawable without an intrinsic size reports -1, which is raised to 1, so a 1x1 bitmap
        // is drawn and later stretched.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable is the live background, so its bounds are restored after drawing it at
        // bitmap size.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(oldBounds);
        return bitmap;
    }
}
