/*
 * Asks a version endpoint whether a newer build exists, decides whether to offer it, and passes
 * the details to UpdateManager, which shows the update dialog. checkUpdate may skip the request
 * for the rest of the day. Otherwise requestVersion sends an OkGo GET, and parseResponse copies
 * the JSON reply into this singleton's fields and stores flags through SpUtils. downloadApk then
 * reads those same fields on a worker thread to configure UpdateManager, and shows the dialog back
 * on the UI thread. The outcome goes to the BaseCallBack: true when a dialog is shown, false on
 * most other paths.
 */
package com.velviria.feelsowarm.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.init.AppConfig;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.main.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * @desc：链接并进行请求
 */
public class UpdateChecker {

    /**
     * Shared instance; the update fields below stay on it between parseResponse writing them and
     * downloadApk's thread reading them.
     */
    public static UpdateChecker instance;

    /**
     * Created only for foreground checks (isBack false), and dismissed either in onFinish or in
     * downloadApk's UI runnable.
     */
    private ProgressDialog progressDialog;

    /**
     * On background checks the same version stops being offered once the stored close count
     * reaches this; for example, 3 closes of one version gives no dialog.
     */
    private int maxCloseTimes=3;
    /**
     * When true, checkUpdate skips its once-a-day check.
     */
    private boolean forceCheck=false;

    /**
     * Taken from the server. The value 2 makes the dialog dismissible and lifts the daily limit,
     * and the value 1 is downgraded to 0 unless the check runs in the background, is not in
     * English, and is on Wi-Fi.
     */
    private int guideType=0;
    /**
     * Taken from the server; the value 0 together with an installed appBundle package means
     * nothing is offered.
     */
    private int isMyself=1;
    private String appUrl="";
    private String appContent="";
    private String appTitle="";
    private String appVersion="";
    private String appBundle="";

    /**
     * OkGo cache entry that is removed before each foreground request.
     */
    private String cacheKey = "upateVersionKey";

    /**
     * Creates the instance lazily on first use.
     */
    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    private UpdateChecker() {
    }

    /**
     * 检测版本信息
     * @param activity 当前页面
     * @param appId 应用id
     * @param isEn 为true时请求lang=2
     * @param mCallBack 回调是否弹出了更新对话框
     */
    public void checkUpdate(Activity activity, String appId, boolean isEn, BaseCallBack<Boolean> mCallBack) {
        // guideType as stored by the last parseResponse that found an update.
        int type = SpUtils.getInt("guideType");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // SP_DATE is written by UpdateManager.showDialog, so once a dialog has appeared today
        // later checks report false without a request, unless the stored guideType is 2 or
        // forceCheck is set.
        if (type != 2 && SpUtils.getString("SP_DATE").equals(sdf.format(new Date())) && !forceCheck) {
            mCallBack.call(false);
            return;
        }
        // A finished activity ends the check without calling the callback.
        if (DensityUtils.isActivityFinished(activity)) {
            return;
        }
        // isBack is passed as true, so this is a silent check: no progress dialog and no toasts.
        requestVersion(activity,appId,isEn,true,mCallBack);
    }

    private void requestVersion(final Activity activity, String appId, final boolean isEn, final boolean isBack,@NotNull final BaseCallBack<Boolean> mCallBack) {
        // Falls back to a fixed host when no server URL is configured; platform is always 1, and
        // lang is 2 when isEn is true and 1 otherwise.
        String url = (AppConfig.serverUrl() != null ? AppConfig.serverUrl() : "https://api.example") + "/app/version?appid="+appId+ "&version=" + getVersionName(activity) + "&channel="+getChannel(activity)+"&platform=1&lang="+ (isEn ? 2 : 1);
        LogUtil.log("test", "版本更新请求接口：" + url);
        // Only a foreground check shows the cancellable progress dialog and clears the cached
        // entry first.
        if (!isBack) {
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.main_update_banbengengxin), activity.getString(R.string.main_update_zhengzaiqingqiu));
            progressDialog.setCancelable(true);
            com.lzy.okgo.db.CacheManager.getInstance().remove(cacheKey);
        }
        ((GetRequest) OkGo.get(url).cacheMode(CacheMode.NO_CACHE)).execute(new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                // Drops the reply if the activity has finished, so no dialog is built on a dead
                // window.
                if (DensityUtils.isActivityFinished(activity)) {
                    return;
                }
                parseResponse(activity, isEn, isBack, response.body(),mCallBack);
            }

            @Override
            public void onError(Response<String> response) {
                if (DensityUtils.isActivityFinished(activity)) {
                    return;
                }
                // A failed request reports false, and a foreground check shows the same toast used
                // when no update exists.
                mCallBack.call(false);
                if (!isBack) {
                    Toast.makeText(activity, activity.getString(R.string.main_update_zuixinbanben), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                if (DensityUtils.isActivityFinished(activity)) {
                    return;
                }
                // Only foreground checks created progressDialog, so only they dismiss it here.
                if (!isBack) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                onSuccess(response);
            }
        });
    }

    /**
     * Ends the flow in one of three ways: it reports false, it calls downloadApk, or, when the
     * JSON or a key is invalid, it only logs the exception and never calls the callback.
     */
    private void parseResponse(Activity activity, boolean isEn, boolean isBack, String body, final BaseCallBack<Boolean> mCallBack) {
        try {
            JSONObject remoteResponse=new JSONObject(body);

            // 是否有更新
            if (remoteResponse.has("isUpdate")) {
                int isUpdate = remoteResponse.getInt("isUpdate");
                // An isUpdate of 0, or no isUpdate key at all in the else branch below, stores
                // SP_HAVE_UPDARE as false and reports false.
                if (isUpdate == 0) {
                    SpUtils.putBoolean("SP_HAVE_UPDARE", false);
                    if(!isBack) {
                        Toast.makeText(activity, activity.getString(R.string.main_update_zuixinbanben), Toast.LENGTH_LONG).show();
                    }
                    mCallBack.call(false);
                    return;
                }

                SpUtils.putBoolean("SP_HAVE_UPDARE", true);

                // 是否自身更新
                isMyself = remoteResponse.getInt("isMyself");
                guideType = remoteResponse.getInt("guideType");
                appVersion = remoteResponse.getString("appVerion");
                appTitle = remoteResponse.getString("appTitle");
                appContent = remoteResponse.getString("appContent");
                appUrl = remoteResponse.getString("appUrl");
                appBundle = remoteResponse.getString("appBundle");
                // The non-short-circuit | gives the same result as || here. For example, isEn
                // false, isBack true and guideType 1 keeps 1, while either an English check or a
                // foreground check turns it into 0.
                if ((isEn | !isBack) && guideType==1) {
                    guideType=0;
                }
                // Stored so the next checkUpdate can see whether guideType 2 lifts the daily
                // limit.
                SpUtils.putInt("guideType", guideType);

                //判断自更新以及apk是否已安装
                if (isMyself == 0 && isPackageInstalled(activity, appBundle)) {
                    if(!isBack) {//手动点击检查更新才有提示
                        Toast.makeText(activity, activity.getString(R.string.main_update_zuixinbanben), Toast.LENGTH_LONG).show();
                    }
                    mCallBack.call(false);
                    return;
                }

                // The close count for the version in SP_VERSION, both written by
                // UpdateManager.onDialogClosed.
                int closeTimes = SpUtils.getIntOrDefault("SP_CLOSE_TIME", 0);
                if (isBack) {
                    // A background check offers the update while fewer than maxCloseTimes closes
                    // are recorded, or whenever the server version differs from the one last
                    // closed. For example, closeTimes 3 for the same version reports false, but a
                    // new version is offered again.
                    if (maxCloseTimes > closeTimes | !appVersion.equals(SpUtils.getStringOrDefault("SP_VERSION", ""))) {
                        downloadApk(activity, isBack, mCallBack);
                    } else {
                        mCallBack.call(false);
                    }
                } else {
                    // A foreground check always offers the update, whatever the close count.
                    downloadApk(activity, isBack, mCallBack);
                }


            }else{
                SpUtils.putBoolean("SP_HAVE_UPDARE", false);
                if(!isBack) {
                    Toast.makeText(activity, activity.getString(R.string.main_update_zuixinbanben), Toast.LENGTH_LONG).show();
                }
                mCallBack.call(false);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * guideType, isMyself and the app* fields must already hold the values from parseResponse.
     */
    private void downloadApk(final Context context, final boolean isBack, final BaseCallBack<Boolean> mCallBack){
        if (guideType == 1) {
            // guideType 1 survives only on an active Wi-Fi connection; otherwise it falls back to
            // 0.
            guideType=isWifiConnected(context)?1:0;
        }

        final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Download/";

        File mDirectory = new File(downloadDir);
        if (!mDirectory.exists()) {
            // mkdir creates only this last directory level.
            mDirectory.mkdir();
        }

        // The name comes from server text, so it may contain path separators, and the check below
        // relies on that.
        final String fileName = appTitle+appVersion+".apk";
        // A name such as "../x.apk" resolves outside Download; it is then rejected, reporting
        // false without showing a dialog.
        if (!isInsideDirectory(mDirectory, new File(downloadDir + fileName))) {
            mCallBack.call(false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // setDownloadUrl is called twice. The second call replaces the server's appUrl
                // only when ApkUtils returns a non-null address for the saved file, so a saved APK
                // takes precedence.
                UpdateManager.getInstance().setGuideType(guideType)
                        .setMyself(isMyself)
                        .setDownloadUrl(appUrl)
                        .setTitle(appTitle)
                        .setContent(appContent)
                        .setVersion(appVersion)
                        .setFileName(fileName)
                        .setDownloadUrl(ApkUtils.getDownloadUrl(downloadDir + fileName));
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isBack) {
                            progressDialog.dismiss();
                        }
                        UpdateManager.getInstance().showDialog(context, mCallBack);
                    }
                });

            }
        }).start();

    }

    /**
     * Returns "" when the package lookup fails, and that empty value then goes into the version
     * query parameter.
     */
    public String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // The trailing separator stops a sibling directory such as "Download2" from matching
            // the "Download" prefix.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }

    private boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or any network type other than Wi-Fi, gives false.
        return activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    private String getChannel(Context context){
        return AppUtils.getNetChannel(context);
    }

    /**
     * Gathers the names of all installed packages and checks for an exact match; a null list gives
     * false.
     */
    private boolean isPackageInstalled(Context context,String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> infoList = pm.getInstalledPackages(0);
        List<String> apkPacknameList = new ArrayList<>();
        if (infoList != null) {
            for (int i = 0; i < infoList.size(); i++) {
                String pn = infoList.get(i).packageName;
                apkPacknameList.add(pn);
            }
        }
        return apkPacknameList.contains(packageName);
    }

}
