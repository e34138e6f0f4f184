/*
 * First step of an identity check: the user enters a real name and ID number, picks three ID
 * photos (front, back, hand-held) and accepts the agreement. Each picked photo is previewed and
 * registered with SkillAuthUploader in slot 0, 1 or 2. Submit validates in a fixed order, stores
 * the name and number on SkillAuthUploader's static fields and starts the upload. On success the
 * uploader's step counter advances and the container shows AccompanyAuthSkillFragment. initData
 * attaches listeners to views that initViews looks up, so the views must be found first.
 */
package com.velviria.feelsowarm.accompany.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.util.SkillAuthUploader;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.pictureselector.PictureSelector;
import com.velviria.feelsowarm.base.util.ColorUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.SpanUtils;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.service.mine.MineService;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

public class TalentAuthFragment extends BaseWarmFeelingFragment {

    private Toolbar titleBar;

    private EditText trueNameInput, idCardInput;
    private CheckBox agreementCheckBox;
    private SimpleTextView submitButton;
    private TextView agreementText;

    /**
     * Each frame opens the picker with its own request code, and the matching ImageView shows the
     * chosen photo.
     */
    private FrameLayout frontIdCardLayout, reverseIdCardLayout, handIdCardLayout;
    private ImageView frontIdCardImage, reverseIdCardImage, handIdCardImage;

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_fragment_talent_auth;
    }

    /**
     * Finishes the host activity rather than popping a fragment, so the toolbar arrow leaves the
     * activity.
     */
    private void finishActivity(View v) {
        getActivity().finish();
    }

    @Override
    protected void initData() {
        titleBar.setNavigationOnClickListener(view -> finishActivity(view));
        submitButton.setOnClickListener(this);
        frontIdCardLayout.setOnClickListener(this);
        reverseIdCardLayout.setOnClickListener(this);
        handIdCardLayout.setOnClickListener(this);
    }


    @Override
    protected void initViews(View view) {
        titleBar = (Toolbar) findView(R.id.message_talent_auth_titlebar);
        trueNameInput = findViewById(R.id.accompany_talent_auth_truename);
        idCardInput = findViewById(R.id.accompany_talent_auth_idcard_text);
        frontIdCardLayout = findViewById(R.id.accompany_talent_auth_front_idcard);
        reverseIdCardLayout = findViewById(R.id.accompany_talent_auth_reverse_idcard);
        handIdCardLayout = findViewById(R.id.accompany_talent_auth_hand_front_idcard);
        agreementText = findViewById(R.id.accompany_talent_auth_agreement);
        submitButton = findViewById(R.id.accompany_talent_auth_submit);
        agreementCheckBox = findViewById(R.id.accompany_talent_auth_check_box);
        frontIdCardImage = findViewById(R.id.accompany_talent_auth_front_idcard_img);
        reverseIdCardImage = findViewById(R.id.accompany_talent_auth_reverse_idcard_img);
        handIdCardImage = findViewById(R.id.accompany_talent_auth_hand_front_idcard_img);
        // The agreement line is plain lead-in text followed by the agreement title in the common
        // accent colour. The click listener is on the whole TextView, not just the coloured span.
        agreementText.setText(new SpanUtils()
                .append("我已阅读并同意")
                .append("《暖流用户协议》")
                .setForegroundColor(ColorUtils.getColor(R.color.base_common_color))
                .create());
        SkillAuthUploader.setNextStepText(submitButton);

        agreementText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for the submit button and the three frames, and on the view
        // reference for the agreement text.
        int id = v.getId();
        if (id == R.id.accompany_talent_auth_submit) {
            String name = trueNameInput.getText().toString().trim();
            String idCard = idCardInput.getText().toString().trim();

            // The checks run in order: agreement, name, ID format, photos. A user who has filled
            // in nothing sees only the agreement toast.
            if (!agreementCheckBox.isChecked()) {
                showToast("请先同意暖流用户协议");
                return;
            }

            if (TextUtils.isEmpty(name)) {
                showToastResource(R.string.mine_user_talent_submit_info_lack_toast);
                return;
            }
            if (!isValidIdCard(idCard)) {
                showToastResource(R.string.mine_user_talent_submit_identification_number_fail);
                return;
            }


            // Asks the uploader whether it holds three certificates before anything is sent.
            if (!SkillAuthUploader.hasCertificateCount(3)) {
                showToastResource(R.string.mine_user_talent_submit_img_lack_toast);
                return;
            }
            // The name and ID number are put on the uploader before the upload starts.
            SkillAuthUploader.idNumber = idCard;
            SkillAuthUploader.realName = name;

            // The loading indicator is dismissed in the callback for both outcomes. On failure the
            // user stays on this screen, and no message is shown here.
            LoadingUtils.showLoading(getActivity());

            SkillAuthUploader.uploadRoleCertificates(new BaseCallBack() {
                @Override
                public void call(Object o) {
                    // The result arrives as Object and is cast to Boolean. The uploader must
                    // therefore pass a Boolean, because a null would fail when it is unboxed in
                    // the if.
                    onUploadResult((Boolean) o);
                }

                public void onUploadResult(Boolean isSuccess) {
                    LoadingUtils.dismissLoading(getActivity());
                    if (isSuccess) {
                        // The step counter is advanced before the next fragment replaces this one
                        // in base_container.
                        SkillAuthUploader.currentStep++;
                        ((BaseWarmFeelingActivity) getActivity()).replaceFragment(R.id.base_container,
                                new AccompanyAuthSkillFragment());
                    }
                }
            });
        } else if (id == R.id.accompany_talent_auth_front_idcard) {
            // Request codes 188, 1 and 2 are how onActivityResult tells which slot the photo
            // belongs to; changing one here needs the same change in its switch.
            openImagePicker(188);
        } else if (id == R.id.accompany_talent_auth_reverse_idcard) {
            openImagePicker(1);
        } else if (id == R.id.accompany_talent_auth_hand_front_idcard) {
            openImagePicker(2);
        } else if (v == agreementText) {
            MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
            mineService.goWebViewActivity(getActivity(), "", "https://h5.app.example/serviceProtocol");
        }
    }

    /**
     * Picker limited to one image and started from this fragment, with the request code
     * identifying the slot on return.
     */
    private void openImagePicker(int requestCode) {
        PictureSelector.Builder builder = new PictureSelector.Builder()
                .setMaxCount(1).setRequestCode(requestCode);
        PictureSelector.from(this).start(builder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled pick leaves the earlier preview and certificate
        // as they were.
        if (resultCode == Activity.RESULT_OK) {
            // Maps each request code to its preview view, its uploader slot (0, 1 or 2) and its
            // image type key.
            switch (requestCode) {
                case 188:
                    handleSelectedImage(data, frontIdCardImage, 0,
                            "front_img");
                    break;
                case 1:
                    handleSelectedImage(data, reverseIdCardImage, 1,
                            "back_img");
                    break;
                case 2:
                    handleSelectedImage(data, handIdCardImage, 2,
                            "hand_img");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses only the first returned path. An empty result changes nothing, and a null path is
     * ignored. The preview loads a file URI string, while the uploader receives the raw path.
     */
    private void handleSelectedImage(Intent data, ImageView imageView, int idCardFront, String imageType) {
        List<String> paths = PictureSelector.extractPaths(data);
        if (paths.size() == 0) {
            return;
        }
        String path = paths.get(0);
        if (path != null) {
            Uri uri = Uri.fromFile(new File(path));
            ImageLoadUtils.load(imageView, (Object) uri.toString());
            SkillAuthUploader.addCertificateItem(idCardFront, path, imageType);
        }
    }

    /**
     * Full-string match of either 15 digits, or 17 digits followed by a digit, X or x. For
     * example, 17 digits plus "x" passes, while 16 digits fails. Only length and character classes
     * are checked.
     */
    private boolean isValidIdCard(String idCard) {
        return Pattern.matches("^([0-9]{15}$)|([0-9]{17}([0-9]|X|x)$)", idCard);
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}
