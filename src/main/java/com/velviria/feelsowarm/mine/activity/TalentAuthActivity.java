/*
 * Collects a real name, an ID number and three ID-card photos, uploads each photo, and submits
 * them all for talent verification. Each photo slot opens the picture selector with its own
 * request code (188 front, 1 reverse, 2 hand-held). onActivityResult maps that code to a slot
 * index (0, 1, 2) and passes the first returned path to uploadImage, which stores the server URL
 * in the matching field and previews the local file. The submit handler checks the agreement box,
 * the name, the ID format and all three URLs in that order, and stops with a toast at the first
 * failure. On an active server state it sets the cached user's type to 3, opens the success screen
 * and finishes.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.AvatarModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.pictureselector.PictureSelector;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.util.TextCommonUtil;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 达人实名认证
 */
public class TalentAuthActivity extends BaseWarmFeelingActivity implements View.OnClickListener {
    /**
     * Tag passed to both HTTP calls made here, the photo upload and the final submit.
     */
    private static final String TAG = "TalentAuthActivity";

    private Toolbar toolbar;
    private LinearLayout container;
    private EditText trueNameEdit;
    private LinearLayout idCardContainer;
    private EditText idCardEdit;
    private FrameLayout frontIdCardLayout;
    private FrameLayout reverseIdCardLayout;
    private FrameLayout handFrontIdCardLayout;
    private TextView agreementText;
    private TextView submitButton;
    private ImageView frontIdCardImg;
    private ImageView reverseIdCardImg;
    private ImageView handFrontIdCardImg;
    /**
     * Server URLs of the uploaded photos. Each stays null until its upload succeeds, and submit is
     * refused while any of them is empty.
     */
    private String reverseIdCardUrl;
    private String frontIdCardUrl;
    private String handFrontIdCardUrl;
    private CheckBox checkBox;
    /**
     * Promotional banner, hidden unless a cached icon URL exists.
     */
    private ImageView talentAd;
    /**
     * Bound to the toolbar click in initViews, so a click anywhere on the toolbar acts as back.
     */
    private void onBackClick(View v) {
        onBackPressed();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_talent_auth_activity;
    }

    @Override
    protected void initViews() {
        // Dereferences fields that are only assigned in initData, so those views must already be
        // looked up when this runs; until then toolbar is null.
        toolbar.setOnClickListener(v -> onBackClick(v));
        submitButton.setOnClickListener(this);
        frontIdCardLayout.setOnClickListener(this);
        reverseIdCardLayout.setOnClickListener(this);
        handFrontIdCardLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Looks up every view field; the click wiring in initViews relies on these being set.
        toolbar = findViewById(R.id.message_talent_auth_titlebar);
        container = findViewById(R.id.mine_talent_auth_container);
        trueNameEdit = findViewById(R.id.mine_talent_auth_truename);
        idCardContainer = findViewById(R.id.mine_talent_auth_idcard_container);
        idCardEdit = findViewById(R.id.mine_talent_auth_idcard_text);
        frontIdCardLayout = findViewById(R.id.mine_talent_auth_front_idcard);
        reverseIdCardLayout = findViewById(R.id.mine_talent_auth_reverse_idcard);
        handFrontIdCardLayout = findViewById(R.id.mine_talent_auth_hand_front_idcard);
        agreementText = findViewById(R.id.mine_talent_auth_agreement);
        submitButton = findViewById(R.id.mine_talent_auth_submit);
        checkBox = findViewById(R.id.mine_talent_auth_check_box);
        frontIdCardImg = findViewById(R.id.mine_talent_auth_front_idcard_img);
        reverseIdCardImg = findViewById(R.id.mine_talent_auth_reverse_idcard_img);
        handFrontIdCardImg = findViewById(R.id.mine_talent_auth_hand_front_idcard_img);
        talentAd=findViewById(R.id.mine_talent_ad);
        String agreementString = agreementText.getText().toString();
        // Colours a range at the end of the agreement label, from length - 7 to length - 1; for a
        // 20-character label that is 13 to 19.
        TextCommonUtil.addTextColor(this, agreementString, agreementText, agreementString.length()-7, agreementString.length() - 1);
        String url = SpUtils.getString("DarenCertificationIcon");
        // An empty or absent cached icon URL hides the banner; otherwise it gets a click handler
        // and the image.
        if (TextUtils.isEmpty(url)) {
            talentAd.setVisibility(View.GONE);
        } else {
            talentAd.setVisibility(View.VISIBLE);
            talentAd.setOnClickListener(new View.OnClickListener() {
                @Override
                @AutoDataInstrumented
                public void onClick(View v) {
                    AutoDataTracker.trackViewOnClick(v);
                    // The target URL is read on each click rather than when the listener is set,
                    // and the page is opened with an empty title.
                    String usrl = SpUtils.getString("DarenCertificationUrl");
                    ServiceRouter.getService(MineService.class).goWebViewActivity(TalentAuthActivity.this, "", usrl);
                }
            });
            ImageLoadUtils.loadRounded(talentAd, url, 6);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks run in this order and each one returns with its own toast, so nothing is sent
        // until all of them pass.
        if (id == R.id.mine_talent_auth_submit) {
            if (!checkBox.isChecked()) {
                ToastUtils.getInstance().show(this, R.string.plaese_agree_user_protocol_first);
                return;
            }
            // Both inputs are trimmed, so a name made only of spaces counts as empty.
            String trueName = trueNameEdit.getText().toString().trim();
            String idCard = idCardEdit.getText().toString().trim();
            if (TextUtils.isEmpty(trueName)) {
                ToastUtils.getInstance().show(this, R.string.mine_user_talent_submit_info_lack_toast);
                return;
            }
            if (!isIdCardValid(idCard)) {
                ToastUtils.getInstance().show(this, R.string.mine_user_talent_submit_identification_number_fail);
                return;
            }
            // All three photos must have finished uploading; a slot whose upload failed stays
            // empty and blocks submit.
            if (TextUtils.isEmpty(frontIdCardUrl)
                    || TextUtils.isEmpty(reverseIdCardUrl)
                    || TextUtils.isEmpty(handFrontIdCardUrl)) {
                ToastUtils.getInstance().show(this, R.string.mine_user_talent_submit_img_lack_toast);
                return;
            }
            // Sends the trimmed text and the three server URLs, not the local file paths.
            MineApi.submitTalentAuth(this, TAG, trueName, idCard, frontIdCardUrl, reverseIdCardUrl, handFrontIdCardUrl, new JsonStreamCallback<StateResult>() {
                @Override
                public void onSuccess(Response<StateResult> response) {


                    // Only an active state counts as success; any other state gets the failure
                    // toast and leaves the form as it is.
                    if (response.body().isStateActive()) {
                        ToastUtils.getInstance().show(TalentAuthActivity.this, R.string.mine_user_talent_submit_success);
                        // 更新本地用户信息的类型
                        updateLocalUserType();

                        // 跳转到认证成功界面
                        Intent intent = new Intent(TalentAuthActivity.this, TalentAuthSuccessActivity.class);
                        startActivity(intent);
                        // Finishing removes this form, so going back from the success screen does
                        // not return to it.
                        finish();

                    } else {
                        ToastUtils.getInstance().show(TalentAuthActivity.this, R.string.mine_user_talent_submit_fail);
                    }
                }

                @Override
                public void onError(Response<StateResult> response) {
                    // Base error handling runs first, then the same failure toast as an inactive
                    // state.
                    super.onError(response);
                    ToastUtils.getInstance().show(TalentAuthActivity.this, R.string.mine_user_talent_submit_fail);
                }
            });
        } else if (id == R.id.mine_talent_auth_front_idcard) {
            // One picture, cropped to 1000 by 1000; request code 188 routes the result to slot 0
            // (front) in onActivityResult.
            PictureSelector.Builder builder = new PictureSelector.Builder()
                    .setMaxCount(1)
                    .setCropSize(1000, 1000)
                    .setRequestCode(188);
            PictureSelector.from(this).start(builder);
        } else if (id == R.id.mine_talent_auth_reverse_idcard) {
            // Request code 1 routes the result to slot 1, the reverse photo.
            PictureSelector.Builder builder = new PictureSelector.Builder()
                    .setMaxCount(1)
                    .setCropSize(1000, 1000)
                    .setRequestCode(1);
            PictureSelector.from(this).start(builder);
        } else if (id == R.id.mine_talent_auth_hand_front_idcard) {
            // Request code 2 routes the result to slot 2, the hand-held photo.
            PictureSelector.Builder builder = new PictureSelector.Builder()
                    .setMaxCount(1)
                    .setCropSize(1000, 1000)
                    .setRequestCode(2);
            PictureSelector.from(this).start(builder);
        }
    }

    /**
     * Sets type 3 on a clone of the stored user info and passes that clone to the user service.
     */
    private void updateLocalUserType() {
        // The service is looked up by the simple name of UserService and then cast.
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // Requires stored user info: calling clone on a null return would throw before any update.
        UserInfo userInfo = userService.getUserInfo(this).clone();
        userInfo.setType(3);
        userService.updateUserInfoAsynchronous(this, userInfo);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, and request codes other than 1, 2 and 188 fall through the
        // switch without effect.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Only the first path is used, since the selector was limited to one picture; an
                // empty list ends the method.
                case 1: {//反面
                    List<String> paths = PictureSelector.extractPaths(data);
                    if (paths.size() == 0) {
                        return;
                    }
                    Log.w("test", "图片数量：" + paths.size());
                    String compressPath = paths.get(0);
                    Log.i("test", "compressPath压缩后的图片路径:" + compressPath);
                    if (compressPath != null) {
                        uploadImage(compressPath, 1);
                    }
                }
                break;
                case 2: {//手持
                    List<String> paths = PictureSelector.extractPaths(data);
                    if (paths.size() == 0) {
                        return;
                    }
                    Log.w("test", "图片数量：" + paths.size());
                    String compressPath = paths.get(0);
                    Log.i("test", "compressPath压缩后的图片路径:" + compressPath);
                    if (compressPath != null) {
                        uploadImage(compressPath, 2);
                    }
                }
                break;
                case 188: {//正面
                    List<String> paths = PictureSelector.extractPaths(data);
                    if (paths.size() == 0) {
                        return;
                    }
                    Log.w("test", "图片数量：" + paths.size());
                    String compressPath = paths.get(0);
                    Log.i("test", "compressPath压缩后的图片路径:" + compressPath);
                    if (compressPath != null) {
                        uploadImage(compressPath, 0);
                    }
                }
                break;

            }
        }

    }

    private void uploadImage(String filePath, final int index) {
        // The loading indicator stays up during the upload and is dismissed in the callback before
        // either outcome is handled.
        LoadingUtils.showLoading(this);
        HttpApi.upload(TAG, "real_name_certification_daren", new File(filePath), result -> {

            // An empty result becomes null and is treated the same as a reply without a URL.
            AvatarModel avatarModel = result.orElse(null);
            LoadingUtils.dismissLoading(TalentAuthActivity.this);

            if (avatarModel == null || TextUtils.isEmpty(avatarModel.getUrl())) {
                // On failure the slot keeps its previous URL and preview; the model, which may be
                // null, and a fallback message go to the toast helper.
                ToastUtils.getInstance().showModelMsgOr(getActivity(), avatarModel, R.string.pic_upload_fail);
            } else {
                // The index from onActivityResult picks the slot: 0 front, 1 reverse, 2 hand-held;
                // any other index changes nothing.
                switch (index) {
                    case 0://正面
                        // Stores the server URL for submit but previews the local file through a
                        // file URI, with a loading placeholder.
                        frontIdCardUrl = avatarModel.getUrl();
                        ImageLoadUtils.loadWithSize(frontIdCardImg, Uri.fromFile(new File(filePath)).toString(), R.drawable.mine_image_loading);
                        break;
                    case 1://反面
                        reverseIdCardUrl = avatarModel.getUrl();
                        ImageLoadUtils.loadWithSize(reverseIdCardImg, Uri.fromFile(new File(filePath)).toString(), R.drawable.mine_image_loading);
                        break;
                    case 2://手持
                        handFrontIdCardUrl = avatarModel.getUrl();
                        ImageLoadUtils.loadWithSize(handFrontIdCardImg, Uri.fromFile(new File(filePath)).toString(), R.drawable.mine_image_loading);
                        break;
                }
            }
        });
    }

    private boolean isIdCardValid(String idCard) {
        // Pattern.matches needs the whole string to match either 15 digits or 17 digits followed
        // by a digit, X or x; 12345678901234567X passes and a 16-digit string fails.
        return Pattern.matches("^([0-9]{15}$)|([0-9]{17}([0-9]|X|x)$)", idCard);
    }
}
