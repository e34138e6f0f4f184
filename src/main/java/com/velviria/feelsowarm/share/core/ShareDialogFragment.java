/*
 * Shows a full-screen dialog, anchored to the bottom, that shares one link-style item through
 * ShareSDK to one of five social platforms or passes it to the "more" helper. onCreate builds a
 * single Platform.ShareParams from the argument bundle and a single PlatformActionListener. A
 * click then copies the site URL into the field the chosen platform reads, or rebuilds the text
 * for Sina. share() sends the params and, for a logged-in user with an item, records the share
 * over HTTP. Any click dismisses the dialog. Share outcomes go out app-wide as EventMessage posts,
 * each tagged "share_call_back" with a success, fail or cancel message.
 */
package com.velviria.feelsowarm.share.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

public class ShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private View mWechatButton;
    private View mWechatFriendButton;
    private View mQqButton;
    private View mQzoneButton;
    private View mSinaButton;
    private View mMoreButton;
    private View mCloseButton;

    /**
     * Built once in onCreate and changed again by each click, so the URL fields and text set in
     * onClick stay on this same object.
     */
    private Platform.ShareParams mShareParams;

    private PlatformActionListener mPlatformListener;

    /**
     * Taken from "ext_data". When it is null the share still goes out, but no record request is
     * sent.
     */
    @Nullable
    private PublicItemBaseModel mItem;


    /**
     * The bundle is required; onCreate throws if there are no arguments.
     */
    public static ShareDialogFragment newInstance(Bundle bundle) {
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is created, so the no-title black theme takes effect.
        setStyle(BaseDialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);

        if (getArguments() == null) {
            throw new RuntimeException("share params is null");
        }
        mShareParams = new Platform.ShareParams();

        // Image sources are read in order: bitmap, URL, path, resource id. A nonzero resource id
        // replaces the "ext_bitmap" bitmap, because both go through setImageData.
        Bitmap imageData = getArguments().getParcelable("ext_bitmap");
        if (imageData != null) {
            mShareParams.setImageData(imageData);
        }

        // The empty-string defaults and isEmpty checks treat a missing key and an empty value
        // alike; either way the field stays unset.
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

        String content = getArguments().getString("ext_content", "");
        if (!TextUtils.isEmpty(content)) {
            mShareParams.setText(content);
        }

        // Yields null when "ext_data" is absent; a Serializable of any other type throws
        // ClassCastException here.
        mItem = (PublicItemBaseModel) getArguments().getSerializable("ext_data");

        //评论、标题与site url都为空时无法分享
        if (TextUtils.isEmpty(mShareParams.getComment())
                && TextUtils.isEmpty(mShareParams.getTitle())
                && TextUtils.isEmpty(mShareParams.getSiteUrl())) {
            // Reached only when comment, title and site URL are all unset, for example a bundle
            // with only "ext_content" and an image, so the fragment cannot be created.
            throw new RuntimeException("share params is null");
        }

        // Each callback posts one event. Error and cancel also recycle the bitmap held in
        // mShareParams, so after those outcomes that bitmap can no longer be drawn; success leaves
        // it intact.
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
                // The isRecycled check means a repeated error or cancel callback does not recycle
                // an already recycled bitmap.
                if (mShareParams.getImageData() != null && !mShareParams.getImageData().isRecycled()) {
                    mShareParams.getImageData().recycle();
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                EventMessage eventMessage = new EventMessage();
                eventMessage.setData("share_call_back");
                eventMessage.setMessage("share_call_back_cancel");
                EventBusUtils.post(eventMessage);
                if (mShareParams.getImageData() != null && !mShareParams.getImageData().isRecycled()) {
                    mShareParams.getImageData().recycle();
                }
            }
        };


    }

    @Override
    protected void setBackgroundAttrs() {
        Window window = this.getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window fills the screen.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // An opaque black backdrop behind the full-screen window.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#000000"));
        window.setBackgroundDrawable(dw);
        // Lets the window resize when the soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_dialog_main_fragment;
    }

    @Override
    protected void initViews(View v) {
        mWechatButton = v.findViewById(R.id.share_dialog_fragment_wechat);
        mWechatButton.setOnClickListener(this);

        mWechatFriendButton = v.findViewById(R.id.share_dialog_fragment_wechat_friend);
        mWechatFriendButton.setOnClickListener(this);

        mQqButton = v.findViewById(R.id.share_dialog_fragment_qq);
        mQqButton.setOnClickListener(this);

        mQzoneButton = v.findViewById(R.id.share_dialog_fragment_qq_zone);
        mQzoneButton.setOnClickListener(this);

        mSinaButton = v.findViewById(R.id.share_dialog_fragment_sina);
        mSinaButton.setOnClickListener(this);

        mMoreButton = v.findViewById(R.id.share_dialog_fragment_more);
        mMoreButton.setOnClickListener(this);

        mCloseButton = v.findViewById(R.id.share_dialog_fragment_close);
        mCloseButton.setOnClickListener(this);
        // The close button is hidden, so the dialog is left by tapping the background or by
        // choosing a target.
        mCloseButton.setVisibility(View.GONE);

        // The root view matches none of the button branches in onClick, so a tap on it only
        // reaches dismiss().
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Wechat and Moments get the site URL in url, and QQ and QZone get it in titleUrl, so each
        // branch copies siteUrl into that platform's field before sharing.
        if (v == mWechatButton) {
            mShareParams.setUrl(mShareParams.getSiteUrl());
            share(Wechat.NAME);
        } else if (v == mWechatFriendButton) {
            mShareParams.setUrl(mShareParams.getSiteUrl());
            share(WechatMoments.NAME);
        } else if (v == mQqButton) {
            mShareParams.setTitleUrl(mShareParams.getSiteUrl());
            share(QQ.NAME);
        } else if (v == mQzoneButton) {
            mShareParams.setTitleUrl(mShareParams.getSiteUrl());
            share(QZone.NAME);
        } else if (v == mSinaButton) {
            //sina微博分享，title+
            // content +
            //" 详情点击："
            // + siteURL
            mShareParams.setText(mShareParams.getTitle() + "\r\n" + (TextUtils.isEmpty(mShareParams.getText()) ? "" : mShareParams.getText()) + "\u3002\u8be6\u60c5\u70b9\u51fb\uff1a" + mShareParams.getSiteUrl());
            // The text was rebuilt above as title, CRLF, the old text or "" when unset, a fixed
            // suffix, then the site URL. For example, title "A", text "B" and site "u" give
            // "A\r\nB" followed by the suffix and "u".
            share(SinaWeibo.NAME);
        } else if (v == mMoreButton) {
            // With no text, the body passed on is the bare site URL. Otherwise the site URL is
            // appended to the text with no separator, so "Hi" and "u" give "Hiu".
            if (TextUtils.isEmpty(mShareParams.getText())) {
                DensityUtils.share(getActivity(), mShareParams.getTitle(), mShareParams.getTitle(), mShareParams.getSiteUrl());
            } else {
                DensityUtils.share(getActivity(), mShareParams.getTitle(), mShareParams.getTitle(), mShareParams.getText().concat(TextUtils.isEmpty(mShareParams.getSiteUrl()) ? "" : mShareParams.getSiteUrl()));
            }
        }

        // Runs after every branch, so each click ends the dialog once the share has been handed
        // off.
        dismiss();
    }

    private void share(String platformName) {
        Platform plat = ShareSDK.getPlatform(platformName);
        plat.setPlatformActionListener(mPlatformListener);
        // Every platform is sent a web-page share, whatever image fields are set.
        mShareParams.setShareType(Platform.SHARE_WEBPAGE);
        plat.share(mShareParams);
        // UserService is looked up through the component Router by its simple class name.
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        if (mItem != null && userService.isLogin(getActivity())) {
            // Sends the caller's class name plus the item's object type, id and owner id;
            // recordShare receives the response.
            HttpApi.record(getActivity(), getClass().getSimpleName(), mItem.getObjType(), mItem.getId(), mItem.getUserId(),
                    ShareDialogFragment::recordShare);
        }
    }

    private static void recordShare(HttpBaseModel httpBaseModel) {

    }
}
