/*
 * Draws a sign-in progress bar split into equal columns, one per day, with a reward value inside
 * each column and a day label beside the bar. readAttributes loads colors and sizes and fills the
 * day list with fixed entries: dayGravity 0 gives three entries with the bar on top and labels
 * below, and any other value gives four entries with the bar at the bottom and labels above.
 * onSizeChanged turns the width into a column width, the bar rectangle and the label baselines.
 * onDraw paints the track, the filled part up to step, the remaining segments and the text, and
 * setTodayIndex moves step and the today marker before redrawing.
 */
package com.velviria.feelsowarm.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.velviria.feelsowarm.base.bean.SignInDayModel;
import com.velviria.plat.base.R;

import java.util.ArrayList;
import java.util.List;

public class SignInProgressView extends View {

    /**
     * Number of equal slots the width is split into. The bar covers only as many slots as there
     * are days, so with 3 days and 4 columns it fills three quarters of the width.
     */
    private int columns = 4;//列数

    /**
     * Count of completed days, filled from the left; onDraw clamps it to the number of days.
     */
    private int step;//步数

    private int bgColor;

    private int textColor;
    private int unFinishTextColor;
    private int finishTextColor;
    private int todayTextColor;
    private float textSize;
    private float todayTextSize;
    private Paint progressPaint;
    private Paint dayTextPaint;
    private RectF progressRect;//进度条大小位置
    private List<SignInDayModel> days;
    private int columnWidth;
    private int progressHeight;
    private int cornerRadius;
    /**
     * Horizontal placement of each value inside its column; readAttributes fixes it to
     * Gravity.END.
     */
    private int valueGravity;
    private Paint fillPaint;
    private Paint remainPaint;
    /**
     * Reused for each filled or remaining segment. onDraw also reads its top for the value
     * baseline, so the segment passes must run before the text is drawn.
     */
    private RectF tempRect = new RectF();
    private int viewHeight;
    private int textPadding;
    private int dayGravity;
    private float todayBaseline;
    private float baseline;

    public SignInProgressView(Context context) {
        this(context, null);
    }

    public SignInProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @SuppressLint("Recycle")
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SignInProgressView);
        columns = typedArray.getInteger(R.styleable.SignInProgressView_sipv_column, 4);
        step = typedArray.getInteger(R.styleable.SignInProgressView_sipv_step, 1);
        bgColor = typedArray.getColor(R.styleable.SignInProgressView_sipv_bgColor, 0xFFE7E7E7);
        textColor = typedArray.getColor(R.styleable.SignInProgressView_sipv_textColor, 0xFFFFFFFF);
        unFinishTextColor = typedArray.getColor(R.styleable.SignInProgressView_sipv_unFinishTextColor, 0xFFE2E2E2);
        finishTextColor = typedArray.getColor(R.styleable.SignInProgressView_sipv_finishTextColor, 0x80FE4278);
        todayTextColor = typedArray.getColor(R.styleable.SignInProgressView_sipv_todayTextColor, 0xFFFE4278);
        textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                12,
                getResources().getDisplayMetrics()
        );
        textSize = typedArray.getDimension(R.styleable.SignInProgressView_sipv_textSize, textSize);

        todayTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                14,
                getResources().getDisplayMetrics()
        );
        todayTextSize = typedArray.getDimension(R.styleable.SignInProgressView_sipv_todayTextSize, todayTextSize);
        // 0 selects the top-bar layout with the three-entry list, and any other value selects the
        // bottom-bar layout with the four-entry list.
        dayGravity = typedArray.getInt(R.styleable.SignInProgressView_sipv_day_gravity, 0);
        progressHeight = typedArray.getDimensionPixelSize(R.styleable.SignInProgressView_sipv_progressHeight, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                18,
                getResources().getDisplayMetrics()
        ));

        typedArray.recycle();

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5,
                getResources().getDisplayMetrics()
        );
        days = new ArrayList<>();
        // Fixed entries; setTodayIndex relies on these counts (3 or 4) when it maps a day index to
        // step.
        if (dayGravity == 0) {
            days.add(new SignInDayModel(2, "第5天", "+25"));
            days.add(new SignInDayModel(1, "第6天", "+30"));
            days.add(new SignInDayModel(1, "第7天", "+35"));
        } else {
            days.add(new SignInDayModel(1, "第1天", "+5"));
            days.add(new SignInDayModel(1, "第2天", "+10"));
            days.add(new SignInDayModel(1, "第3天", "+15"));
            days.add(new SignInDayModel(1, "第4天", "+20"));
        }
        valueGravity = Gravity.END;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        remainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a width of 402 with 4 columns gives 100, leaving the last 2 pixels
        // unused.
        columnWidth = w / columns;//每一个 Item 的宽
        cornerRadius = progressHeight / 2;//圆角大小
        viewHeight = h;

        float baseLineHeight;
        if (dayGravity == 0) {
            // Bar at the top, with labels centered on y = (h − progressHeight) + cornerRadius; for
            // example h 100 and progressHeight 36 give 64 + 18 = 82.
            progressRect = new RectF(0, 0, columnWidth * days.size(), progressHeight);//进度条大小位置
            baseLineHeight = (h - progressHeight) + cornerRadius;
        } else {
            progressRect = new RectF(0, h - progressHeight, columnWidth * days.size(), h);//进度条大小位置
            // Bar at the bottom, with labels centered in the space above it: with the same
            // numbers, (100 − 36) / 2 = 32, computed by integer division.
            baseLineHeight = (h - progressHeight) / 2;
        }
        dayTextPaint.setTextSize(todayTextSize);
        Paint.FontMetrics fontMetrics = dayTextPaint.getFontMetrics();
        // Adding half of (|ascent| − descent) to a center y gives the baseline that centers the
        // glyphs on it. Today's label gets its own baseline because it uses the larger size.
        todayBaseline = baseLineHeight + (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;
        dayTextPaint.setTextSize(textSize);
        fontMetrics = dayTextPaint.getFontMetrics();
        baseline = baseLineHeight + (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        progressPaint.setColor(bgColor);
        // The full-length track is drawn first, and the filled and remaining segments are painted
        // over it.
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);
        int size = days.size();

        if (step > size) {
            // The clamp is written back into the field, so later draws and label colors use the
            // clamped value.
            step = size;
        }

        if (step > 0) {
            drawProgress(canvas);
        }

        if (size > step) {
            drawRemaining(canvas, size);
        }
        progressPaint.setColor(textColor);
        progressPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = progressPaint.getFontMetrics();
        // Vertical center of the bar: tempRect.top equals progressRect.top after either segment
        // pass, and progressHeight / 2 uses integer division.
        float baseLineHeight = tempRect.top + progressHeight / 2 + (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;//baseLine y坐标
        float baseLeftX = 0;
        for (int i = 0; i < size; i++) {
            SignInDayModel signInDayModel = days.get(i);
            drawValue(canvas, baseLeftX, baseLineHeight, i, signInDayModel);
            baseLeftX = drawDayText(canvas, i, signInDayModel);
        }

    }

    private void drawProgress(Canvas canvas) {
        // The filled part runs from the left edge across step columns; step 2 with columnWidth 100
        // gives 0 to 200 over the bar's height.
        tempRect.set(0, progressRect.top, 0, progressRect.bottom);
        tempRect.right = step * columnWidth;
        // The gradient runs diagonally from (0, 0) to (filled width, view height), so the color
        // changes both across and down.
        fillPaint.setShader(createGradient((int) tempRect.width(), viewHeight, new int[]{0xFFFE4278, 0xFFFF77B0}));
        canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, fillPaint);
    }


    private void drawRemaining(Canvas canvas, int size) {
        tempRect.set(0, progressRect.top, 0, progressRect.bottom);
        // Each remaining day is its own rounded piece with its own gradient, so rounded ends show
        // at every column boundary.
        for (int i = step; i < size; i++) {
            tempRect.left = columnWidth * i;
            tempRect.right = tempRect.left + columnWidth;
            // The gradient spans from (left, 0) to (right, bar height) of this one segment.
            remainPaint.setShader(createSegmentGradient((int) tempRect.left, (int) tempRect.right, (int) progressRect.height(), new int[]{0xFFE7E7E7, 0xFFF4F4F4}));
            canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, remainPaint);
        }
    }

    private void drawValue(Canvas canvas, float baseLeftX, float baseLineHeight, int i, SignInDayModel signInDayModel) {
        float measureWidth = progressPaint.measureText(signInDayModel.getValue());
        float dx;
        if (valueGravity == Gravity.END) {
            // Right-aligned inside column i, leaving textPadding spare. For example, columnWidth
            // 100, padding 5 px, a text 20 px wide and i 1 give 200 − 5 − 20 = 175.
            dx = columnWidth * (i + 1) - textPadding - measureWidth;
        } else if (valueGravity == Gravity.CENTER) {
            dx = (columnWidth - measureWidth) / 2 + columnWidth * i;
        } else if (valueGravity == Gravity.START) {
            dx = textPadding + columnWidth * i;
        } else {
            dx = baseLeftX;
        }
        canvas.drawText(signInDayModel.getValue(), dx, baseLineHeight, progressPaint);
    }

    private float drawDayText(Canvas canvas, int i, SignInDayModel signInDayModel) {
        float baseline;

        String dayText = signInDayModel.getDayText();
        // Today's label is larger, bold and in its own color. Other labels use the finished color
        // when i < step and the unfinished color otherwise. The paint is shared, so size, bold and
        // color are set again for every label.
        if (signInDayModel.isToday()) {
            baseline = todayBaseline;
            dayTextPaint.setTextSize(todayTextSize);
            dayTextPaint.setFakeBoldText(true);
            dayTextPaint.setColor(todayTextColor);
        } else {
            baseline = this.baseline;
            if (step > i) {
                dayTextPaint.setColor(finishTextColor);
            } else {
                dayTextPaint.setColor(unFinishTextColor);
            }
            dayTextPaint.setFakeBoldText(false);
            dayTextPaint.setTextSize(textSize);
        }
        float measureWidth = dayTextPaint.measureText(dayText);
        float dx;
        // The first label sits at its column's left edge; the others are right-aligned like the
        // values.
        if (i == 0) {
            dx = columnWidth * i;
        } else {
            dx = columnWidth * (i + 1) - textPadding - measureWidth;
        }
        canvas.drawText(dayText, dx, baseline, dayTextPaint);
        // The returned x is handed to the next value as its fallback position.
        return dx;
    }

    private LinearGradient createGradient(int width, int height, @NonNull int[] color) {
        return new LinearGradient(0, 0, width, height, color, null, Shader.TileMode.CLAMP);
    }

    private LinearGradient createSegmentGradient(int left, int right, int height, @NonNull int[] color) {
        return new LinearGradient(left, 0, right, height, color, null, Shader.TileMode.CLAMP);
    }

    public void setTodayIndex(int index) {
        int remainder = index % 4;
        // Three-entry list: index 5, 6 and 7 give step 1, 2 and 3 and mark entry step − 1 as
        // today, so index 6 marks the second entry. Index 4 or less gives step 0 and marks no
        // entry as today.
        if (dayGravity == 0) {
            boolean progressToday = index > 4;
            if (index == 7) {
                step = 3;
            } else {
                if (progressToday) {
                    step = remainder;
                } else {
                    step = 0;
                }
            }
            try {
                for (int i = 0; i < days.size(); i++) {
                    // Only the last completed entry becomes today; every other entry is reset,
                    // which also clears a mark left by an earlier call.
                    if (progressToday && i == step - 1) {
                        days.get(i).setIsToday();
                    } else {
                        days.get(i).setIsNormal();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Four-entry list: index 0 to 3 gives step = index, and index 4 or more gives step 4.
            // A today mark is set only for an index up to 4, so index 2 marks the second entry,
            // while index 5 fills all four and marks none.
            if (index >= 4) {
                step = 4;
            } else {
                step = remainder;
            }
            boolean progressToday = index <= 4;
            try {
                for (int i = 0; i < days.size(); i++) {
                    if (progressToday) {
                        if (i == step - 1) {
                            days.get(i).setIsToday();
                        } else {
                            days.get(i).setIsNormal();
                        }
                    } else {
                        days.get(i).setIsNormal();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // step is not clamped here; onDraw clamps it at the next draw.
        invalidate();
    }
}
