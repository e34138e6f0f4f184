package com.velviria.core.action.downloader.bizs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velviria.core.action.downloader.interfaces.IDListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads files in the background, one thread per task, each task known by its key. The
 * listener hears about the task on the main thread: prepare, start (with the length), progress
 * (bytes so far), then finish, error or stop (when the task is removed).
 */
public class DownloadTaskManager {

    /** The server answered with something other than 200. */
    public static final int ERROR_HTTP = 1;
    /** Reading or writing failed. */
    public static final int ERROR_IO = 2;

    private static volatile DownloadTaskManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    private DownloadTaskManager() {
    }

    public static DownloadTaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) {
                    instance = new DownloadTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param override replace a file already there; otherwise an existing file finishes the task
     *                 at once
     * @param headers  extra request headers, may be null
     */
    public void download(String url, String dirPath, String fileName, String taskKey, boolean override,
                         Map<String, String> headers, IDListener listener) {
        removeTask(taskKey);
        Task task = new Task(url, new File(dirPath, fileName), taskKey, override, headers, listener);
        tasks.put(taskKey, task);
        new Thread(task, "download-" + taskKey).start();
    }

    /**
     * Stops the task with this key, if one runs; its listener gets onStop.
     */
    public void removeTask(String taskKey) {
        if (taskKey == null) {
            return;
        }
        Task task = tasks.remove(taskKey);
        if (task != null) {
            task.cancelled = true;
        }
    }

    private class Task implements Runnable {
        final String url;
        final File file;
        final String key;
        final boolean override;
        final Map<String, String> headers;
        final IDListener listener;
        volatile boolean cancelled;

        Task(String url, File file, String key, boolean override, Map<String, String> headers, IDListener listener) {
            this.url = url;
            this.file = file;
            this.key = key;
            this.override = override;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPrepare();
                }
            });
            if (file.exists() && !override) {
                finish();
                return;
            }
            HttpURLConnection conn = null;
            int done = 0;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (headers != null) {
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
                final int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    fail(ERROR_HTTP, "HTTP " + code);
                    return;
                }
                final int length = conn.getContentLength();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(url, file.getAbsolutePath(), length);
                    }
                });
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                InputStream in = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                boolean complete = false;
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelled) {
                            final int stoppedAt = done;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onStop(stoppedAt);
                                }
                            });
                            return;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        final int progress = done;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                    }
                    complete = true;
                } finally {
                    out.close();
                    if (!complete) {
                        file.delete();
                    }
                    in.close();
                }
                finish();
            } catch (final IOException e) {
                fail(ERROR_IO, String.valueOf(e.getMessage()));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                tasks.remove(key, this);
            }
        }

        private void finish() {
            tasks.remove(key, this);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(file);
                }
            });
        }

        private void fail(final int status, final String error) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(status, error);
                }
            });
        }

        private void post(Runnable r) {
            if (listener != null) {
                mainHandler.post(r);
            }
        }
    }
}
