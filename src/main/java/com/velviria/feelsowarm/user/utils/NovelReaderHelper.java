/*
 * Initialises the YmConfig novel SDK and opens its reader, showing a toast when the SDK reports
 * that the reading task is done.
 */
package com.velviria.feelsowarm.user.utils;

import android.content.Context;
import android.graphics.Color;

import com.iBookStar.views.YmConfig;
import com.velviria.feelsowarm.base.util.ToastUtils;

public class NovelReaderHelper {

    public static void initNovel(Context context) {
        // Passes the application context, so no Activity is kept by the SDK.
        YmConfig.initNovel(context.getApplicationContext(), "YOUR_NOVEL_APP_ID");
    }

    public static void openNovelReader() {
        // The observer is registered before openReader, so completion during this session reaches
        // it.
        YmConfig.setNovelTaskObserver(new YmConfig.MNovelTaskObserver() {
            @Override
            public void onTaskComplete() {
                ToastUtils.getInstance().show("阅读任务已做完");
            }
        });
        YmConfig.setTitleBarColors(Color.WHITE, Color.BLACK);
        YmConfig.openReader();
    }
}
