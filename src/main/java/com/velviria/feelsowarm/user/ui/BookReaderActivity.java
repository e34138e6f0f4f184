/*
 * Activity with no action bar that creates a YmWebView in code, adds it to the content container
 * and opens its book store straight away. The back view finishes the activity. On destroy the web
 * view is removed from the container before it is destroyed.
 */
package com.velviria.feelsowarm.user.ui;

import android.view.View;
import android.view.ViewGroup;

import com.iBookStar.views.YmWebView;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.user.R;

public class BookReaderActivity extends BaseWarmFeelingActivity {

    private ViewGroup container;
    YmWebView webView;

    @Override
    protected void initData(){}

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_book_reader;
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.vBack).setOnClickListener(this::onBackClicked);
        container = findViewById(R.id.content);

        webView = new YmWebView(this);
        container.addView(webView);
        // Called once the view is attached to the container.
        webView.openBookStore();
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Detaching it from the view tree before destroy() keeps the destroyed view out of the
            // layout.
            container.removeView(webView);
            webView.destroy();
        }
    }
}
