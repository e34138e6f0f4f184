/*
 * Holds the update details that UpdateChecker pushes in through its chained setters, then builds
 * and shows UpdateDialog from them. Showing the dialog stores today's date as SP_DATE, and closing
 * it updates SP_CLOSE_TIME and SP_VERSION. UpdateChecker reads those three values back to limit
 * how often the dialog appears. The download button opens downloadUrl in whatever app handles it.
 */
package com.velviria.feelsowarm.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import oms.mmc.util.DensityUtils;

/**
 * @desc：管理器
 */
public class UpdateManager {

    public static UpdateManager instance;

    private UpdateDialog dialog;

    private String downloadUrl;
    private String downloadDir= Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Download/";
    private String content;
    private String fileName;
    private String version;
    private String title;
    private int guideType=0;
    private int isMyself=1;
    private boolean forceUpdate = false;
    private boolean dismissed=false;
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {
        downloadUrl="";
        content ="";
        title ="";
        fileName ="";
        version ="";
    }

    /**
     * Does nothing on a finished activity and does not call the callback in that case.
     */
    public void showDialog(Context context, BaseCallBack<Boolean> mCallBack) {
        if (DensityUtils.isActivityFinished(context)) {
            return;
        }
        //更新弹窗
        MobclickAgent.onEvent(context,"mmc_update_version","弹出更新对话框");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String m = sdf.format(new Date());
        // From now on, checkUpdate skips checks for the rest of the day unless guideType is 2.
        SpUtils.putString("SP_DATE", m);

        boolean forceUpdate;
        // Only guideType 2 gives a dismissible dialog; every other value forces it, with no cancel
        // and back exiting the app.
        if (guideType == 2) {
            forceUpdate = false;
        } else {
            forceUpdate = true;
        }
        UpdateDialog.Builder builder = new UpdateDialog.Builder(context)
                                        .setMessage(content)
                                        .setForceUpdate(forceUpdate)
                                        .setDownloadListener(v -> openDownloadUrl(context,v))
                                        .setDismissListener(() -> onDialogClosed(context));
        dialog = builder.build();

        try {
            // true is reported before show, and an exception from show is only logged.
            mCallBack.call(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDownloadUrl(Context context,View v){
        //打开下载链接
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Either the server's link or the saved APK's address, whichever setDownloadUrl kept last.
        intent.setData(Uri.parse(downloadUrl));
        // lets the installer read an update already saved, given as a content: URI (ApkUtils)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onDialogClosed(Context context) {
        dialog.dismiss();
        // Closing again for the same version adds one, and a new version restarts at 1. For
        // example, two earlier closes of one version become 3, after which background checks stop
        // offering that version.
        int closeTimes = (int) SpUtils.getObject(context, "SP_CLOSE_TIME", 0);
        String lastVersion = (String)SpUtils.getObject(context, "SP_VERSION", "");
        if (lastVersion.equals(version)){
            SpUtils.putInt("SP_CLOSE_TIME", closeTimes + 1);
        } else {
            SpUtils.putInt("SP_CLOSE_TIME", 1);
            SpUtils.putString("SP_VERSION", version);
        }
    }

    public UpdateManager setDownloadUrl(String downloadUrl) {
        // A null address (no saved APK, see ApkUtils) keeps the one set before.
        if (downloadUrl != null) this.downloadUrl = downloadUrl;
        return this;
    }
    public UpdateManager setGuideType(int guideType){
        this.guideType=guideType;
        return this;
    }
    public UpdateManager setContent(String content) {
        this.content = content;
        return this;
    }

    public UpdateManager setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public UpdateManager setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    public UpdateManager setTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateManager setMyself(int isMyself) {
        this.isMyself = isMyself;
        return this;
    }

    public UpdateManager setVersion(String version) {
        this.version = version;
        return this;
    }
}
