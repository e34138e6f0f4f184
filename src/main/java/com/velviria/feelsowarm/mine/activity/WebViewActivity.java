/*
 * Hosts an in-app web page whose address and optional title come from launch() as intent extras,
 * and adds a back button, a "more" menu, image saving and link routing around it. initData finds
 * the views, then initViews configures the WebView, attaches the JavaScript bridge and the page
 * and chrome clients, and loads the URL. shouldOverrideUrlLoading sends links through handleUrl,
 * which passes some schemes to other apps. A long press on an image requests storage permission
 * and then saves the image. The activity listens on the event bus from creation to destruction so
 * that a login event reloads the page.
 */
package com.velviria.feelsowarm.mine.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.FileUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.dialog.WebMoreDialog;
import com.velviria.feelsowarm.mine.model.MoreJsModel;
import com.velviria.feelsowarm.mine.ui.WebProgressChromeClient;
import com.velviria.feelsowarm.mine.util.WarmWordJavascriptInterface;
import com.velviria.feelsowarm.service.share.ShareService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import oms.mmc.permissionshelper.PermissionHelper;
import oms.mmc.permissionshelper.model.StringPair;
import oms.mmc.permissionshelper.callback.PermissionCallback;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.util.PackageUtils;
import oms.mmc.web.MMCJsCallJavaV2;
import oms.mmc.web.MMCWebChromeClient;
import oms.mmc.web.WebViewHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewActivity extends BaseWarmFeelingActivity {

    /**
     * Title passed in by the caller; when it is empty, the page's own title is shown instead.
     */
    private String title;
    /**
     * Starts as the launch URL and is replaced by each finished page's URL, so sharing uses the
     * page currently shown.
     */
    private String url;
    private TextView titleView;
    WarmWordJavascriptInterface jsInterface;
    /**
     * Latest title reported by the page, preferred over the passed title when sharing.
     */
    private String pageTitle;
    private ProgressBar progressBar;
    private WebView webView;
    private WebViewHelper webHelper;

    /**
     * Does nothing when content is empty or activity is null; content is trimmed before it is used
     * as the URL.
     */
    public static void launch(Activity activity, String title, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (activity != null) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("title_", title);
            intent.putExtra("content_", content.trim());
            activity.startActivity(intent);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
    }

    /**
     * Requires initData to have assigned webView and titleView first, otherwise setupWebView and
     * setScrollBarStyle would get a null view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        title = getIntent().getStringExtra("title_");
        url = getIntent().getStringExtra("content_");

        setupWebView();

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        jsInterface = new WarmWordJavascriptInterface(this, webView);
        // Page scripts reach jsInterface under the name "MMCWKEventClient"; the same interface
        // later supplies the "more" menu entries and receives their callbacks.
        webView.addJavascriptInterface(new MMCJsCallJavaV2(jsInterface), "MMCWKEventClient");

        setTitleText(title);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewActivity.this.url = url;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            // Any certificate error cancels the load rather than proceeding.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        webView.setOnLongClickListener(v -> handleLongClick(v));
        initWebChromeClient();
        webView.loadUrl(url);
    }

    /**
     * Only image hits react; returning false leaves the long press unconsumed, so the WebView's
     * default handling still runs.
     */
    private boolean handleLongClick(View v) {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            // 获取点击图像的URL
            String imageUrl = hitTestResult.getExtra();
            requestStoragePermission(imageUrl);
        }
        return false;
    }

    /**
     * Returning true tells the WebView not to load the URL itself, and false lets it load
     * normally. Branch order matters: the non-"http" test catches every custom scheme before the
     * Play check, and "https" URLs pass that test because they start with "http".
     */
    public boolean handleUrl(String url) {
        if (LogUtil.debug) {
            LogUtil.log("", "shouldOverrideUrlLoading 地址 -------------> " + url);
        }

        if (url.startsWith("http://weixin.qq.com/r/")) {
            // If the URL cannot be opened outside the app, returning false lets the WebView load
            // it instead.
            boolean success = DensityUtils.openWeixinUrl(this, url, false);
            if (!success) {
                return false;
            }
        } else if (url.endsWith(".apk")) {

            // A failed download hands the .apk URL back to the WebView.
            boolean success = DensityUtils.downloadApk(this, url);
            if (!success) {
                return false;
            }

        } else if (url.startsWith("wtai:")) {
            url = url.replace("wtai://wp/mc;", "tel:");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.startActivity(intent);
            } catch (Exception e) {
                return false;
            }
        } else if (!url.startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.startActivity(intent);
            } catch (Exception e) {
                return false;
            }
        } else if (url.contains("https://play.google.com") && url.contains("id=")) {
            // Takes the text after the first "id=" up to the next "&", e.g.
            // "...details?id=a.b.c&hl=en" gives "a.b.c". The URL is consumed even when the app is
            // already installed, so nothing opens in that case.
            String packageName = url.split("id=")[1].split("&")[0];
            // open the store page only when the app is not installed
            if (PackageUtils.getPackageInfo(this, packageName) == null) {
                DensityUtils.openGooglePlay(this, packageName);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Applies the helper's default settings and appends an identifier built from the app's version
     * name to the user agent, so pages can recognise this client.
     */
    public void setupWebView() {
        webHelper = new WebViewHelper(webView);
        webHelper.applyDefaultSettings();

        String versionName = PackageUtils.getVersionName(getActivity());
        String buildWebUrl = DensityUtils.buildWebUrl(getActivity(), "warmword", false, "200", versionName, "-");
        webHelper.appendUserAgent(buildWebUrl);
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    public void onClick(int resId) {
        super.onClick(resId);
        // Back walks the WebView history first and closes the screen only when there is no history
        // left.
        if (resId == R.id.mine_web_back) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if (resId == R.id.mine_web_more) {
            // Menu entries come from jsInterface; ids 0, 1 and 2 are handled natively as reload,
            // close and share, and any other id calls the entry's JavaScript callback with no
            // data.
            WebMoreDialog dialog = new WebMoreDialog(jsInterface.getMoreJsList());
            dialog.setCallBack(new BaseCallBack<MoreJsModel>() {
                @Override
                public void call(MoreJsModel moreJs) {
                    handleMoreJs(moreJs);
                }

                public void handleMoreJs(MoreJsModel moreJs) {
                    switch (moreJs.getId()) {
                        case 0:
                            webView.reload();
                            break;
                        case 1:
                            finish();
                            break;
                        case 2:
                            sharePage();
                            break;
                        default:
                            jsInterface.onCallBack(moreJs.getCallback(), null);
                            break;
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), WebMoreDialog.class.getSimpleName());
        }
    }

    @Override
    protected void initData() {
        titleView = findViewById(R.id.mine_web_title);
        webView = findViewById(R.id.ncoin_recharge_protocol);
        progressBar = findViewById(R.id.mine_web_pg);
        findViewById(R.id.mine_web_back).setOnClickListener(this);
        findViewById(R.id.mine_web_more).setOnClickListener(this);
    }

    /**
     * Uses the page's title, falls back to the passed title, and shares the last finished URL
     * through the ShareService looked up by its simple class name.
     */
    private void sharePage() {
        String shareTitle = pageTitle;
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = title;
        }
        ShareService shareService = (ShareService) Router.getInstance().getService(ShareService.class.getSimpleName());
        shareService.share(this, shareTitle, String.format(Locale.CHINA, "点击抢先看", shareTitle), url, R.drawable.base_app_icon_share);
    }

    /**
     * Hardware back mirrors the on-screen back button: web history first, then the default
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the JavaScript interface react when the screen leaves the foreground.
        jsInterface.onPause();
    }

    /**
     * The bridge lets the chrome client start activities for result; those results return through
     * onActivityResult to webHelper.
     */
    public void initWebChromeClient() {
        final ActivityResultBridge resultBridge = new ActivityResultBridge();
        WebProgressChromeClient webChromeClient = new WebProgressChromeClient(getActivity(), progressBar, resultBridge) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title is always recorded for sharing, but it replaces the header only
                // when the caller gave no title.
                pageTitle = view.getTitle();
                if (TextUtils.isEmpty(WebViewActivity.this.title)) {
                    setTitleText(pageTitle);
                }
            }
        };
        webHelper.setChromeClient(webChromeClient);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and then detached from its parent; the cast assumes it is still
        // attached.
        webView.destroy();
        ((ViewGroup) webView.getParent()).removeView(webView);
        EventBusUtils.unregister(this);
    }

    /**
     * Treats "http"/"https" addresses as remote images loaded by Glide; anything else is handled
     * as a data URI and decoded off the main thread.
     */
    private void saveImage(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (imageUrl.startsWith("http")) {
            saveRemoteImage(imageUrl);
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> saveBase64Image(imageUrl));
        }
    }

    /**
     * Runs on a pool thread, so both toasts are posted back to the UI thread. The data after the
     * first "base64," is decoded into a timestamp-named .jpg in the app root folder. Input without
     * that marker makes split(...)[1] throw, and the catch reports failure.
     */
    private void saveBase64Image(String imageUrl) {
        try {
            String path_ = FileUtils.getAppRootPath();
            File appDir = new File(path_);
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            String base64Str = imageUrl.split("base64,")[1];
            byte[] decodedBytes = Base64.decode(base64Str, Base64.DEFAULT);
            fos.write(decodedBytes);
            fos.flush();
            fos.close();
            //更新图库
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            sendBroadcast(intent);
            runOnUiThread(() -> showSaveSuccess());
        } catch (Exception e) {
            runOnUiThread(() -> showSaveFail());
        }
    }

    private void showSaveSuccess() {
        ToastUtils.getInstance().show(this, R.string.pic_save_success);
    }

    private void showSaveFail() {
        ToastUtils.getInstance().show(this, R.string.pic_save_fail);
    }

    /**
     * Glide delivers the bitmap on the main thread, so the toasts here are shown directly. A null
     * result from saveBitmap shows no message at all.
     */
    private void saveRemoteImage(String imageUrl) {
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                File appDir = FileUtils.saveBitmap(bitmap, FileUtils.getAppRootPath(), System.currentTimeMillis() + ".png", 100, false);
                if (appDir != null) {
                    //更新图库
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(appDir));
                    sendBroadcast(intent);
                    ToastUtils.getInstance().show(getActivity(), R.string.pic_save_success);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                ToastUtils.getInstance().show(getActivity(), R.string.pic_save_fail);
            }
        };
        // asBitmap makes animated images decode to a single still frame.
        Glide.with(this).asBitmap() //强行制定GIF为静态图片
                .load(imageUrl)
                .into(simpleTarget);
    }

    /**
     * Saving starts only after write access is granted; a final denial shows one toast per denied
     * permission.
     */
    private void requestStoragePermission(String imageUrl) {
        StringPair[] permissionPairs = {new StringPair(getActivity(), R.string.base_storage_permission, R.string.base_storage_permission_intro)};
        PermissionHelper.requestPermissions((FragmentActivity) getActivity(),
                new PermissionCallback((FragmentActivity) getActivity(), permissionPairs) {
                    @Override
                    public void onFinalDeniedAfter(List<String> deniedPermissions) {
                        for (String permission : deniedPermissions) {
                            ToastUtils.getInstance().show(WebViewActivity.this.getActivity(), "请打开" + permission + "权限");
                        }
                    }

                    @Override
                    public void onGranted() {
                        saveImage(imageUrl);
                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Delivered on the main thread, so a login elsewhere in the app reloads the page with the new
     * login state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage message) {
        if ("user_login_".equals(message.getAction())) {
            webView.reload();
        }
    }

    /**
     * Routes the chrome client's startActivityForResult calls to this activity so that the results
     * arrive in onActivityResult.
     */
    public class ActivityResultBridge implements MMCWebChromeClient.WebViewEventCallBack {

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            getActivity().startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webHelper != null) {
            webHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
