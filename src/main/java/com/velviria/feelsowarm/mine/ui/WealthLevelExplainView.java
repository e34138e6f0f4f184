/*
 * A linear layout that inflates the wealth-level explanation layout into itself when constructed.
 * setTextViewData looks up the text view in that inflated content on each call and sets the given
 * text, so it works only after construction.
 */
package com.velviria.feelsowarm.mine.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.mine.R;

public class WealthLevelExplainView extends LinearLayout {

    private View contentView;
    private TextView mExplainText;

    public WealthLevelExplainView(Context context) {
        super(context);
        initView();
    }

    public WealthLevelExplainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WealthLevelExplainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.mine_wealth_level_explain_view, this, true);
    }

    public void setTextViewData(String data) {
        mExplainText = contentView.findViewById(R.id.mine_wealth_level_explain_tv);
        mExplainText.setText(data);
    }
}
