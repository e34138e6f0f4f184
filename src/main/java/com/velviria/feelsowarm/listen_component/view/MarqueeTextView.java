/*
 * Paints one line of comment text in white, followed by an optional gift name in orange, on a
 * fixed baseline centred in the view. The horizontal position is the view's width plus the danmu's
 * own offset. The danmu object therefore decides where the text sits, and this view only draws it
 * where the danmu says. setDanmu hands the danmu this view's paint and width before keeping it for
 * onDraw.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velviria.feelsowarm.listen_component.bean.BaseDanmu;

public class MarqueeTextView extends View {

    private Paint textPaint;

    private BaseDanmu danmu;

    private float textSize;
    private float startX;

    private int textColor;
    private int giftColor;
    private int viewWidth;

    private float baselineY;

    public MarqueeTextView(Context context) {
        super(context);

        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        textColor = Color.parseColor("#FFFFFF");
        giftColor = Color.parseColor("#FBAC3B");
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Width and start position are only set once the view is laid out. A setDanmu
        // before the first layout passes a width of 0.
        textPaint.setTextSize(textSize);
        // The baseline is centred on half the view height and only changes when the size changes.
        baselineY = calcBaselineY(textPaint, h / 2);

        startX = w;
        viewWidth = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (danmu == null) {
            return;
        }

        textPaint.setColor(textColor);
        // Nothing is drawn until a danmu has been set, because of the null check above.
        canvas.drawText(danmu.getContent(), startX + danmu.getOffsetX(), baselineY, textPaint);

        if (!TextUtils.isEmpty(danmu.getGiftName())) {
            textPaint.setColor(giftColor);
            // The gift name starts where the content ends, using the width the danmu reports for
            // its content.
            canvas.drawText(danmu.getGiftName(), startX + danmu.getOffsetX() + danmu.getContentWidth(), baselineY, textPaint);
        }
    }

    private int calcBaselineY(Paint paint, int startY) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();

        // Centres the font's top-to-bottom box on startY; for example top = -15, bottom = 4 and
        // startY = 20 give 20 + 19 / 2 - 4 = 25, with integer division.
        return startY + (metrics.bottom - metrics.top) / 2 - metrics.bottom;
    }

    public void setDanmu(BaseDanmu danmu) {
        // A null argument is ignored, and the previous danmu keeps being drawn.
        if (danmu == null) {
            return;
        }

        danmu.init(textPaint, viewWidth);

        this.danmu = danmu;
    }
}
