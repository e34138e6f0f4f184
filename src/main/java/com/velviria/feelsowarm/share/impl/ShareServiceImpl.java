/*
 * Implements ShareService with three routes. The share overloads pack their arguments into Intent
 * extras and start ShareMainActivity, so those keys must match the ones that activity reads. The
 * dialog helpers pack a Bundle into one of the share dialog fragments. The app and web shares
 * build ShareSDK ShareParams and hand them to a platform picked by an int code, reporting back
 * only on error or cancel.
 */
package com.velviria.feelsowarm.share.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.feelsowarm.share.R;
import com.velviria.feelsowarm.share.ShareMainActivity;
import com.velviria.feelsowarm.share.core.ShareDialogFragment;
import com.velviria.feelsowarm.share.core.ShareDialogNormalFragment;
import com.velviria.feelsowarm.share.view.ShareAppDialogFragment;

import java.util.HashMap;

/**
 * ShareService实现类
 */
public class ShareServiceImpl implements ShareService {

    /**
     * Delegates to the full overload with contentType 0.
     */
    @Override
    public void share(Activity activity, String title, String text, String url, String bitmap, boolean imageIsUrl, @Nullable PublicItemBaseModel model) {
        share(activity, title, text, url, bitmap, imageIsUrl, 0,model);
    }

    /**
     * Delegates to the full overload with contentType 0 and no model.
     */
    @Override
    public void share(Activity activity, String title, String text, String url, String bitmap, boolean imageIsUrl) {
        share(activity, title, text, url, bitmap, imageIsUrl, 0, null);
    }

    /**
     * Omits key_img_res, so ShareMainActivity sees 0 and takes the image from bitmap as a URL or a
     * path according to imageIsUrl.
     */
    @Override
    public void share(Activity activity, String title, String text, String url, String bitmap, boolean imageIsUrl, int contentType, @Nullable PublicItemBaseModel model) {
        Intent intent = new Intent(activity, ShareMainActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_text", text);
        intent.putExtra("key_url", url);
        intent.putExtra("key_bitmap", bitmap);
        intent.putExtra("key_is_url", imageIsUrl);
        intent.putExtra("key_content_type", contentType);
        intent.putExtra("", model);
        activity.startActivity(intent);
    }

    /**
     * Writes only title, text, url and the resource id. The activity therefore decodes the
     * drawable, and imageIsUrl, content type and model keep their defaults.
     */
    @Override
    public void share(Activity activity, String title, String text, String url, int imgRes) {
        Intent intent = new Intent(activity, ShareMainActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_text", text);
        intent.putExtra("key_url", url);
        intent.putExtra("key_img_res", imgRes);
        activity.startActivity(intent);
    }

    @Override
    public void showShareDialogForCircleStyle(FragmentManager fm, String title, String text, String url,
                                              String bitmap, boolean imageIsUrl, @Nullable PublicItemBaseModel model) {
        Bundle data = new Bundle();
        data.putString("ext_title", title);
        data.putString("ext_content", text);
        data.putString("ext_siteUrl", url);
        data.putSerializable("", model);
        // The image string goes under exactly one of two keys, chosen by imageIsUrl.
        if (imageIsUrl) {
            data.putString("ext_imageUrl", bitmap);
        } else {
            data.putString("ext_imagePath", bitmap);
        }
        ShareDialogFragment.newInstance(data).show(fm, "shareDialog");
    }

    @Override
    public void initEnvironment(Context context) {
        com.mob.MobSDK.init(context, "", "");
    }

    @Override
    public void showShareDialog(FragmentManager fm, String filePath, int dataType,@Nullable PublicItemBaseModel model) {
        Bundle data = new Bundle();
        data.putString("ext_imagePath", filePath);
        data.putInt("data", dataType);
        data.putSerializable("", model);
        ShareDialogNormalFragment.newInstance(data).show(fm, "shareDialog");
    }

    @Override
    public void showShareDialog(FragmentManager fm, String filePath) {
        // Defaults dataType to 0 and passes no model.
        showShareDialog(fm, filePath,0,null);
    }

    @Override
    public void showShareAppDialog(Activity activity,String origin) {
        ShareAppDialogFragment.show(activity,origin);
    }

    @Override
    public void share(final Activity activity, int action, String appName, String appDesc, String appIconFile, final BaseCallBack<String> callBack) {

        //分享渠道配置
        Platform.ShareParams sp = new Platform.ShareParams();

        sp.setImagePath(appIconFile);
        sp.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velviria.feelsowarm");

        // Title, text and site URL are set only for code 5 (SinaWeibo), where shareWithPlatform
        // folds those three into the Weibo text. Other codes share just the icon image and the
        // url.
        if (action == 5) {
            sp.setTitle(appName);
            sp.setText(appDesc);
            sp.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velviria.feelsowarm");
        }
        // Passed unchanged to setShareType in shareWithPlatform.
        int shareType = 2;
        shareWithPlatform(action,
                callBack, shareType, sp);
    }

    @Override
    public void shareWeb(final Activity activity, int action, final String title, String desc, String url, final BaseCallBack<String> callBack) {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(desc);
        // The bundled share icon is decoded as image data for every code except 5, so a Weibo web
        // share carries no image.
        if (action != 5) {
            sp.setImageData(BitmapFactory.decodeResource(activity.getResources(), R.drawable.base_app_icon_share));
        }
        sp.setUrl(url);
        sp.setSiteUrl(url);
        // Passed unchanged to setShareType, and it differs from the app share's type.
        int shareType = 4;

        shareWithPlatform(action, callBack, shareType, sp);
    }

    /**
     * Resolves the code to a platform name, attaches a listener, sets the share type and shares.
     * The callback may be null, and it is called only on error or cancel. onComplete does nothing,
     * so callers get no signal on success.
     */
    private void shareWithPlatform(int paltform, final BaseCallBack<String> callBack, int shareType, final Platform.ShareParams sp) {
        PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (callBack != null) {
                    callBack.call("");
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (callBack != null) {
                    callBack.call("");
                }
            }
        };


        String platformName = platformName(paltform);

        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(mPlatformActionListener);
        sp.setShareType(shareType);
        // For Weibo, title, text and site URL are merged into one text and url is cleared. For
        // example, title "A", text "B" and site URL "u" give the text "A\r\nBu".
        if (platformName.equals(SinaWeibo.NAME)) {//微博图文混排
            sp.setText(sp.getTitle() + "\r\n" + sp.getText() + "" + sp.getSiteUrl());
            sp.setUrl(null);
        }
        platform.share(sp);

    }

    /**
     * Maps 1 to QQ, 2 to QZone, 3 to Wechat, 4 to WechatMoments and 5 to SinaWeibo. Any other code
     * returns name at its initial value.
     */
    private String platformName(int paltform) {
        String name = "";
        switch (paltform) {
            case 1:
                name = QQ.NAME;
                break;
            case 2:
                name = QZone.NAME;
                break;
            case 3:
                name = Wechat.NAME;
                break;
            case 4:
                name = WechatMoments.NAME;
                break;
            case 5:
                name = SinaWeibo.NAME;
                break;
        }

        return name;
    }


}
