/*
 * Draws a tile with a rounded border, a large minutes value, an optional unit beside it, and a
 * price line underneath. Border and text colours switch with the view's selected state. The
 * minutes text must come from the accompany_minute XML attribute, or construction throws.
 * onSizeChanged works out the text positions from the current strings and sizes. Both setMinutes
 * overloads call it again so those positions fit the new text. onDraw only paints at the stored
 * positions, except the price line, which it centres afresh on every draw because setPrice does
 * not recompute layout.
 */
package com.velviria.feelsowarm.accompany.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.velviria.feelsowarm.accompany.R;

public class AccompanyTryToChatPriceView extends View {


    private String unitText = "分钟";
    private String minutesText = "3";
    private int price = 0;
    /**
     * Shown as the price line until setPrice replaces it with a numeric price.
     */
    private String priceText = "免费试聊";
    private float minutesX;
    private float unitX;
    private float priceY;
    /**
     * The 26 sp size restored by setMinutes(int) after setMinutes(String) has dropped the big text
     * to 16 sp.
     */
    private float defaultBigTextSize;

    /**
     * True in numeric mode; setMinutes(String) clears it, so the minutes text is centred alone and
     * no unit is drawn.
     */
    private boolean showUnit = true;

    private int selectedColor;
    private int normalColor;
    private int textColor;
    private float bigTextSize;
    private float smallTextSize;
    private float priceTextSize;

    private float strokeWidth;
    private RectF rect;
    private float cornerRadius;
    /**
     * The baseline of the minutes row; priceY, derived from it, is the baseline of the price line.
     */
    private int centerY;
    private Paint paint;
    private int viewWidth;

    public AccompanyTryToChatPriceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public AccompanyTryToChatPriceView(Context context) {
        this(context, null);
    }

    public AccompanyTryToChatPriceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AccompanyTryToChatPriceView);
        // The attribute is mandatory; without it a NullPointerException is thrown before any size,
        // colour or paint is set up.
        if (!array.hasValue(R.styleable.AccompanyTryToChatPriceView_accompany_minute)) {
            throw new NullPointerException("minute must set from xml");
        }

        minutesText = array.getString(R.styleable.AccompanyTryToChatPriceView_accompany_minute);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        defaultBigTextSize = bigTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, dm);
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, dm);
        priceTextSize = smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);
        selectedColor = ContextCompat.getColor(context, R.color.base_common_color);
        normalColor = ContextCompat.getColor(context, R.color.ysf_grey_999999);
        textColor = ContextCompat.getColor(context, R.color.accompany_color_444);
        strokeWidth = getResources().getDimension(R.dimen.base_dimen_1);
        array.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: h = 80 gives centerY 40 and priceY 40 + 20 = 60, so the price baseline sits at
        // three quarters of the height.
        centerY = h / 2;
        priceY = centerY + centerY / 2;
        viewWidth = w;

        float halfStroke = strokeWidth / 2;
        // Inset by half the stroke so the border, which is drawn centred on the rect edge, stays
        // fully inside the view.
        rect = new RectF(halfStroke, halfStroke, w - halfStroke, h - halfStroke);

        paint.setTextSize(bigTextSize);
        paint.setFakeBoldText(true);
        // The minutes are measured at the big bold size and the unit at the small non-bold size,
        // matching how onDraw paints them, with a 12 px gap between. Example: w = 200, minutes 30
        // wide, unit 24 wide gives allLength 66, minutesX 67 and unitX 109.
        float minutesLength = paint.measureText(minutesText);
        paint.setTextSize(smallTextSize);
        if (showUnit) {
            paint.setFakeBoldText(false);
            float allLength = minutesLength + paint.measureText(unitText) + 12;
            minutesX = (w - allLength) / 2;
            unitX = minutesX + minutesLength + 12;
        } else {
            // unitX keeps its old value here but is not read while showUnit is false.
            minutesX = (w - minutesLength) / 2;
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One Paint serves the border and all text, so style, stroke, size, bold and colour are
        // reset before each element is drawn.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        boolean selected = isSelected();

        int color = selected ? selectedColor : normalColor;
        paint.setColor(color);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(bigTextSize);
        paint.setFakeBoldText(true);
        // When not selected, the minutes use textColor while the border and price use normalColor.
        paint.setColor(selected ? selectedColor : textColor);

        canvas.drawText(minutesText, minutesX, centerY, paint);

        paint.setFakeBoldText(false);
        if (showUnit) {
            paint.setTextSize(smallTextSize);
            canvas.drawText(unitText, unitX, centerY, paint);
        }

        paint.setColor(selected ? selectedColor : normalColor);
        paint.setTextSize(priceTextSize);
        // Example: viewWidth 200 and a price text 40 wide give priceX 80.
        float priceX = (viewWidth - paint.measureText(priceText)) / 2;
        canvas.drawText(priceText, priceX, priceY, paint);
    }


    public void setPrice(int price) {
        this.price = price;
        // Example: setPrice(5) makes the price line read the number 5 followed by the "N币" suffix.
        this.priceText = price + "N币";
        invalidate();
    }

    public int getPrice() {
        return price;
    }


    public void setMinutes(int minutes) {
        this.minutesText = String.valueOf(minutes);
        unitText = "分钟";
        bigTextSize = defaultBigTextSize;
        showUnit = true;
        // Recomputes the positions for the new text at the current size. Before the first layout
        // the size is 0, and the framework calls onSizeChanged again once the view is sized.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        requestLayout();
        invalidate();
    }

    /**
     * For non-numeric text: the unit is dropped and the big text shrinks to 16 sp so longer
     * strings fit.
     */
    public void setMinutes(String minutes) {
        this.minutesText = minutes;
        unitText = "";
        showUnit = false;
        bigTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        requestLayout();
        invalidate();
    }
}
