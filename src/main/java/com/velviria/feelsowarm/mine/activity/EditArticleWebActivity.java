/*
 * Hosts a web page that edits HTML and returns the edited HTML to the caller under key_data_ with
 * RESULT_OK. The starting content comes from the intent and goes to a MineJavascriptInterface that
 * the page can call through the MMCWKEventClient bridge. initData binds the WebView and buttons,
 * and initViews reads the content and then loads the editor page. Confirm asks the page for its
 * HTML through evaluateJavascript; the reply is unwrapped from its quotes and unescaped before
 * being returned. Back and the toolbar arrow finish without a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.velviria.feelsowarm.mine.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.util.MineJavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.PackageUtils;
import oms.mmc.web.MMCJsCallJavaV2;
import oms.mmc.web.WebViewHelper;

public class EditArticleWebActivity extends BaseWarmFeelingActivity implements View.OnClickListener {
    private WebView webView;

    private String content;
    private MineJavascriptInterface jsInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_edit_article_web;
    }

    /**
     * Serves as the key for both the input extra and the result extra.
     */
    private static final String KEY_DATA = "key_data_";

    /**
     * A null value becomes "", so the editor never receives null from this path.
     */
    public static void start(Activity activity, String data, int requestCode) {
        if (data == null) {
            data = "";
        }
        Intent intent = new Intent(activity, EditArticleWebActivity.class);
        intent.putExtra(KEY_DATA, data);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initViews() {
        // content must be read before loadEditorPage, because the JS interface is built from it.
        content = getIntent().getStringExtra(KEY_DATA);
        loadEditorPage();
    }

    @Override
    protected void initData() {
        webView = findViewById(R.id.mine_release_edit_webview);

        findViewById(R.id.mine_release_edit_confirm).setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.mine_release_edit_titlebar);
        toolbar.setNavigationOnClickListener(this::onNavClick);
    }

    private void onNavClick(View view) {
        closePage();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadEditorPage() {
        // The generated client string and a fixed {nw/100} token are appended to the default user
        // agent.
        WebViewHelper helper = new WebViewHelper(webView);
        helper.applyDefaultSettings();
        String clientv = PackageUtils.getVersionName(getActivity());
        String ua = DensityUtils.getUserAgent(getActivity(), "", false, null, clientv, "100");
        helper.appendUserAgent(ua);
        helper.appendUserAgent("{nw/100}");
        jsInterface = new MineJavascriptInterface(this, null, webView, null, content);
        // The page reaches jsInterface through the JavaScript global named MMCWKEventClient.
        webView.addJavascriptInterface(new MMCJsCallJavaV2(jsInterface), "MMCWKEventClient");

        String url = HttpApi.getH5Url("/editor");
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mine_release_edit_confirm) {
            confirm();
        }
    }

    private void confirm() {
        // evaluateJavascript hands the result back asynchronously as a JSON-encoded value, so a
        // string arrives quoted and escaped.
        webView.evaluateJavascript("javascript:getHtmlString()", this::onHtmlReceived);
    }

    private void onHtmlReceived(String html) {
        StringBuilder builder = new StringBuilder(html);
        if (builder.charAt(0) == '\"' && builder.charAt(builder.length() - 1) == '\"') {
            builder.delete(0, 1);
            builder.delete(builder.length() - 1, builder.length());
        }
        content = unescapeJsString(builder.toString());
        Intent intent = new Intent();
        intent.putExtra(KEY_DATA, content);
        setResult(RESULT_OK, intent);
        finish();
    }

    private static String unescapeJsString(String s) {
        try {
            return new JSONArray("[\"" + s + "\"]").getString(0);
        } catch (JSONException e) {
            return s.replace("\\u003C", "<");
        }
    }

    /**
     * Finishes directly without setting a result.
     */
    @Override
    public void onBackPressed() {
        closePage();
    }

    private void closePage() {
        finish();
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
