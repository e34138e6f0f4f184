/*
 * Decides for each URL whether the WebView should load a navigation itself or hand it to the
 * system. Special links open external apps or downloads and return true, while ordinary http(s)
 * pages return false and load in place. Any handler that fails also returns false, leaving the URL
 * to the WebView.
 */
package oms.mmc.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.util.PackageUtils;

/**
 * Url拦截器
 * 
 * 
 * 【功能一】处理path以http://weixin.qq.com/r/开头的微信二维码显示<br>
 * 【功能二】处理以.apk结尾的安装包<br>
 * 【功能三】处理tel跳转<br>
 * 【功能四】处理非http链接的跳转<br>
 * 【功能五】处理到Google市场下载<br>
 */
public class UrlLoadingWebViewClient extends WebViewClient {
    public static final String TAG = "a";

    private Context context;

    public UrlLoadingWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    /**
     * Branch order matters: the QR prefix and the .apk suffix are checked before the generic
     * non-http test, and https URLs fall into the last branch because they start with http.
     */
    public boolean handleUrl(WebView view, String url) {
        if (LogUtil.DEBUG) {
            LogUtil.debug(TAG, "shouldOverrideUrlLoading 地址 -------------> " + url);
        }
        if (url.startsWith("http://weixin.qq.com/r/")) { // 处理path以http://weixin.qq.com/r/开头的微信二维码显示
            if (!DensityUtils.openUrl(context, url, false)) {
                return false;
            }
        } else if (url.endsWith(".apk")) {// 处理以.apk结尾的安装包
            if (!DensityUtils.downloadApk(context, url)) {
                return false;
            }
        } else if (url.startsWith("wtai:")) {//处理tel跳转
            String replaceAll = url.replace("wtai://wp/mc;", "tel:");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(replaceAll));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                return false;
            }
        } else if (!(url.startsWith("http"))) {//处理非http链接的跳转
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                return false;
            }
        } else {//处理到Google市场下载
            if (url.contains("https://play.google.com") && url.contains("id=")) {
                // Takes the text between id= and the next &, e.g. ...details?id=com.a.b&hl=en
                // gives com.a.b; the store opens only if that package is not installed, and the
                // URL counts as handled either way.
                String appPkg = url.split("id=")[1].split("&")[0];
                if (PackageUtils.getPackageInfo(context, appPkg) == null) {
                    DensityUtils.openGooglePlay(context, appPkg);
                }
            } else {
                return false;
            }
        }

        return true;
    }

}
