package com.velviria.core.action.downloader.interfaces;

import java.io.File;

import oms.mmc.util.LogUtil;

public class LogDownloadListener implements IDListener {

    @Override
    public void onPrepare() {
        LogUtil.log("actionTestLog", "onPrepare");
    }

    @Override
    public void onStart(String url, String path, int length) {
        LogUtil.log("actionTestLog", "onStart");
    }

    @Override
    public void onProgress(int progress) {
        if (progress == 10 || progress == 20
                || progress == 30 || progress == 40) {
            LogUtil.log("actionTestLog", "onProgress" + progress);
        }
    }

    @Override
    public void onStop(int progress) {
        LogUtil.log("actionTestLog", "onStop");
    }

    @Override
    public void onFinish(File file) {
        LogUtil.log("actionTestLog", "onFinish");
    }

    @Override
    public void onError(int status, String error) {
        LogUtil.log("actionTestLog", "onError");
    }
}
