// Stand-in for the vendor-only iBookStar novel SDK (com.iBookStar.views, novel reader host; no registry
// serves it): in place of the book store page this view shows that the novel reader is not available.
package com.iBookStar.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YmWebView extends FrameLayout {
    private final TextView messageView;

    public YmWebView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        messageView = new TextView(context);
        messageView.setTextColor(0xFF999999);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows that the book store can't be opened. */
    public void openBookStore() {
        messageView.setText(YmConfig.NOT_AVAILABLE);
    }

    public void destroy() {
        removeAllViews();
    }
}
