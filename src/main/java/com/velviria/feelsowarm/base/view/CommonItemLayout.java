/*
 * Builds a row from an inflated layout: an icon, a title, right-side content text and an optional
 * bottom divider, all configured from styled attributes. The title and content strings are read in
 * the constructor but only shown once inflation finishes. Callers can later replace the content
 * text or add a custom view beside the arrow.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.plat.base.R;

import oms.mmc.util.DensityUtils;

public class CommonItemLayout extends ConstraintLayout {
    private TextView rightText;
    private TextView titleText;
    private String title;
    private String content;

    public CommonItemLayout(Context context) {
        this(context, null);
    }

    public CommonItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }


    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.base_common_item_layout, this, true);
        rightText = findViewById(R.id.common_item_layout_right_text);
        ImageView icon = findViewById(R.id.common_item_layout_icon);
        titleText = findViewById(R.id.common_item_layout_title);
        View bottomLine = findViewById(R.id.common_item_layout_bottom_line);
        TypedArray itemStyles = context.obtainStyledAttributes(attrs, R.styleable.CommonItemLayout);
        // Falls back to a bundled drawable when no icon is given.
        int iconId = itemStyles.getResourceId(R.styleable.CommonItemLayout_cil_icon, R.drawable.def);
        icon.setImageResource(iconId);
        title = itemStyles.getString(R.styleable.CommonItemLayout_cil_title);

        // -1 marks an unset color. Because -1 is also opaque white as an ARGB int, a white
        // attribute leaves the layout's own color in place.
        int titleColor = itemStyles.getColor(R.styleable.CommonItemLayout_cil_title_color, -1);
        if (titleColor != -1) {
            titleText.setTextColor(titleColor);
        }
        // Sizes are read as plain floats and passed to setTextSize, which treats them as sp; -1
        // keeps the layout's size.
        float titleSize = itemStyles.getFloat(R.styleable.CommonItemLayout_cil_title_size, -1.0F);
        if (titleSize != -1.0F) {
            titleText.setTextSize(titleSize);
        }

        content = itemStyles.getString(R.styleable.CommonItemLayout_cil_content);
        int rightColor = itemStyles.getColor(R.styleable.CommonItemLayout_cil_content_color, -1);
        if (rightColor != -1) {
            rightText.setTextColor(rightColor);
        }

        float contentSize = itemStyles.getFloat(R.styleable.CommonItemLayout_cil_content_size, -1.0F);
        if (contentSize != -1.0F) {
            rightText.setTextSize(contentSize);
        }


        // The divider stays hidden unless the attribute is true.
        boolean showBottomLine = itemStyles.getBoolean(R.styleable.CommonItemLayout_cil_show_bottom_line, false);
        bottomLine.setVisibility(showBottomLine ? VISIBLE : GONE);
        itemStyles.recycle();

    }

    public TextView getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText.setText(rightText);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Empty or missing strings keep whatever text the layout file provides.
        if (!TextUtils.isEmpty(content)) {
            rightText.setText(content);
        }
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    /**
     * Adds a view centred vertically in the row, with its end constrained to the arrow's start and
     * a 13 dp right margin; each call adds another view.
     */
    public void setRightView(View rightView) {
        LayoutParams rightParam = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParam.rightMargin = DensityUtils.dp2px(getContext(), 13);
        rightParam.topToTop = LayoutParams.PARENT_ID;
        rightParam.bottomToBottom = LayoutParams.PARENT_ID;
        rightParam.endToStart = R.id.common_item_layout_arrow;
        addView(rightView, rightParam);
    }

}
