package com.velviria.core.action.messagehandle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.velviria.core.action.R;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default handling of push message actions; an app overrides the ones it handles its own way
 * (custom events and in-app modules are the app's, so here they open the app with the content
 * attached as the launch intent's extra {@link #EXTRA_PUSH_CONTENT}).
 */
public class BaseMessageHandler implements PushMessageHandler {

    private static final String TAG = "BaseMessageHandler";
    public static final String EXTRA_PUSH_CONTENT = "push_message_content";

    @Override
    public void launchApp(Context context) {
        launchApp(context, null);
    }

    private void launchApp(Context context, String content) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra(EXTRA_PUSH_CONTENT, content);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void openInnerUrl(Context context, String url) {
        WebBrowserActivity.startWebBrowser(context, url);
    }

    @Override
    public void openUrl(Context context, String url) {
        DensityUtils.openUrl(context, url);
    }

    @Override
    public void openBaoku(Context context, String data) {
        openInnerUrl(context, data);
    }

    @Override
    public void openMarket(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.log(TAG, "没有应用市场: " + e.getMessage());
        }
    }

    /**
     * Downloads and installs the app described by data (see AppInfo) through DownLoadAppService,
     * after asking the user first when confirmDownload is set and an activity can show the
     * question.
     */
    @Override
    public void openDownLoadApp(final Context context, final String data, boolean confirmDownload) {
        if (confirmDownload && context instanceof Activity && !DensityUtils.isActivityFinished(context)) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.push_download_app_confirm)
                    .setPositiveButton(R.string.push_download_app_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload(context, data);
                        }
                    })
                    .setNegativeButton(R.string.push_download_app_cancel, null)
                    .show();
        } else {
            startDownload(context, data);
        }
    }

    private void startDownload(Context context, String data) {
        Intent intent = new Intent(context, DownLoadAppService.class);
        intent.putExtra("PUSH_APP_URL_DATA", data);
        intent.putExtra("push_app_url_is_show_notification", true);
        context.startService(intent);
    }

    /**
     * data is {"title":..,"content":..} (or plain text): shown in a dialog on an activity,
     * otherwise as a toast.
     */
    @Override
    public void openTipDialog(Context context, String data) {
        String title = null;
        String content = data;
        try {
            JSONObject json = new JSONObject(data);
            title = json.optString("title");
            content = json.optString("content");
        } catch (JSONException ignored) {
            // plain text
        }
        if (context instanceof Activity && !DensityUtils.isActivityFinished(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if (!TextUtils.isEmpty(content)) {
            Toast.makeText(context, content, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void openCustomerEvent(Context context, String content) {
        LogUtil.log(TAG, "自定义事件: " + content);
        launchApp(context, content);
    }

    @Override
    public void openInnerMoudle(Context context, String content) {
        LogUtil.log(TAG, "应用内模块: " + content);
        launchApp(context, content);
    }

    @Override
    public void openUrlWithScreenLock(Context context, String url) {
        openInnerUrl(context, url);
    }

    @Override
    public void openInnerMoudleWithScreenLock(Context context, String content) {
        openInnerMoudle(context, content);
    }

    /**
     * Brings the app to the front after a lock-screen message could not be shown.
     */
    @Override
    public void onRemedyScreenLock(Context context, String data) {
        launchApp(context, data);
    }
}
