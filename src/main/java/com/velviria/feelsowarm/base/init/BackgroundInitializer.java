package com.velviria.feelsowarm.base.init;

import android.content.Context;

import com.velviria.feelsowarm.database.WarmFeelingDatabase;

import oms.mmc.util.LogUtil;

/**
 * Start-up work that may run off the main thread: opening the database (and migrating it) and
 * reading the stored user, so the first screens find both ready.
 */
public class BackgroundInitializer {

    public static void init(Context context) {
        try {
            WarmFeelingDatabase.getInstance().getOpenHelper().getWritableDatabase();
            UserInfoStore.getUserInfo(context);
        } catch (Exception e) {
            LogUtil.e("BackgroundInitializer", "database warm-up failed: " + e.getMessage());
        }
    }
}
