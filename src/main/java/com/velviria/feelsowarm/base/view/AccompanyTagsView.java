/*
 * Draws a list of MultiTagsView.Tag items as rounded rectangles, each with an optional icon and
 * text, flowing them left to right into rows or keeping only the first row when singleLine is set.
 * onMeasure does all of the layout: it sizes each tag, assigns its left edge, row index, text x
 * and icon bounds, and stores rowHeight and cornerRadius. onDraw only reads these values, so it
 * needs a measure pass after setItems. XML attributes override the dp/sp defaults for spacing,
 * text size and stroke, choose between outlined and filled tags, and can force white text.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.velviria.plat.base.R;

import java.util.ArrayList;
import java.util.List;

public class AccompanyTagsView extends android.view.View {

    private Paint paint;
    private List<MultiTagsView.Tag> items;
    private float textSize;
    private float strokeWidth;
    private RectF boundsRect;
    private int margin;
    private int padding;
    private int lineHeight;
    private int rowHeight;
    private float cornerRadius;
    private boolean singleLine;

    public AccompanyTagsView(Context context) {
        this(context, null);
    }

    public AccompanyTagsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccompanyTagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Tags are outlined by default, and atv_stroke set to false makes every tag filled.
        this.stroke = true;
        this.boundsRect = new RectF();
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccompanyTagsView);

        // The defaults are 13sp text, 8dp margin, 6dp padding and a 1dp stroke, each converted to
        // pixels and replaced below only when its attribute is present.
        this.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());

        this.margin = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        this.padding = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        this.strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        if (a.hasValue(R.styleable.AccompanyTagsView_atv_padding)) {
            padding = a.getDimensionPixelSize(R.styleable.AccompanyTagsView_atv_padding, padding);
        }

        if (a.hasValue(R.styleable.AccompanyTagsView_atv_margin)) {
            margin = a.getDimensionPixelSize(R.styleable.AccompanyTagsView_atv_margin, margin);
        }

        if (a.hasValue(R.styleable.AccompanyTagsView_atv_text_size)) {
            textSize = a.getDimension(R.styleable.AccompanyTagsView_atv_text_size, textSize);
        }

        if (a.hasValue(R.styleable.AccompanyTagsView_atv_stroke_width)) {
            strokeWidth = a.getDimension(R.styleable.AccompanyTagsView_atv_stroke_width, strokeWidth);
        }

        if (a.hasValue(R.styleable.AccompanyTagsView_atv_line_height)) {
            // lineHeight stays 0 unless set, and 0 makes onMeasure use the height from View's
            // default measuring as the row height.
            lineHeight = a.getDimensionPixelSize(R.styleable.AccompanyTagsView_atv_line_height, lineHeight);
        }

        if (a.hasValue(R.styleable.AccompanyTagsView_atv_single_line)) {
            singleLine = a.getBoolean(R.styleable.AccompanyTagsView_atv_single_line, false);
        }

        if (a.hasValue(R.styleable.AccompanyTagsView_atv_stroke)) {
            stroke = a.getBoolean(R.styleable.AccompanyTagsView_atv_stroke, false);
        }

        if (a.hasValue(R.styleable.AccompanyTagsView_atv_text_color)){
            // Only whether this is non-zero matters: any non-zero colour makes onDraw paint all
            // text white instead of each tag's own colour.
            textColor = a.getColor(R.styleable.AccompanyTagsView_atv_text_color, 0);
        }
        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        // Starts empty so that onMeasure and onDraw can safely check the list before setItems is
        // called.
        items = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // An empty list measures 0×0; otherwise View's default measuring gives the available width
        // and, without lineHeight, the row height.
        if (items.size() > 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = lineHeight == 0 ? getMeasuredHeight() : lineHeight;
            rowHeight = measuredHeight;
            float rowWidth = 0;
            float maxRowWidth = 0;
            int rowIndex = 0;
            cornerRadius = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(3.0F);
            paint.setTextSize(textSize);
            for (MultiTagsView.Tag item : items) {
                boolean hasDrawable = item.getIcon() != null;
                // The icon is the row height minus the padding tall, and this same size is added
                // to the tag width, e.g. a 60px row, 18px padding and 100px text give a 42px icon
                // and a tag 100+36+42=178px wide.
                float drawableSize = hasDrawable ? measuredHeight - padding : 0;
                item.setWidth((int) (paint.measureText(item.getText()) + (padding * 2) + drawableSize));
                // The running width already holds the margin after the last tag, and this adds one
                // more, e.g. width 400, running 300, margin 24, tag 100 → 424 > 400, so the tag
                // wraps.
                if (rowWidth + margin + item.getWidth() > measuredWidth) {
                    if (!singleLine) {
                        maxRowWidth = Math.max(maxRowWidth, rowWidth);
                        rowWidth = 0;
                        rowIndex++;
                    } else {
                        rowIndex++;
                        item.setRowIndex(rowIndex);
                        continue;
                    }
                }
                item.setLeft(rowWidth);
                item.setRowIndex(rowIndex);
                if (item.getIcon() != null) {
                    // The icon starts half the padding in from the tag's left edge, shifted by the
                    // tag's own icon offset; its width follows the drawable's aspect ratio.
                    int left = (int) (rowWidth + padding / 2 + item.getIconOffset());
                    int right = (int) (left + drawableSize * ((item.getIcon().getIntrinsicWidth() * 1f) / item.getIcon().getIntrinsicHeight()));
                    // The icon is centred in the row. Lower rows shift down by row × (row height +
                    // margin) plus half the stroke.
                    int top = (int) (measuredHeight / 2 - drawableSize / 2);
                    if (rowIndex > 0) {
                        top = (int) (item.getRowIndex() * (measuredHeight + margin) + strokeWidth / 2 + top);
                    }
                    int bottom = (int) (top + drawableSize);
                    item.getIcon().setBounds(left, top, right, bottom);
                }
                // The text starts after the full padding plus the icon slot, which is as wide as
                // the icon is tall.
                item.textX = rowWidth + padding + drawableSize;
                rowWidth += (item.getWidth() + margin);
            }
            // a single-line view always measures one row high
            if (singleLine) {
                rowIndex = 0;
            }
            // Width is the widest row's running width minus the trailing margin plus the stroke.
            // Height is rows × row height plus gaps, e.g. 2 rows of 60px with margin 24px → 144px.
            maxRowWidth = Math.max(maxRowWidth, rowWidth);
            setMeasuredDimension((int) (maxRowWidth - margin + strokeWidth), measuredHeight * (rowIndex + 1) + margin * rowIndex);
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) return;

        // The shape is inset by half the stroke on each side so the outline stays inside the
        // measured bounds.
        final float strokeTap = strokeWidth / 2;
        for (MultiTagsView.Tag item : items) {
            // Tags from the first overflow onward are skipped, which relies on onMeasure having
            // marked that tag with a row index above 0.
            if (singleLine && item.getRowIndex() > 0) break;
            float left = item.getLeft();
            // Filled tags, or every tag when stroke is off, are drawn solid in fillColor; the
            // others are drawn as an outline in the same colour.
            if (item.filled || !stroke) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }
            // Rows sit rowHeight + margin apart, e.g. with 60px rows and a 24px margin, row 1
            // starts at 84px plus half the stroke.
            float top = strokeTap + item.getRowIndex() * (rowHeight + margin);
            float bottom = top + rowHeight - strokeTap;
            boundsRect.set(left + strokeTap, top, left + item.getWidth() - strokeTap, bottom);

            paint.setColor(item.fillColor);
            canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, paint);

            if (item.getIcon() != null) {
                item.getIcon().draw(canvas);
            }

            // The row's vertical centre is turned into a text baseline so the text sits centred in
            // the tag.
            textBaseline = calcBaseline(paint, (int) (top + rowHeight / 2));

            paint.setStyle(Paint.Style.FILL);

            if (textColor == 0) {
                paint.setColor(item.getTextColor());
            }else{
                paint.setColor(Color.WHITE);
            }
            canvas.drawText(item.getText(), item.textX, textBaseline, paint);
        }
    }

    private int calcBaseline(Paint textPaint, int by) {
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the font's top-to-bottom box on by, e.g. top -30 and bottom 8 give by + 19 - 8 =
        // by + 11.
        return by + (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom;
    }

    public void setItems(List<MultiTagsView.Tag> items) {
        // Keeps the caller's list itself rather than a copy; requestLayout reruns onMeasure, which
        // must lay out the new tags before onDraw uses them.
        this.items = items;
        requestLayout();
    }

    private boolean stroke;
    private float textBaseline;
    private int textColor;

}
