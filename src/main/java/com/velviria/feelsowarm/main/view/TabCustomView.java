/*
 * Tab item view that inflates its own layout holding a title text and an icon, and switches
 * between two looks. Selected shows the icon with a bold 20 sp title; unselected hides the icon
 * and uses a plain 17 sp title. Every constructor runs the same inflation, and each update method
 * does nothing if the icon view was not found.
 */
package com.velviria.feelsowarm.main.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.main.R;

public class TabCustomView extends ConstraintLayout {
    private TextView titleView;
    private ImageView iconView;

    public TabCustomView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TabCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Attaches the inflated layout to this view, so the findViewById calls below search inside
        // it.
        LayoutInflater.from(context).inflate(R.layout.main_view_tab_custom, this, true);
        titleView = findViewById(R.id.text);
        iconView = findViewById(R.id.icon);
    }

    public void updateTab(String title, @DrawableRes int iconCode) {
        // Only the icon view is checked before both views are used.
        if (iconView == null) {
            return;
        }
        iconView.setImageResource(iconCode);
        titleView.setText(title);
    }

    /**
     * Exposes the title so callers can read or style it beyond these two looks.
     */
    public TextView getTextView() {
        return titleView;
    }

    public void applySelectedStyle() {
        if (iconView == null) {
            return;
        }
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        iconView.setVisibility(View.VISIBLE);
    }

    public void applyUnselectedStyle() {
        if (iconView == null) {
            return;
        }
        titleView.setTextSize(17);
        titleView.setTypeface(Typeface.DEFAULT);
        iconView.setVisibility(View.GONE);
    }

    public void setSelect(boolean isSelect) {
        if (isSelect) {
            applySelectedStyle();
        } else {
            applyUnselectedStyle();
        }
    }
}
