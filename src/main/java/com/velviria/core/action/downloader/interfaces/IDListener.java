package com.velviria.core.action.downloader.interfaces;

import java.io.File;

/**
 * Progress of one download task. Progress and lengths are in bytes.
 */
public interface IDListener {

    void onPrepare();

    void onStart(String url, String path, int length);

    void onProgress(int progress);

    void onStop(int progress);

    void onFinish(File file);

    void onError(int status, String error);
}
