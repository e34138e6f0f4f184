/*
 * Fragment that shows a web page from WebIntentParams in a WebView created at runtime, with a
 * progress bar, a reload panel and JavaScript bridges. newInstance stores the params in the
 * arguments; onCreate checks the arguments, the params and the URL, finishing the host activity if
 * any is missing, and creates a pay helper only when a product id is set. onViewCreated then calls
 * initViews, which builds the WebView, configures it through WebViewHelper, attaches the clients
 * and bridges, and loads the URL. The inner clients share the fragment's progressBar, webView and
 * reloadLayout to switch between the page and the reload panel, and activity results are passed on
 * to both helpers.
 */
package oms.mmc.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.sdk_pay.R;

import oms.mmc.app.core.ActivityLifeCallback;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.util.PackageUtils;
import oms.mmc.versionhelper.VersionPayListener;
import oms.mmc.web.IGetPayActivity;
import oms.mmc.web.JsCallJavaHandler;
import oms.mmc.web.MMCJsCallJava;
import oms.mmc.web.MMCJsCallJavaV2;
import oms.mmc.web.MMCWebChromeClient;
import oms.mmc.web.UrlLoadingWebViewClient;
import oms.mmc.web.WebIntentParams;
import oms.mmc.web.WebPayActivity;
import oms.mmc.web.WebViewHelper;

public class WebBrowserFragment extends BaseFragment implements ActivityLifeCallback, VersionPayListener {
    public static final String TAG = "WebBrowserFragment";
    public WebView webView;
    public ProgressBar progressBar;
    public View reloadLayout;
    /**
     * Stays null when onCreate stopped early; onViewCreated checks it before any view is built.
     */
    public WebIntentParams intentParams;
    public WebViewHelper webHelper;
    /**
     * Only created when the params carry a product id; otherwise null, and code using it checks
     * first.
     */
    public WebPayActivity payHelper;
    /**
     * Built lazily on the first showSslWarning call and reused afterwards.
     */
    private AlertDialog sslDialog;

    public static WebBrowserFragment newInstance(WebIntentParams params) {
        WebBrowserFragment f = new WebBrowserFragment();
        Bundle args = new Bundle();
        // With null params no arguments are set, so onCreate finds none and finishes the host
        // activity.
        if (params != null) {
            args.putSerializable("com_velviria_web_intent_params", params);
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Each failed check finishes the host activity and returns before setupPayHelper, leaving
        // the later fields null.
        if (args == null) {
            LogUtil.log(TAG, "getArguments 参数不能为空");
            getActivity().finish();
            return;
        }

        intentParams = (WebIntentParams) args.getSerializable("com_velviria_web_intent_params");
        if (intentParams == null) {
            LogUtil.log(TAG, "WebIntentParams 必须不能为空");
            getActivity().finish();
            return;
        }

        if (TextUtils.isEmpty(intentParams.getUrl())) {
            LogUtil.log(TAG, "Url不能为空");
            getActivity().finish();
            return;
        }
        setupPayHelper(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is not inflated here; initViews creates one and adds it into web_container.
        return inflater.inflate(R.layout.oms_mmc_webbrowser_no_webview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips building views when onCreate stopped early, since initViews and loadUrl read
        // intentParams.
        if (intentParams == null || TextUtils.isEmpty(intentParams.getUrl())) {
            return;
        }
        initViews();
    }

    public void setupPayHelper(Bundle savedInstanceState) {
        if (intentParams == null) return;
        // Payment is only wired up when there is a product id; the saved state is passed to
        // initPay and pay callbacks come back to this fragment.
        if (TextUtils.isEmpty(intentParams.getProductId())) {
            return;
        }
        payHelper = new WebPayActivity();
        payHelper.initPay(savedInstanceState);
        payHelper.setPayListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to both helpers, pay helper first; either is skipped while null.
        if (payHelper != null) {
            payHelper.handleActivityResult(requestCode, resultCode, data);
        }

        if (webHelper != null) {
            webHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is hidden and emptied before super.onDestroy, then destroyed afterwards; any
        // error from destroy is ignored and the field is cleared so the fragment no longer holds
        // it.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
        }

        super.onDestroy();
        if (webView != null) {
            try {
                webView.destroy();
            } catch (Throwable e) {

            }
            if (webView != null) {
                webView = null;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // True means history was stepped back and the back press is used up; false lets the host
        // handle it.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void reloadUrl() {
        webView.reload();
    }

    public void initViews() {
        progressBar = (ProgressBar) findView(R.id.web_progressbar);
        reloadLayout = findView(R.id.web_reload_layout);
        FrameLayout webContainer = (FrameLayout) findView(R.id.web_container);

        // The WebView uses the activity as its context and is added at index 0, so later children
        // of the container are drawn above it.
        webView = new WebView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView, 0, params);


        // The reload panel stays hidden until a load error; tapping it reloads the current page.
        reloadLayout.setVisibility(View.GONE);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.onViewClick(v);
                webView.reload();
            }
        });

        // Order matters: setupWebHelper creates webHelper, which the next three calls use, and
        // loadUrl runs last so the clients and bridges are in place before the first request.
        setupWebHelper();
        setupWebViewClient();
        setupWebChromeClient();
        setupJsBridge();
        loadUrl();
    }

    public void loadUrl() {
        String url = intentParams.getUrl();
        String channel = intentParams.getChannel();
        // The channel is appended only if it is non-empty and the URL does not already contain the
        // text "channel". Example with channel "x": "page" becomes "page?channel=x", and
        // "page?id=1" becomes "page?id=1&channel=x".
        if (!TextUtils.isEmpty(channel) && !url.contains("channel")) {
            boolean alreadyQuery = url.contains("?");
            if (alreadyQuery) {
                url += "&";
            } else {
                url += "?";
            }
            url += "channel=" + channel;
        }

        if (LogUtil.DEBUG) {
            LogUtil.log(TAG, "WebView 加载的链接：" + url);
        }
        webView.loadUrl(url);
    }

    /**
     * Used to show JavaScript alerts in debug builds.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.com_velviria_pay_confirm, new DialogInterface.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                AutoDataTracker.onDialogClick(dialog, which);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void setupJsBridge() {
        // The pay activity class defaults to MMCPayActivity unless the host activity implements
        // IGetPayActivity and supplies its own.
        Class clss = MMCPayActivity.class;
        if (getActivity() instanceof IGetPayActivity) {
            clss = ((IGetPayActivity) getActivity()).getPayActClass();
        }
        JsCallJavaHandler jsHandler = new JsCallJavaHandler(getActivity(), clss, webView, intentParams);
        // The same handler is exposed under two JavaScript names, so pages using either interface
        // reach the same code.
        webHelper.addJsInterface(new MMCJsCallJava(jsHandler), "lingjiWebApp");
        webHelper.addJsInterface(new MMCJsCallJavaV2(jsHandler), "MMCWKEventClient");
    }

    public void setupWebChromeClient() {
        ActivityCallback activityCallback = new ActivityCallback();
        ProgressChromeClient chromeClient = new ProgressChromeClient(getActivity(), activityCallback);
        webHelper.setChromeClient(chromeClient);
    }

    public void setupWebViewClient() {
        PageErrorClient pageErrorClient = new PageErrorClient(getActivity());
        webHelper.setWebClient(pageErrorClient);
    }

    public void setupWebHelper() {
        webHelper = new WebViewHelper(webView);
        webHelper.applyDefaultSettings();
        String onlinePayVersion = intentParams.getOnlinePayVersion();
        // The online pay version goes into the user agent only when a product id is set; otherwise
        // null is passed.
        if (TextUtils.isEmpty(intentParams.getProductId())) {
            onlinePayVersion = null;
        }
        String version = PackageUtils.getVersionName(getActivity());
        String ua = DensityUtils.getUserAgent(getActivity(), intentParams.getAppSpell(), intentParams.isgm(), onlinePayVersion, version, intentParams.getNwVersion());
        webHelper.appendUserAgent(ua);
    }

    public class PageErrorClient extends UrlLoadingWebViewClient {
        /**
         * Reset at each page start, set by onReceivedError, and read in onPageFinished to choose
         * between the page and the reload panel.
         */
        private boolean pageError = false;

        public PageErrorClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageError = false;
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // An error during the load keeps the reload panel up; only a clean load reveals the
            // page and calls MMCReady in it.
            if (pageError) {
                webView.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                //通知页面渲染已经完成
                webView.loadUrl("javascript:MMCReady()");
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Do not load a page whose certificate fails validation
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The reload panel is shown at once; onPageFinished keeps it because pageError stays
            // true until the next page start.
            pageError = true;
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
        }
    }


    public class ProgressChromeClient extends MMCWebChromeClient {

        public ProgressChromeClient(Activity activity, WebViewEventCallBack callBack) {
            super(activity, callBack);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 100 hides the bar; any other value shows it at that progress, e.g. 40 shows the bar
            // at 40.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // In debug builds the alert text is also shown in a native dialog; the base client
            // still handles the alert.
            if (LogUtil.DEBUG) {
                showAlert("WebView Alert消息", "地址 : " + url + "\n" + "消息 : " + message);
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * Lets the chrome client launch activities for a result through the host activity.
     */
    public class ActivityCallback implements MMCWebChromeClient.WebViewEventCallBack {
        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            getActivity().startActivityForResult(intent, requestCode);
        }
    }

    public void showSslWarning(final SslErrorHandler handler) {
        // The dialog is created once and kept; setCancelable(false) forces a choice between
        // proceeding and cancelling the SSL load, and it is only shown when not already on screen.
        if (sslDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.oms_mmc_webView_ssl_warming_title));
            builder.setMessage(getString(R.string.oms_mmc_webView_ssl_warming));
            builder.setPositiveButton(getString(R.string.oms_mmc_webView_ssl_continue), new DialogInterface.OnClickListener() {
                @Override
                @AutoDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    AutoDataTracker.onDialogClick(dialog, which);
                    handler.proceed();
                }
            });
            builder.setNegativeButton(getString(R.string.oms_mmc_webView_ssl_cancel), new DialogInterface.OnClickListener() {
                @Override
                @AutoDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    AutoDataTracker.onDialogClick(dialog, which);
                    handler.cancel();
                }
            });
            builder.setCancelable(false);
            sslDialog = builder.create();
        }
        if (sslDialog != null && !sslDialog.isShowing()) {
            sslDialog.show();
        }
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInState) {

    }

    @Override
    public void onPaySuccess(String response) {

    }

    @Override
    public void onPayFailture() {

    }

    @Override
    public void onPayCancel() {

    }
}
