package com.velviria.feelsowarm.service.share;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.BaseCallBack;

/**
 * Sharing to the social apps, registered by the share module (optional: callers check for null).
 */
public interface ShareService {

    /**
     * Sets up the share SDK.
     */
    void initEnvironment(Context context);

    /**
     * Opens the share panel. bitmap is an image url when imageIsUrl, else a local file path;
     * model is the shared content item, if any.
     */
    void share(Activity activity, String title, String text, String url, String bitmap, boolean imageIsUrl, @Nullable PublicItemBaseModel model);

    void share(Activity activity, String title, String text, String url, String bitmap, boolean imageIsUrl);

    void share(Activity activity, String title, String text, String url, String bitmap, boolean imageIsUrl, int contentType, @Nullable PublicItemBaseModel model);

    void share(Activity activity, String title, String text, String url, int imgRes);

    /**
     * Shares the app itself to one platform (action); the callback gets the outcome.
     */
    void share(Activity activity, int action, String appName, String appDesc, String appIconFile, BaseCallBack<String> callBack);

    void shareWeb(Activity activity, int action, String title, String desc, String url, BaseCallBack<String> callBack);

    void showShareDialogForCircleStyle(FragmentManager fm, String title, String text, String url, String bitmap, boolean imageIsUrl, @Nullable PublicItemBaseModel model);

    /**
     * Shares a local picture.
     */
    void showShareDialog(FragmentManager fm, String filePath, int dataType, @Nullable PublicItemBaseModel model);

    void showShareDialog(FragmentManager fm, String filePath);

    void showShareAppDialog(Activity activity, String origin);
}
