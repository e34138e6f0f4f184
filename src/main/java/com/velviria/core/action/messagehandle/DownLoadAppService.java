package com.velviria.core.action.messagehandle;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.velviria.core.action.R;
import com.velviria.core.action.downloader.bizs.DownloadTaskManager;
import com.velviria.core.action.downloader.interfaces.LogDownloadListener;
import com.velviria.core.action.model.AppInfo;
import com.velviria.core.action.utils.AppUtils;

import java.io.File;
import java.util.Arrays;

import oms.mmc.util.LogUtil;

public class DownLoadAppService extends Service {

    public static final String immortalDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Immortal";

    protected File downloadDir;

    private Bitmap appIcon;
    private boolean showNotification = false;

    @Override
    public void onCreate() {
        super.onCreate();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = immortalDirPath + File.separator + "mmcumpush";
            File filePath = new File(path);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            downloadDir = filePath;
        } else {
            File filePath = getDir("mmcumpush", Context.MODE_PRIVATE);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            downloadDir = filePath;
        }

        LogUtil.log("actionTestLog", "文件夹位置" + downloadDir);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            cleanCacheIfLarge();
            String appUrlData = intent.getStringExtra("PUSH_APP_URL_DATA");
            if (!TextUtils.isEmpty(appUrlData)) {
                showNotification = intent.getBooleanExtra("push_app_url_is_show_notification", true);
                startAppDownload(appUrlData);

            }
        } else {
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    /**
     * 下载目录大小超过60时清空
     */
    private void cleanCacheIfLarge() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.getDirSize(downloadDir) > 60L) {
                    AppUtils.clearDir(downloadDir);
                }
            }
        }).start();

    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void startAppDownload(String appUrlData) {
        AppInfo appInfo = AppInfo.parse(appUrlData);

        if (appInfo != null) {
            LogUtil.log("actionTestLog", "APP INFO：" + appUrlData);

            if (AppUtils.shouldDownload(this, appInfo)) {
                LogUtil.log("actionTestLog", "开始去下载");
                LogUtil.log("actionTestLog", "开始下载应用的信息" + appInfo);
                downloadApp(appInfo);
            } else {
                LogUtil.log("actionTestLog", "已经安装不需要下载安装了");
            }
        }
    }


    private void downloadApp(AppInfo appInfo) {

        File apkFile = new File(downloadDir, getApkFileName(appInfo));
        if (apkFile.exists() && apkFile.isFile() && apkFile.getName().endsWith(".apk")) {
            if (installIfDownloaded(appInfo, apkFile)) {
                return;
            }
        }

        DownloadTaskManager.getInstance(getBaseContext()).removeTask(buildFileBaseName(appInfo));

        if (!TextUtils.isEmpty(appInfo.imageUrl)) {
            LogUtil.log("actionTestLog", "图片存在，使用带图片的通知栏下载");
            DownloadTaskManager.getInstance(DownLoadAppService.this).download(appInfo.imageUrl, downloadDir.getAbsolutePath(), AppUtils.getFileNameFromUrl(appInfo.imageUrl), appInfo.imageUrl, true, null, new BitmapDownloadListener(appInfo));
        } else {
            LogUtil.log("actionTestLog", "图片不存在，应用的图标作为通知栏下载");
            appIcon = AppUtils.drawableToBitmap(getPackageManager().getApplicationIcon(getApplicationInfo()));
            downloadApk(appInfo);
        }
    }

    private boolean installIfDownloaded(AppInfo appInfo, File apkFile) {
        SharedPreferences sp;
        String completeApkInfo;
        try {
            sp = getSharedPreferences("push_app_download_complete", MODE_PRIVATE);
            completeApkInfo = sp.getString("push_app_download_complete_key", null);

            if (completeApkInfo != null) {
                String[] res = completeApkInfo.split("##");
                LogUtil.log("actionTestLog", "已经下载的有" + Arrays.toString(res));

                for (String result : res) {
                    String[] infoSplit = result.split("-");
                    LogUtil.log("actionTestLog", "已经下载的apk记录" + result);
                    if (appInfo.packageName.equals(infoSplit[0]) && appInfo.versionCode == Integer.valueOf(infoSplit[1])) {
                        AppUtils.installApk(this, apkFile);
                        LogUtil.log("actionTestLog", "已经存在安装包直接安装!");
                        return true;
                    }
                }
                LogUtil.log("actionTestLog", "已经下载的不存在，删除再次去下载");
                deleteIncompleteFiles(appInfo);
            } else {
                LogUtil.log("actionTestLog", "没有本地记录，可能是用户卸载了软件再次安装，存在的残留");
                deleteIncompleteFiles(appInfo);
            }
        } catch (Exception e) {
            LogUtil.log("actionTestLog", "出现异常再次去下载，删除原文件");
            deleteIncompleteFiles(appInfo);
        }

        return false;
    }

    private void downloadApk(AppInfo appInfo) {
        DownloadTaskManager.getInstance(DownLoadAppService.this).download(appInfo.downloadUrl, downloadDir.getAbsolutePath(), getApkFileName(appInfo), buildFileBaseName(appInfo), true, null, new NotificationDownloadListener(appInfo));
    }

    private void deleteIncompleteFiles(AppInfo appInfo) {
        LogUtil.log("actionTestLog", "删除旧文件，下载不完全" + appInfo);

        File apkFile = new File(downloadDir, getApkFileName(appInfo));
        if (apkFile.exists()) {
            LogUtil.log("actionTestLog", "删除了不完全apk");

            apkFile.delete();
        }

        String fileName = AppUtils.getFileNameFromUrl(appInfo.imageUrl);

        File imageFile = new File(downloadDir, fileName);

        if (imageFile.exists()) {
            LogUtil.log("actionTestLog", "删除了不完全图片");

            imageFile.delete();
        }
    }

    public String buildFileBaseName(AppInfo appInfo) {
        return getPackageName() + "_" + appInfo.packageName + "_" + appInfo.versionCode;
    }

    private String getApkFileName(AppInfo appInfo) {
        return buildFileBaseName(appInfo) + ".apk";
    }


    private class BitmapDownloadListener extends LogDownloadListener {

        AppInfo appInfo;

        private BitmapDownloadListener(AppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public void onFinish(File file) {
            appIcon = BitmapFactory.decodeFile(file.getAbsolutePath());
            LogUtil.log("actionTestLog", "图片下载完成");
            downloadApk(appInfo);
        }

        @Override
        public void onError(int status, String error) {
            Drawable drawable = getPackageManager().getApplicationIcon(getApplicationInfo());
            appIcon = AppUtils.drawableToBitmap(drawable);
            LogUtil.log("actionTestLog", "图片下载失败");
            downloadApk(appInfo);
        }
    }

    private class NotificationDownloadListener extends LogDownloadListener {

        private int notificationId = 5685;
        private int totalLength;
        private AppInfo appInfo;
        private final NotificationManager notificationManager;
        private final NotificationCompat.Builder notificationBuilder;

        private NotificationDownloadListener(AppInfo appInfo) {
            this.appInfo = appInfo;

            LogUtil.log("actionTestLog", "下载应用的信息" + appInfo);

            LogUtil.log("actionTestLog", "apk下载监听是否显示通知栏：" + showNotification);

            if (showNotification) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder = new NotificationCompat.Builder(DownLoadAppService.this);
                notificationBuilder.setLargeIcon(appIcon);
                notificationBuilder.setSmallIcon(R.drawable.push_down_small_icon);
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setShowWhen(false);
                notificationBuilder.setContentTitle(appInfo.title);
                notificationBuilder.setContentText(appInfo.content);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setShowWhen(false);
            } else {
                notificationBuilder = null;
                notificationManager = null;
            }
        }

        @Override
        public void onStart(String url, String path, int length) {
            totalLength = length;
            LogUtil.log("actionTestLog", "开始下载，文件长度=：" + totalLength);

        }

        @Override
        public void onProgress(int progress) {
            if (showNotification && notificationBuilder != null && notificationManager != null) {
                notificationBuilder.setProgress(totalLength, progress, false);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }

        @Override
        public void onFinish(File file) {
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }

            LogUtil.log("actionTestLog", "apk下载完成");

            if (file == null || !file.exists()) {
                return;
            }
            DownloadTaskManager.getInstance(getBaseContext()).removeTask(buildFileBaseName(appInfo));

            if (file.length() != totalLength) {
                deleteIncompleteFiles(appInfo);
                return;
            }

            SharedPreferences sp = getSharedPreferences("push_app_download_complete", MODE_PRIVATE);

            String completeApkInfo = sp.getString("push_app_download_complete_key", null);

            if (completeApkInfo == null) {
                completeApkInfo = appInfo.packageName + "-" + appInfo.versionCode + "##";
            } else {
                completeApkInfo = completeApkInfo + appInfo.packageName + "-" + appInfo.versionCode + "##";
            }
            sp.edit().putString("push_app_download_complete_key", completeApkInfo).apply();
            LogUtil.log("actionTestLog", "保存应用的记录" + completeApkInfo);

            AppUtils.installApk(DownLoadAppService.this, file);
        }

        @Override
        public void onStop(int progress) {
            LogUtil.log("actionTestLog", "文件下载停止,progress");
            super.onStop(progress);
            deleteIncompleteFiles(appInfo);
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
        }

        @Override
        public void onError(int status, String error) {
            super.onError(status, error);
            LogUtil.log("actionTestLog", "文件下载出错,status" + status + ",error" + error);
            deleteIncompleteFiles(appInfo);
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
        }
    }
}
