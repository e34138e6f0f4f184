/*
 * Lays out and draws a list of tags, each a rounded rectangle holding optional icon and text.
 * onMeasure does all the layout and writes each tag's width, left offset, row index, text x and
 * icon bounds into the Tag objects. onDraw only reads those values, so a draw depends on a measure
 * pass run with the same list. In row mode tags wrap onto new rows. Otherwise the first tag that
 * does not fit gets row index 1, measuring stops there, and onDraw stops at that tag. setItems
 * requests layout, but setRow does not.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velviria.plat.base.R;

import java.util.ArrayList;
import java.util.List;

public class MultiTagsView extends View {

    // 横向放置到行尾时就会自动换行
    private boolean rowMode = true;

    /**
     * Held by reference from setItems; onMeasure writes layout results into these Tag objects.
     */
    private List<Tag> items;
    private Paint paint;
    private int margin;
    private int padding;
    private float textSize;
    private float strokeWidth;
    private float baseline;
    private RectF rect = new RectF();
    private float cornerRadius;
    /**
     * 0 means use the height from super.onMeasure; only the mtv_line_height attribute sets it.
     */
    private int lineHeight;
    /**
     * Height of one row, set in onMeasure and used by onDraw to place each row.
     */
    private int tagHeight;

    public MultiTagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public MultiTagsView(Context context) {
        this(context, null);
    }

    public MultiTagsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MultiTagsView);

        // Defaults in sp/dp; the styled attributes below override them when present.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, getResources().getDisplayMetrics());

        margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());
        padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, getResources().getDisplayMetrics());
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());

        if (ta.hasValue(R.styleable.MultiTagsView_mtv_padding)) {
            padding = ta.getDimensionPixelSize(R.styleable.MultiTagsView_mtv_padding, padding);
        }
        if (ta.hasValue(R.styleable.MultiTagsView_mtv_margin)) {
            margin = ta.getDimensionPixelSize(R.styleable.MultiTagsView_mtv_margin, margin);
        }
        if (ta.hasValue(R.styleable.MultiTagsView_mtv_text_size)) {
            textSize = ta.getDimension(R.styleable.MultiTagsView_mtv_text_size, textSize);
        }
        if (ta.hasValue(R.styleable.MultiTagsView_mtv_stroke_width)) {
            strokeWidth = ta.getDimension(R.styleable.MultiTagsView_mtv_stroke_width, strokeWidth);
        }
        if (ta.hasValue(R.styleable.MultiTagsView_mtv_line_height)) {
            lineHeight = ta.getDimensionPixelSize(R.styleable.MultiTagsView_mtv_line_height, lineHeight);
        }

        ta.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);

        items = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int size = items.size();

        if (size > 0) {

            // Supplies the width that rows wrap against and, when lineHeight is 0, the tag height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int parentWidth = getMeasuredWidth();
            int measuredHeight;
            if (lineHeight == 0) {
                measuredHeight = getMeasuredHeight();
            } else {
                measuredHeight = lineHeight;
            }
            tagHeight = measuredHeight;

            float height;
            // Corner radius is a fixed 3dp in single-line mode; in row mode it is half the tag
            // height, giving pill-shaped ends.
            if (!rowMode) {
                height = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(3.0f);
            } else {
                height = measuredHeight / 2;
            }

            cornerRadius = height;

            paint.setTextSize(textSize);

            float totalLeft = 0;
            float maxLeft = 0;
            float iconWidth, tagWidth;
            int rowIndex = 0;
            for (Tag tag : items) {
                iconWidth = 0;
                if (tag.getIcon() != null) {
                    // Icon box height leaves room for padding, e.g. tag height 60 and padding 12
                    // give 48.
                    iconWidth = measuredHeight - padding;
                }
                String text = tag.getText();
                float textWidth = TextUtils.isEmpty(text) ? 0 : paint.measureText(text);
                // Example: icon 48, text 40 and padding 12 give 48 + 40 + 24 = 112, truncated to
                // int.
                tagWidth = iconWidth + textWidth + padding * 2;
                tag.setWidth((int)tagWidth);

                // 一行满了就换行
                if (totalLeft + margin + tag.getWidth() > parentWidth) {
                    // The fit check above counts a margin even before a row's first tag. With
                    // parentWidth 300, margin 16 and a row already at 200, a 112-wide tag needs
                    // 328 and overflows.
                    if (!rowMode) {
                        // single-line mode: mark the overflowing tag as hidden and keep one line of height
                        tag.setRowIndex(rowIndex + 1);
                        break;
                    } else {
                        rowIndex++;
                        // maxLeft keeps the widest finished row, including its trailing margin.
                        maxLeft = Math.max(maxLeft, totalLeft);
                        totalLeft = 0;
                    }
                }

                tag.setLeft(totalLeft);
                tag.setRowIndex(rowIndex);

                if (tag.getIcon() != null) {
                    int left = (int)(totalLeft + padding / 2 + tag.getIconOffset());
                    // Icon starts half a padding in, plus its offset. Its drawn width scales the
                    // box height by the drawable's intrinsic width/height ratio, but tagWidth
                    // reserves only the square box.
                    int right = (int)(left + (tag.getIcon().getIntrinsicWidth() * 1.0f / tag.getIcon().getIntrinsicHeight()) * iconWidth);
                    // The icon is centred within the tag height. On later rows it is shifted down by
                    // the row pitch (tag height + margin) plus half the stroke.
                    int top = (int)(measuredHeight / 2 - iconWidth / 2f);
                    if (rowIndex > 0) {
                        top = (int)(top + tag.getRowIndex() * (measuredHeight + margin) + strokeWidth / 2);
                    }
                    int bottom = (int)(top + iconWidth);
                    tag.getIcon().setBounds(left, top, right, bottom);
                }

                // Text starts a full padding plus the icon box after the tag's left edge.
                tag.textX = totalLeft + padding + iconWidth;
                // Every tag leaves a trailing margin in totalLeft; the final width subtracts one
                // margin.
                totalLeft += tag.getWidth() + margin;
            }

            // Height example: two rows of 60 with margin 16 give 60*2 + 16*1 = 136. In single-line
            // mode rowIndex stays 0, so the height is one row.
            setMeasuredDimension((int)(Math.max(maxLeft, totalLeft) - margin + strokeWidth), measuredHeight * (rowIndex + 1) + margin * rowIndex);
        } else {
            // An empty list measures to zero size.
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (items.isEmpty()) {
            return;
        }

        float realLeft, realTop;

        float halfStrokeWidth = strokeWidth / 2;

        float realRight, realBottom;

        float showX;

        float left;

        for (Tag tag : items) {

            if (tag.getRowIndex() > 0 && !rowMode) {
                break;
            }

            left = tag.getLeft();
            if (tag.filled) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }

            // Half the stroke is inset on each side so an outline stays inside the tag bounds.
            realLeft = left + halfStrokeWidth;
            // Each row starts one row pitch (tagHeight + margin) below the previous one.
            realTop = halfStrokeWidth + (tagHeight + margin) * tag.getRowIndex();

            realRight = tag.getWidth() + left - halfStrokeWidth;
            realBottom = tagHeight + realTop - halfStrokeWidth;

            paint.setColor(tag.fillColor);

            rect.set(realLeft, realTop, realRight, realBottom);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

            if (tag.getIcon() != null) {
                tag.getIcon().draw(canvas);
            }

            if (rowMode) {
                // In row mode cornerRadius equals half of tagHeight, so both branches centre the
                // text vertically.
                baseline = getTextBaseline(paint, (int)(realTop + cornerRadius));
            } else {
                baseline = getTextBaseline(paint, (int)(realTop + tagHeight / 2));
            }

            // Text is always filled with textColor, whatever style the tag background used.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(tag.getTextColor());

            showX = tag.textX;

            if (!TextUtils.isEmpty(tag.getText())) {
                canvas.drawText(tag.getText(), showX, baseline, paint);
            }
        }
    }

    private int getTextBaseline(Paint paint, int centerY) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centres the font's top-to-bottom box on centerY. Example: top -30 and bottom 8 give
        // centerY + 19 - 8 = centerY + 11.
        return centerY + (fm.bottom - fm.top) / 2 - fm.bottom;
    }

    /**
     * Carries a tag's input (text, colours, icon, style) and the layout values that
     * MultiTagsView.onMeasure writes back.
     */
    public static class Tag {
        public int kind;
        public float left;
        public int width;
        public String text;
        public Drawable icon;
        public int textColor;
        public int fillColor;
        public boolean filled;
        public int rowIndex;
        public int iconOffset;

        public int getIconOffset() {
            return iconOffset;
        }

        // 单位：px
        public void setIconOffset(int iconOffset) {
            this.iconOffset = iconOffset;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public void setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        /**
         * X of the text start, written by onMeasure and read by onDraw.
         */
        public float textX;

        private Tag() {
        }

        public Tag(int kind, String text, int textColor) {
            this(kind, text, textColor, 0);
        }

        public Tag(int kind, String text, int textColor, int fillColor) {
            this(kind, text, textColor, fillColor, null);
        }

        public Tag(int kind, String text, int textColor, int fillColor, Drawable icon) {
            // Kind 3 defaults to an outline tag; every other kind is filled.
            this(kind, text, textColor, fillColor, icon, kind != 3);
        }

        public Tag(int kind, String text, int textColor, int fillColor, Drawable icon, boolean filled) {
            this.kind = kind;
            this.text = text;
            this.textColor = textColor;
            this.fillColor = fillColor;
            this.icon = icon;
            this.filled = filled;

            // fillColor 0 gives textColor's RGB at alpha 76 (255 * 0.3). Any nonzero value gives
            // textColor's RGB fully opaque, so the passed colour only picks between the two.
            if (fillColor == 0) {
                this.fillColor = Color.argb((int)(255 * 0.3), Color.red(this.textColor), Color.green(this.textColor), Color.blue(this.textColor));
            } else {
                this.fillColor = Color.argb((int)(255), Color.red(this.textColor), Color.green(this.textColor), Color.blue(this.textColor));
            }
        }

        public float getLeft() {
            return left;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getTextColor() {
            return textColor;
        }

        public String getText() {
            return text;
        }

        public Drawable getIcon() {
            return icon;
        }
    }

    /**
     * Takes effect on the next measure pass, because no layout is requested here.
     */
    public void setRow(boolean row) {
        this.rowMode = row;
    }

    public void setItems(List<Tag> items) {
        // The caller's list is kept, not copied, and its Tags are mutated by measuring.
        this.items = items;
        requestLayout();
    }
}
