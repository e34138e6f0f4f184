/*
 * Wraps one WebView to apply a fixed settings profile, extend its user agent, attach the URL and
 * chrome clients and register JS interfaces. The helper keeps the clients it installs so later
 * activity results can be forwarded to the chrome client.
 */
package oms.mmc.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import oms.mmc.util.LogUtil;

/**
 * WebView辅助类
 */
public class WebViewHelper {
    protected static final String TAG = "d";

    protected WebView webView;
    protected WebSettings settings;
    protected Context context;

    protected UrlLoadingWebViewClient webClient;
    protected MMCWebChromeClient chromeClient;

    /**
     * Context and settings are captured once from the WebView; all later calls change that same
     * settings object.
     */
    public WebViewHelper(WebView webView) {
        this.webView = webView;
        context = this.webView.getContext();
        settings = this.webView.getSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void applyDefaultSettings() {
        settings.setSaveFormData(false);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mixed content mode exists only from Lollipop on, so older versions keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // https页面只加载http图片等被动资源,不加载http脚本
        }
    }

    /**
     * Appends after a space to whatever user agent is current, so calling this twice appends the
     * suffix twice.
     */
    public void appendUserAgent(String userAgent) {
        String useragent = settings.getUserAgentString();
        settings.setUserAgentString(useragent + " " + userAgent);
        if (LogUtil.DEBUG) {
            LogUtil.debug(TAG, "UA------------------>" + settings.getUserAgentString());
        }
    }

    /**
     * A null client is ignored and the previously installed one stays.
     */
    public void setWebClient(UrlLoadingWebViewClient webClient) {
        if (webClient != null) {
            this.webClient = webClient;
            webView.setWebViewClient(webClient);
        }
    }

    public void setChromeClient(MMCWebChromeClient chromeClient) {
        if (chromeClient != null) {
            this.chromeClient = chromeClient;
            webView.setWebChromeClient(chromeClient);
        }
    }

    public void addJsInterface(Object object, String interfaceName) {
        webView.addJavascriptInterface(object, interfaceName);
    }

    /**
     * Does nothing until setChromeClient has installed a client.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (chromeClient != null) {
            chromeClient.handleActivityResult(requestCode, resultCode, data);
        }
    }


}
