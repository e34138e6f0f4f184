/*
 * Shows a share sheet at the bottom of the screen: full width, as tall as its content, over a
 * half-transparent black background, with a visible close button. onCreate presets a fixed page
 * url, fills Platform.ShareParams from the bundle, and reads a "data" type integer; it does not
 * check that any field is set. share() calls prepareShareParams just before sending, to choose an
 * image-only or web-page share and the Sina text. Outcomes are posted on the event bus as in
 * ShareDialogFragment, without recycling the bitmap. A logged-in user with an item also gets the
 * share recorded over HTTP.
 */
package com.velviria.feelsowarm.share.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.BaseDialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.share.R;

import java.util.HashMap;

import oms.mmc.util.DensityUtils;

public class ShareDialogNormalFragment extends BaseDialogFragment implements View.OnClickListener {

    private View mWechatButton;
    private View mWechatFriendButton;
    private View mQqButton;
    private View mQzoneButton;
    private View mSinaButton;
    private View mMoreButton;
    private View mCloseButton;

    private Platform.ShareParams mShareParams;

    private PlatformActionListener mPlatformListener;

    @Nullable
    private PublicItemBaseModel mItem;
    /**
     * Read from "data" and 0 when absent. Only the value 2 changes behaviour: an image-only Sina
     * share then gets a fixed text.
     */
    private int mDataType;

    public static ShareDialogNormalFragment newInstance(Bundle bundle) {
        ShareDialogNormalFragment dialogFragment = new ShareDialogNormalFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the bundle's presence is checked, so params with no fields at all still reach
        // prepareShareParams.
        if (getArguments() == null) {
            throw new RuntimeException("share params is null");
        }
        mShareParams = new Platform.ShareParams();

        // Set before any argument is read; no bundle key overrides this url.
        mShareParams.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velviria.feelsowarm");
        Bitmap imageData = getArguments().getParcelable("ext_bitmap");
        if (imageData != null) {
            mShareParams.setImageData(imageData);
        }

        mDataType = getArguments().getInt("data");

        String imageUrl = getArguments().getString("ext_imageUrl", "");
        if (!TextUtils.isEmpty(imageUrl)) {
            mShareParams.setImageUrl(imageUrl);
        }

        String imagePath = getArguments().getString("ext_imagePath", "");
        if (!TextUtils.isEmpty(imagePath)) {
            mShareParams.setImagePath(imagePath);
        }

        int imageID = getArguments().getInt("ext_imageResID", 0);
        if (imageID != 0) {
            // A nonzero resource id replaces any "ext_bitmap" bitmap set above.
            mShareParams.setImageData(BitmapFactory.decodeResource(getResources(), imageID));
        }

        String siteURL = getArguments().getString("ext_siteUrl", "");
        if (!TextUtils.isEmpty(siteURL)) {
            mShareParams.setSiteUrl(siteURL);
        }

        String title = getArguments().getString("ext_title", "");
        if (!TextUtils.isEmpty(title)) {
            mShareParams.setTitle(title);
        }
        // Null when "ext_data" is absent, which skips the record request in share().
        mItem = (PublicItemBaseModel) getArguments().getSerializable("ext_data");

        String content = getArguments().getString("ext_content", "");
        if (!TextUtils.isEmpty(content)) {
            mShareParams.setText(content);
        }

        // Unlike ShareDialogFragment, these callbacks only post events and leave the bitmap in
        // mShareParams untouched.
        mPlatformListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                EventMessage eventMessage = new EventMessage();
                eventMessage.setData("share_call_back");
                eventMessage.setMessage("share_call_back_success");
                EventBusUtils.post(eventMessage);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                EventMessage eventMessage = new EventMessage();
                eventMessage.setData("share_call_back");
                eventMessage.setMessage("share_call_back_fail");
                EventBusUtils.post(eventMessage);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                EventMessage eventMessage = new EventMessage();
                eventMessage.setData("share_call_back");
                eventMessage.setMessage("share_call_back_cancel");
                EventBusUtils.post(eventMessage);
            }
        };


    }

    @Override
    protected void setBackgroundAttrs() {
        Window window = this.getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The sheet sits at the bottom at its content height.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // A 50% transparent black from resources, so the content behind stays visible.
        int color = getResources().getColor(R.color.base_transparent_50_black);
        ColorDrawable dw = new ColorDrawable(color);
        window.setBackgroundDrawable(dw);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setStyle(BaseDialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_normal_fragment;
    }

    @Override
    protected void initViews(View v) {
        mWechatButton = v.findViewById(R.id.share_wechat);
        mWechatButton.setOnClickListener(this);

        mWechatFriendButton = v.findViewById(R.id.share_wechat_friend);
        mWechatFriendButton.setOnClickListener(this);

        mQqButton = v.findViewById(R.id.share_qq);
        mQqButton.setOnClickListener(this);

        mQzoneButton = v.findViewById(R.id.share_qzone);
        mQzoneButton.setOnClickListener(this);

        mSinaButton = v.findViewById(R.id.share_sina);
        mSinaButton.setOnClickListener(this);

        mMoreButton = v.findViewById(R.id.share_more);
        mMoreButton.setOnClickListener(this);

        mCloseButton = v.findViewById(R.id.share_close);
        // The close button is visible here and matches no branch in onClick, so tapping it only
        // dismisses. The root view gets no listener.
        mCloseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Branches pass only the platform name; share type, and the Sina text, are decided in
        // prepareShareParams.
        if (v == mWechatButton) {
            share(Wechat.NAME);
        } else if (v == mWechatFriendButton) {
            share(WechatMoments.NAME);
        } else if (v == mQqButton) {
            share(QQ.NAME);
        } else if (v == mQzoneButton) {
            share(QZone.NAME);
        } else if (v == mSinaButton) {
            share(SinaWeibo.NAME);
        } else if (v == mMoreButton) {
            // With no text the body is the site URL alone, which may be null.
            if (TextUtils.isEmpty(mShareParams.getText())) {
                DensityUtils.share(getActivity(), mShareParams.getTitle(), mShareParams.getTitle(), mShareParams.getSiteUrl());
            } else {
                // emptyIfNull keeps concat from getting null, so text "Hi" with no site URL gives
                // "Hi", and with site "u" gives "Hiu".
                DensityUtils.share(getActivity(), mShareParams.getTitle(), mShareParams.getTitle(), mShareParams.getText().concat(emptyIfNull(mShareParams.getSiteUrl())));
            }
        }
        // Runs after every branch, including the close button.
        dismiss();
    }

    private void share(String platformName) {
        Platform plat = ShareSDK.getPlatform(platformName);
        plat.setPlatformActionListener(mPlatformListener);
        // Must come before plat.share, because it writes the share type and Sina text into the
        // shared params object that is then sent.
        prepareShareParams(platformName);
        plat.share(mShareParams);
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        if (mItem != null && userService.isLogin(getActivity())) {
            HttpApi.record(getActivity(), getClass().getSimpleName(), mItem.getObjType(), mItem.getId(), mItem.getUserId(),
                    ShareDialogNormalFragment::recordShare);
        }
    }

    /**
     * Turns null into "" so string building never inserts the word "null".
     */
    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    private static void recordShare(HttpBaseModel httpBaseModel) {

    }

    /**
     * The share is image-only when text, title and site URL are all empty and at least one image
     * source (bitmap, path or URL) is set. Anything else is a web page. For example, a bitmap-only
     * bundle gives SHARE_IMAGE, while the same bitmap with a title gives SHARE_WEBPAGE.
     */
    private void prepareShareParams(String platformName) {
        if (TextUtils.isEmpty(mShareParams.getText())
                && TextUtils.isEmpty(mShareParams.getTitle())
                && TextUtils.isEmpty(mShareParams.getSiteUrl())
                && (mShareParams.getImageData() != null
                || !TextUtils.isEmpty(mShareParams.getImagePath())
                || !TextUtils.isEmpty(mShareParams.getImageUrl()))) {//仅分享图片
            mShareParams.setShareType(Platform.SHARE_IMAGE);
            // Only data type 2 shared to Sina gets the fixed text; other image-only shares go out
            // with no text.
            if (mDataType == 2 && SinaWeibo.NAME.equals(platformName)) {
                mShareParams.setText("\u6211\u5728\u6696\u6d41App\u4e0a\u9605\u8bfb\u4e86\u6696\u8a00\uff0c\u89c9\u5f97\u4e0d\u9519\uff0c\u4f60\u4e5f\u6765\u770b\u770b\u5427\uff01");
            }
        } else {
            mShareParams.setShareType(Platform.SHARE_WEBPAGE);
            if (platformName.equals(SinaWeibo.NAME)) { //新浪微博特殊处理
                // Replaces the text with title, CRLF, old text, a fixed suffix and site URL, with
                // nulls written as "". For example, title "A", no text and site "u" give "A\r\n",
                // then the suffix, then "u".
                mShareParams.setText(emptyIfNull(mShareParams.getTitle()) + "\r\n" + emptyIfNull(mShareParams.getText()) + "\u3002\u8be6\u60c5\u70b9\u51fb\uff1a" + emptyIfNull(mShareParams.getSiteUrl()));
            }
        }
    }
}
