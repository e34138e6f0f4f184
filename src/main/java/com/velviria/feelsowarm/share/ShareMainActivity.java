/*
 * A launch-only screen. onCreate copies the share extras written by ShareServiceImpl.share into
 * fields, then showShareDialog turns them into ShareSDK ShareParams and shows
 * ShareBottomSheetDialogFragment over it. The dialog gets the params through a setter, while the
 * content type and the optional model travel in its arguments Bundle. The fields are read only by
 * showShareDialog, so they must be filled before it runs.
 */
package com.velviria.feelsowarm.share;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cn.sharesdk.framework.Platform;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.share.view.ShareBottomSheetDialogFragment;

/**
 * 读取分享参数并弹出分享底部弹窗
 */
public class ShareMainActivity extends BaseWarmFeelingActivity {

    private String title;
    private String text;
    private String url;
    private String image;
    /**
     * Drawable to decode for the image. 0 is the default when the extra is absent and means no
     * resource.
     */
    private int imageResId;
    private boolean imageIsUrl;
    private int contentType;
    @Nullable
    private PublicItemBaseModel model;

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("key_title");
        text = getIntent().getStringExtra("key_text");
        url = getIntent().getStringExtra("key_url");
        image = getIntent().getStringExtra("key_bitmap");
        // The resource-image share overload writes key_img_res but not key_is_url, so imageIsUrl
        // falls back to false there. The other overloads omit key_img_res and leave it at 0.
        imageResId = getIntent().getIntExtra("key_img_res", 0);
        imageIsUrl = getIntent().getBooleanExtra("key_is_url", false);
        contentType = getIntent().getIntExtra("key_content_type", 0);
        // The model is read back under the same extra key ShareServiceImpl writes it with, and it
        // may be absent, so the field is Nullable.
        model = (PublicItemBaseModel) getIntent().getSerializableExtra("");
        // Runs only after every field above is set, because showShareDialog reads them all.
        showShareDialog();
    }

    private void showShareDialog() {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle(title);
        shareParams.setText(text);
        // The same url becomes both the site URL and the title URL.
        shareParams.setSiteUrl(url);
        shareParams.setTitleUrl(url);

        // The image source follows a fixed priority. A nonzero resource id wins, otherwise image
        // is used as a URL when imageIsUrl is set, or else as a local path. For example, share
        // with an imgRes gives a nonzero id, so the drawable is decoded into image data and image
        // is ignored.
        if (imageResId != 0) {
            shareParams.setImageData(BitmapFactory.decodeResource(
                    getResources(), imageResId));
        } else if (imageIsUrl) {
            shareParams.setImageUrl(image);
        } else {
            shareParams.setImagePath(image);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key_content_type", contentType);
        bundle.putSerializable("", model);
        // Arguments are attached at instantiation so the fragment gets content type and model in
        // its Bundle, while ShareParams goes through setShareParams before show.
        ShareBottomSheetDialogFragment shareDialog =
                (ShareBottomSheetDialogFragment) Fragment.instantiate(getActivity(),
                        ShareBottomSheetDialogFragment.class.getName(), bundle);
        shareDialog.setShareParams(shareParams);
        shareDialog.show(getSupportFragmentManager(), "ShareBottomSheetDialogFragment");
    }
}
