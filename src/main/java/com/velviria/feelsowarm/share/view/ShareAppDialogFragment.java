/*
 * Bottom dialog that shares a fixed app link, title and text to several social platforms through
 * ShareSDK. show creates the fragment, shows it and stores a source tag. setupWindow docks the
 * window at the bottom and sets the drag limits of the gesture layout. initContent wires six
 * buttons to onClick and builds the ShareParams and result listener they share. A platform button
 * runs shareTo, which adjusts the text, starts the share and reports it for logged-in users; any
 * click then dismisses the dialog, and share results are posted as EventMessage objects on the
 * event bus.
 */
package com.velviria.feelsowarm.share.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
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
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.base.util.SharePhotoUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.plat.base.R;

import java.util.HashMap;

import oms.mmc.util.LogUtil;
import oms.mmc.util.DensityUtils;

public class ShareAppDialogFragment extends BaseGestureFragmentDialog implements View.OnClickListener {

    private View wechatButton;
    private View wechatFriendButton;
    private View qqButton;
    private View qzoneButton;
    private View sinaButton;
    private View moreButton;

    private Platform.ShareParams shareParams = null;
    private PlatformActionListener listener = null;

    private String source;
    public static void show(Activity context, String source) {
        ShareAppDialogFragment fragment = new ShareAppDialogFragment();
        BaseGestureFragmentDialog.showWithMargins((FragmentActivity) context, fragment, "", 0, 0);
        // source is assigned after the dialog is requested; it is only read later, in shareTo on a
        // click, where it goes to reportShare.
        fragment.source = source;
    }

    @Override
    public void setupWindow() {
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            // 去掉Dialog默认的padding

            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setWindowAnimations(R.style.BottomDialogAnimation);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;

            // ＝＝＝＝＝＝＝＝＝＝＝＝＝＝触摸范围设置＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
            //（屏幕的高度）
            double h = ScreenUtils.getScreenHeight(ApplicationHolder.getContext());
            double hPH = ScreenUtils.getScreenHeight(ApplicationHolder.getContext());
            // Top of the touch range is 35% of the screen height, truncated; a 2000px screen gives
            // 700.
            hPH = (int) (hPH * 0.35);
            int maxHeight = getScreenHeight();
            // Space below that edge: if getScreenHeight also returns 2000, this is 1300, and half
            // of it, 650, becomes the largest drag distance.
            int heightWithMaxH = maxHeight - (int) hPH;
            gestureLayout.setMaxMoveHeight(heightWithMaxH / 2);
            RectF rectF = new RectF();
            // In that example the gesture range spans the full width from y=700 down to y=1500,
            // which is 75% of 2000.
            rectF.set(0, (int) hPH, this.getResources().getDisplayMetrics().widthPixels, (int) (h*0.75));
            gestureLayout.setInRange(rectF);
            Context ctx = getContext();
            // Uses the application context when the fragment has no context, so the 430dp height
            // still converts to pixels.
            if (ctx == null) {
                lp.height = DensityUtils.dipToPx(BaseApplication.getApplication(), 430f);
            } else {
                lp.height = DensityUtils.dipToPx(ctx, 430f);
            }
            lp.dimAmount = 0.5f;
            // Writing lp back makes the window apply the gravity, width, height and dim changes.
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    protected int getLayoutId() {
        return com.velviria.feelsowarm.share.R.layout.share_dialog_share_app;
    }

    @Override
    protected void initContent(View view) {
        wechatButton = view.findViewById(com.velviria.feelsowarm.share.R.id.share_wechat);
        wechatButton.setOnClickListener(this);
        wechatFriendButton = view.findViewById(com.velviria.feelsowarm.share.R.id.share_wechat_friend);
        wechatFriendButton.setOnClickListener(this);
        qqButton = view.findViewById(com.velviria.feelsowarm.share.R.id.share_qq);
        qqButton.setOnClickListener(this);
        qzoneButton = view.findViewById(com.velviria.feelsowarm.share.R.id.share_qzone);
        qzoneButton.setOnClickListener(this);
        sinaButton = view.findViewById(com.velviria.feelsowarm.share.R.id.share_sina);
        sinaButton.setOnClickListener(this);
        moreButton = view.findViewById(com.velviria.feelsowarm.share.R.id.share_more);
        moreButton.setOnClickListener(this);

        // 分享内容
        shareParams = new Platform.ShareParams();
        shareParams.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velviria.feelsowarm");
        shareParams.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velviria.feelsowarm");
        shareParams.setTitle("年轻人的情感社交聚集地");
        shareParams.setText("我正在体验一款语音社交app，很好玩，你也一起来玩吧～");

        // Complete and cancel both record the share-photo time through SharePhotoUtils, error does
        // not. Each posts an EventMessage with data share_call_back and a message ending in
        // success, fail or cancel, so subscribers tell the outcome apart by the message.
        listener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                LogUtil.d("SHARE COMPLETE: " + i);
                SharePhotoUtils.saveSharePhotoTime();
                EventMessage msg = new EventMessage();
                msg.setData("share_call_back");
                msg.setMessage("share_call_back_success");
                EventBusUtils.post(msg);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                LogUtil.d("SHARE ERROR: " + throwable);

                EventMessage msg = new EventMessage();
                msg.setData("share_call_back");
                msg.setMessage("share_call_back_fail");
                EventBusUtils.post(msg);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                LogUtil.d("SHARE CANCEL: " + i);
                SharePhotoUtils.saveSharePhotoTime();

                EventMessage msg = new EventMessage();
                msg.setData("share_call_back");
                msg.setMessage("share_call_back_cancel");
                EventBusUtils.post(msg);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the views found in initContent; a click from any
        // other view skips all branches and only dismisses.
        if (v == wechatButton) {
            // 微信好友
            shareTo(Wechat.NAME);
        } else if (v == wechatFriendButton) {
            // 微信朋友圈
            shareTo(WechatMoments.NAME);
        } else if (v == qqButton) {
            // QQ好友
            shareTo(QQ.NAME);
        } else if (v == qzoneButton) {
            // QQ空间
            shareTo(QZone.NAME);
        } else if (v == sinaButton) {
            // 微博
            shareTo(SinaWeibo.NAME);
        } else if (v == moreButton) {
            // 更多
            if (TextUtils.isEmpty(shareParams.getText())) {
                // With empty text only the site URL is sent as the body; otherwise the text is
                // joined directly to the URL with no separator. The title is passed for both of
                // the first two arguments.
                DensityUtils.shareText(getActivity(), shareParams.getTitle(), shareParams.getTitle(), shareParams.getSiteUrl());
            } else {
                DensityUtils.shareText(getActivity(), shareParams.getTitle(), shareParams.getTitle(), shareParams.getText().concat(shareParams.getSiteUrl()));
            }
        }
        // Runs after every click, right after a share has been started.
        dismiss();
    }

    private void shareTo(String platform) {
        Platform plat = ShareSDK.getPlatform(platform);
        // The listener is attached before share so the outcome callbacks reach it.
        plat.setPlatformActionListener(listener);

        // Text is adjusted before plat.share so the Weibo platform gets the rewritten text.
        prepareShareText(platform);
        plat.share(shareParams);
        // ============================= 分享打点 =============================
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // Only logged-in users are reported; the fixed arguments 10 and "0" are sent together with
        // the source passed to show.
        boolean isLogin = userService.isLogin((getActivity()));
        if (isLogin){
            HttpApi.reportShare(getActivity(), getClass().getSimpleName(), 10, "0", source, ShareAppDialogFragment::handleResponse);
        }

    }

    /**
     * 根据平台设置分享文本
     *
     * @param shareTo 平台名称
     */
    private void prepareShareText(String shareTo) {
        // Share type is fixed to 4 for every platform.
        shareParams.setShareType(4);
        // 新浪微博特殊处理
        if (shareTo.equals(SinaWeibo.NAME)) {
            // Rewrites the text in place as title, CRLF, original text, a fixed phrase, then the
            // site URL; other platforms keep the text set in initContent.
            shareParams.setText(shareParams.getTitle() + "\r\n" + shareParams.getText() + "。详情点击：" + shareParams.getSiteUrl());
        }
    }

    private static void handleResponse(HttpBaseModel model) {

    }
}
