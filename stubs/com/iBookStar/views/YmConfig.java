// Stand-in for the vendor-only iBookStar novel SDK (com.iBookStar.views, novel reader host; no registry
// serves it): the reader service can't be had here, so opening it only tells the user it is not
// available. The settings are kept.
package com.iBookStar.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public final class YmConfig {
    static final String NOT_AVAILABLE = "小说阅读暂不可用";
    private static final String TAG = "YmConfig";

    private static Context appContext;
    private static String appId;
    private static MNovelTaskObserver taskObserver;
    private static int titleBarBackgroundColor;
    private static int titleBarTextColor;

    private YmConfig() {
    }

    /** Reading-task events of the reader (none are sent by this stand-in). */
    public interface MNovelTaskObserver {
        void onTaskComplete();
    }

    public static void initNovel(Context context, String novelAppId) {
        appContext = context.getApplicationContext();
        appId = novelAppId;
    }

    public static void setNovelTaskObserver(MNovelTaskObserver observer) {
        taskObserver = observer;
    }

    public static void setTitleBarColors(int backgroundColor, int textColor) {
        titleBarBackgroundColor = backgroundColor;
        titleBarTextColor = textColor;
    }

    /** Reports that the novel reader is not available. */
    public static void openReader() {
        Log.w(TAG, "novel reader not available (app id " + appId + ")");
        final Context context = appContext;
        if (context != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, NOT_AVAILABLE, Toast.LENGTH_SHORT).show());
        }
    }
}
