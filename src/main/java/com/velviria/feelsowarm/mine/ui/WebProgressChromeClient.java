/*
 * A web chrome client that mirrors page load progress on the given bar. The bar is hidden when
 * progress reaches 100 and otherwise shown with the current value.
 */
package com.velviria.feelsowarm.mine.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import oms.mmc.web.MMCWebChromeClient;

public class WebProgressChromeClient extends MMCWebChromeClient {

    private ProgressBar progressBar;

    public WebProgressChromeClient(Activity activity, ProgressBar progressBar, WebViewEventCallBack webViewEventCallBack) {
        super(activity, webViewEventCallBack);
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }
}
