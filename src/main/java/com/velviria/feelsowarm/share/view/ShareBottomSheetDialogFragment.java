/*
 * Bottom sheet that shows share targets as a grid and shares caller-supplied ShareParams through
 * ShareSDK. The caller must supply arguments with key_content_type and ext_data, which onCreate
 * reads, and must call setShareParams before a target is tapped, because onClick changes those
 * params. onCreateView builds rows of icon items, each tagged with its drawable id. onClick uses
 * the tag to fill the URL, image or text fields for that platform and calls shareTo, which shares
 * and, when an item is present and the user is logged in, reports the share. Any tap then
 * dismisses the sheet and finishes the host activity.
 */
package com.velviria.feelsowarm.share.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.FileUtils;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.share.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ShareBottomSheetDialogFragment extends ActivityFinishBottomSheetDialogFragment implements View.OnClickListener {

    private TableLayout waysTable;
    private Platform.ShareParams shareParams;
    /**
     * Callbacks are empty, so share outcomes cause no action here.
     */
    private PlatformActionListener listener;
    @Nullable
    private PublicItemBaseModel item;
    /**
     * A value of 1 selects the bracketed-title Weibo text in onClick.
     */
    private int contentType;

    /**
     * Must be called before any target is tapped; onClick and shareTo use the field without a null
     * check.
     */
    public void setShareParams(Platform.ShareParams shareParams) {
        this.shareParams = shareParams;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        };

        // getArguments is used without a null check; a missing key gives 0, which selects the
        // general Weibo text.
        contentType = getArguments().getInt("key_content_type");
        item = (PublicItemBaseModel) getArguments().getSerializable("ext_data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_fragment_share_bottom_sheet_dialog, container, false);
        waysTable = view.findViewById(R.id.share_dialog_ways);
        view.findViewById(R.id.share_dialog_close).setOnClickListener(this);
        addShareItems();
        return view;
    }

    private void addShareItems() {
        // Icons and titles pair up by index. Icon ids also serve as click tags, so the two lists
        // and the checks in onClick must stay aligned.
        List<Integer> iconIds = new LinkedList<>(Arrays.asList(R.drawable.share_wechat, R.drawable.share_pyq, R.drawable.share_qq, R.drawable.share_qqzone, R.drawable.share_wb));
        List<Integer> titleIds = new LinkedList<>(Arrays.asList(R.string.share_dialog_wechat_title, R.string.share_dialog_pyq_title, R.string.share_dialog_qq_title, R.string.share_dialog_qqzone_title, R.string.share_dialog_wb_title));
        TableRow tableRow = null;
        for (int i = 0; i < iconIds.size(); i++) {
            // Starts a new row every 4 items; with 5 entries, indices 0 to 3 fill the first row
            // and index 4 starts the second. Index 0 always creates a row, so tableRow is set
            // before use.
            if (i % 4 == 0) {
                tableRow = new TableRow(getActivity());
                waysTable.addView(tableRow);
            }

            View item = LayoutInflater.from(getActivity()).inflate(R.layout.share_dialog_share_way_item, tableRow, false);
            ImageView iconView = item.findViewById(R.id.share_dialog_share_way_item_pic);
            TextView titleView = item.findViewById(R.id.share_dialog_share_way_item_name);

            iconView.setImageResource(iconIds.get(i));
            titleView.setText(titleIds.get(i));
            item.setTag(iconIds.get(i));
            item.setOnClickListener(this);
            tableRow.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
        // Views without an Integer tag, such as the close button, map to -1, match no platform and
        // go straight to dismissal.
        int iconId = v.getTag() instanceof Integer ? (Integer) v.getTag() : -1;

        if (iconId == R.drawable.share_wechat) {
            // For WeChat targets the site URL is copied into the url field.
            shareParams.setUrl(shareParams.getSiteUrl());
            shareTo(Wechat.NAME);
        }

        if (iconId == R.drawable.share_pyq) {
            shareParams.setUrl(shareParams.getSiteUrl());
            shareTo(WechatMoments.NAME);
        }

        if (iconId == R.drawable.share_qq) {
            // QQ targets get the site URL as title URL and are the only ones given an image file.
            shareParams.setTitleUrl(shareParams.getSiteUrl());
            attachImageFile();
            shareTo(QQ.NAME);
        }

        if (iconId == R.drawable.share_qqzone) {
            shareParams.setTitleUrl(shareParams.getSiteUrl());
            attachImageFile();
            shareTo(QZone.NAME);
        }

        if (iconId == R.drawable.share_wb) {
            // Content type 1 gets a bracketed-title template; any other type gets title, CRLF,
            // text, a fixed phrase and the site URL.
            if (contentType == 1) {
                shareParams.setText("《" + shareParams.getTitle() + "》戳我查看>>" + shareParams.getSiteUrl() + "，更多精彩内容都在暖流App");
            } else {
                shareParams.setText(shareParams.getTitle() + "\r\n" + shareParams.getText() + "。详情点击：" + shareParams.getSiteUrl());
            }
            shareTo(SinaWeibo.NAME);
        }


        // Runs for every tap, including the close button; the dismissal also reaches the
        // superclass onDismiss, which finishes the activity.
        dismiss();
        getActivity().finish();
    }

    private void attachImageFile() {
        // Writes a file only when in-memory image data exists and no path is set, so an existing
        // path is kept.
        if (shareParams.getImageData() != null && TextUtils.isEmpty(shareParams.getImagePath())) {
            if (getContext() != null && getContext().getExternalCacheDir() != null) {
                // Files go to a share subfolder of the external cache, which
                // FileUtils.deleteDirectory is called on before each save; the name is the current
                // time in milliseconds plus .png.
                String shareCacheDir = getContext().getExternalCacheDir().getPath() + File.separator + "share";
                FileUtils.deleteDirectory(shareCacheDir, false);
                File bitmap = FileUtils.saveBitmap(shareParams.getImageData(), shareCacheDir, System.currentTimeMillis() + ".png", 100);
                // If saving returns null, the path stays empty and the share goes ahead without a
                // file.
                if (bitmap != null) shareParams.setImagePath(bitmap.getAbsolutePath());
            }
        }
    }

    private void shareTo(String platform) {
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(listener);
        // Share type is fixed to 4 for every platform.
        shareParams.setShareType(4);
        plat.share(shareParams);
        // ============================= 分享打点 =============================
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // A report needs both an item and a logged-in user; it sends the item's object type, id
        // and user id.
        if (null != item && userService.isLogin(getActivity())) {
            HttpApi.reportShare(getActivity(), getClass().getSimpleName(), item.getObjType(), item.getId(), item.getUserId(), ShareBottomSheetDialogFragment::handleResponse);
        }
    }

    private static void handleResponse(HttpBaseModel model) {
    }

}
