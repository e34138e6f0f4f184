/*
 * Shows the stored user profile and lets the user edit the avatar, nickname, gender, birthday,
 * signature, talent text and region, then sends the edits to the server. onCreate takes the stored
 * profile as originalUserInfo and works on a clone, editedUserInfo. Pickers, dialogs and
 * edit-screen results write into the clone and update the matching label at the same time. A fresh
 * copy is requested from the server at start and replaces the clone when it arrives. Save or back
 * compares the two copies. Saving checks gender and birthday, uploads a newly picked avatar first
 * if there is one, then posts the profile and finishes on success.
 */
package com.velviria.feelsowarm.mine.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.bean.AvatarModel;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.pictureselector.PictureSelector;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.titlebar.CommonTitleBar;
import com.velviria.feelsowarm.base.util.CityPickerHelper;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.ui.datepick.CustomDatePicker;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import oms.mmc.citypicker.bean.RegionModel;
import oms.mmc.permissionshelper.PermissionHelper;
import oms.mmc.permissionshelper.model.StringPair;
import oms.mmc.permissionshelper.callback.PermissionCallback;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.TimeFormatter;

/**
 * Acts as the click listener for the editable rows; onClick dispatches on the view id.
 */
public class UserDataActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = UserDataActivity.class.getSimpleName();
    private CustomDatePicker birthdayPicker;
    /**
     * Baseline profile that hasChanges compares against; a failed avatar upload takes its avatar
     * back from here.
     */
    private UserInfo originalUserInfo;
    /**
     * Working copy that edits write into and that updateUserInfoRemote sends. It is a separate
     * object from originalUserInfo so the two can be compared, and showUserInfo may swap it for
     * the server copy.
     */
    private UserInfo editedUserInfo;
    /**
     * Path of a cropped image that was picked but not yet uploaded. While it is non-empty,
     * submitChanges must upload it first. It is reset to empty when the upload fails.
     */
    private String localAvatarPath;
    private UserService userService;
    // 控件
    private RelativeLayout settingNickname;

    private WindowManager.LayoutParams windowLayoutParams;
    private TextView tvNickname;
    private TextView tvWfId;
    private RelativeLayout settingGender;
    private TextView tvGender;
    private ImageView genderArrow;
    private RelativeLayout settingBirthday;
    private TextView tvBirthday;
    private ImageView birthdayArrow;
    private RelativeLayout settingSignature;
    private ImageView signatureArrow;
    private TextView tvSignature;
    private ImageView ivAvatar;
    private TextView tvChangeIcon;
    private ImageView nicknameArrow;
    /**
     * Set only when the gender, nickname or avatar changes; after a successful save it triggers a
     * refresh of the server-side user info.
     */
    private boolean infoChanged;
    private TextView tvAddress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        originalUserInfo = userService.getUserInfo(this);
        // With no stored profile there is nothing to show, so the screen finishes. super.onCreate
        // is still called because an Activity must call it before onCreate returns.
        if (originalUserInfo == null) {
            finish();
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_user_data_activity);
        windowLayoutParams = getWindow().getAttributes();

        editedUserInfo = originalUserInfo.clone();
        // initViews needs editedUserInfo already set, since it shows it and requests a fresh copy
        // using its id.
        initViews();
        viewListener();
    }


    /**
     * Avatar, gender and birthday listeners are attached here. Nickname, signature and address are
     * attached in initViews, and the talent row in showTalent.
     */
    private void viewListener() {
        ivAvatar.setOnClickListener(this);
        tvChangeIcon.setOnClickListener(this);
        settingGender.setOnClickListener(this);
        settingBirthday.setOnClickListener(this);
    }

    private void initViews() {
        settingNickname = findViewById(R.id.mine_setting_nickname);
        tvNickname = findViewById(R.id.mine_nickname_text);
        nicknameArrow = findViewById(R.id.mine_nickname_right_arrow);
        tvWfId = findViewById(R.id.mine_setting_wf_id);
        settingGender = findViewById(R.id.mine_setting_gender);
        tvGender = findViewById(R.id.mine_setting_gender_text);
        genderArrow = findViewById(R.id.mine_setting_gender_arrow);
        settingBirthday = findViewById(R.id.mine_setting_birthday);
        tvSignature = findViewById(R.id.mine_setting_signature_text);
        tvBirthday = findViewById(R.id.mine_setting_birthday_time);
        birthdayArrow = findViewById(R.id.mine_setting_birthday_right_arrow);
        settingSignature = findViewById(R.id.mine_setting_signature);
        signatureArrow = findViewById(R.id.mine_setting_signature_right_arrow);
        settingSignature.setOnClickListener(this);
        ivAvatar = findViewById(R.id.user_data_icon);
        tvChangeIcon = findViewById(R.id.user_data_change_icon);
        settingNickname.setOnClickListener(this);
        findViewById(R.id.mine_setting_address).setOnClickListener(this);
        tvAddress = findViewById(R.id.mine_setting_address_content);
        // A long press on the ID row goes through onClick, which copies the ID to the clipboard;
        // returning true consumes the press.
        findViewById(R.id.mine_setting_wf_id_parent).setOnLongClickListener(v -> {
            onClick(v);
            return true;
        });
        CommonTitleBar titleBar = findViewById(R.id.user_data_title_bar);
        // Title bar action 2 behaves like the back key, including the discard prompt, and action 3
        // saves.
        titleBar.setOnTitleClickListener((v, action, title) -> {
            if (action == 2) {
                onBackPressed();
            } else if (action == 3) {
                onSaveClick();
            }
        });
        StatusBarUtil.setLightStatusBar(this, true);
        StatusBarUtil.fitTitleBar(this, titleBar);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        initDatePicker();
        // The locally stored profile is rendered first; the server request below may later replace
        // it through onUserInfoLoaded.
        showUserInfo(editedUserInfo);
        HttpApi.requestUserInfo(this, TAG, editedUserInfo.getId(), 0,
                result -> onUserInfoLoaded(result));

    }

    /**
     * Empty results, results flagged as request errors and results that arrive after the activity
     * is destroyed are ignored, so a dead screen's views are not updated.
     */
    private void onUserInfoLoaded(Optional mmcUltimateHttpResult) {
        UserInfo userInfo = (UserInfo) mmcUltimateHttpResult.orElse(null);
        if (userInfo == null || userInfo.isRequestError()) {
            return;
        }

        if (DensityUtils.isActivityDestroyed(this)) {
            return;
        }

        showUserInfo(userInfo);
    }

    private void showUserInfo(UserInfo userInfo) {
        // When given an object other than editedUserInfo, such as the server copy, that object
        // becomes the new working copy and is written back to local storage asynchronously.
        // Passing editedUserInfo itself only refreshes the labels.
        if (editedUserInfo != userInfo) {
            editedUserInfo = userInfo;
            userService.updateUserInfoAsynchronous(this, editedUserInfo);
        }
        showTalent(userInfo);

        ImageLoadUtils.loadUserCircle(ivAvatar, userInfo.getAvatar());

        // 姓名
        String nickname = userInfo.getUserName();
        if (nickname != null) {
            tvNickname.setText(nickname);
        }
        // Gender code 0 is shown as female, 1 as male and anything else as unknown; submitChanges
        // refuses to save while the code is 2.
        int genderId = userInfo.getGender();
        if (genderId == 0) {
            tvGender.setText("女");
        } else if (genderId == 1) {
            tvGender.setText("男");
        } else {
            tvGender.setText("未知");
        }
        if (editedUserInfo.isUndefinedBirthday()) {
            tvBirthday.setText("未知");
        } else {
            // The birthday is stored in seconds and formatted from milliseconds, e.g. 631152000
            // becomes 631152000000.
            String birthday = TimeFormatter.formatDate(userInfo.getBirthday() * 1000L);
            tvBirthday.setText(birthday);
        }
        // 个性签名
        tvSignature.setText(userInfo.getDescription());
        // 设置温馨号
        tvWfId.setText(String.valueOf(userInfo.getWf_id()));
        // An empty address leaves the label with whatever text it already has.
        if (!TextUtils.isEmpty(editedUserInfo.getAddress())) {
            tvAddress.setText(editedUserInfo.getAddress());
        }
    }

    private void showTalent(UserInfo userInfo) {
        // The talent row is shown and made clickable only for type 2. For other types it keeps its
        // layout visibility and gets no click listener.
        if (userInfo.getType() == 2) {
            View viewById = findViewById(R.id.mine_setting_talent);
            viewById.setVisibility(View.VISIBLE);
            TextView talentView = findViewById(R.id.mine_setting_talent_text);
            talentView.setText(userInfo.getSignature());
            viewById.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.user_data_icon || id == R.id.user_data_change_icon) {
            openAvatarPicker();
            MobclickAgent.onEvent(this, "V080_My_Setup_personaldata_image_click");//我的-设置-个人资料-头像
        } else if (id == R.id.mine_setting_gender) {
            showGenderPicker();
            MobclickAgent.onEvent(this, "V080_My_Setup_personaldata_Sex_click");//我的-设置-个人资料-性别
        } else if (id == R.id.mine_setting_birthday) {
            // 日期格式为yyyy-MM-dd HH:mm
            birthdayPicker.show();
            MobclickAgent.onEvent(this, "V080_My_Setup_personaldata_Birthday_click");//我的-设置-个人资料-生日

        } else if (id == R.id.mine_setting_talent) {
            // Request codes 100, 101 and 102 tell onActivityResult which field the returned text
            // belongs to.
            EditActivity.startWithTitleRes(this, R.string.mine_talent_title, editedUserInfo.getSignature(), 12, 100);
            MobclickAgent.onEvent(this, "V080_My_Setup_personaldata_Title_click");//我的-设置-个人资料-头衔

        } else if (id == R.id.mine_setting_signature) {
            EditActivity.startWithTitleRes(this, R.string.mine_signature, editedUserInfo.getDescription(), 25, 101);
            MobclickAgent.onEvent(this, "V080_My_Setup_personaldata_autograph_click");//我的-设置-个人资料-个人签名

        } else if (id == R.id.mine_setting_nickname) {
            EditActivity.startWithTitleRes(this, R.string.mine_name, editedUserInfo.getUserName(), 7, 102);
            MobclickAgent.onEvent(this, "V080_My_Setup_personaldata_Nickname_click");//我的-设置-个人资料-用户名

        } else if (id == R.id.mine_setting_wf_id_parent) {
            ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(String.valueOf(editedUserInfo.getWf_id()));
            ToastUtils.getInstance().show(this, R.string.copy_warm_num_success);

        } else if (id == R.id.mine_setting_address) {
            // The region currently shown is saved into CityPickerHelper before the picker opens.
            // Only a label with exactly three dash-separated parts is passed on: "A-B-C" gives A,
            // B and C, while "A-B" or an empty label saves three empty strings.
            String addressStr = tvAddress.getText().toString();
            if (TextUtils.isEmpty(addressStr)) {
                CityPickerHelper.getInstance().saveRegion("", "", "");
            } else {
                String[] split = addressStr.split("-");
                if (split.length == 3) {

                    CityPickerHelper.getInstance().saveRegion(split[0], split[1], split[2]);
                } else {
                    CityPickerHelper.getInstance().saveRegion("", "", "");
                }
            }

            // The picked region is written to tvAddress and to editedUserInfo, so hasChanges sees
            // it. updateUserInfoRemote reads the address from this label.
            CityPickerHelper.getInstance().showPickerWithLevel(this, tvAddress, 3, new BaseCallBack() {
                @Override
                public void call(Object data) {
                    onPicked((RegionModel) data);
                }

                public void onPicked(RegionModel addr) {
                    tvAddress.setText(String.format(Locale.getDefault(), "%s-%s-%s", addr.getProvince(), addr.getCity(), addr.getArea()));
                    editedUserInfo.setAddress(tvAddress.getText().toString());
                }
            });
        }
    }


    private void onSaveClick() {
        // With nothing changed, save just closes the screen, so the analytics event below is sent
        // only when a save is actually attempted.
        if (!hasChanges()) {
            // nothing to save
            finish();
            return;
        }

        submitChanges();
        MobclickAgent.onEvent(this, "V080_My_Setup_personaldata_Savebutton_click");//我的-设置-个人资料-确定按钮
    }

    private void submitChanges() {
        // Each check stops the save with a toast and keeps the screen open so the missing value
        // can be picked.
        if (editedUserInfo.getGender() == 2) {
            // no gender choose
            ToastUtils.getInstance().show(this, R.string.please_select_gender);
            return;
        }

        if (editedUserInfo.isUndefinedBirthday()) {
            // no birthday choose
            ToastUtils.getInstance().show(this, R.string.please_select_brithday);
            return;
        }

        // Without a new avatar the profile is posted directly. Otherwise the image is uploaded
        // first, and onAvatarUploaded continues the save with the returned URL.
        if (TextUtils.isEmpty(localAvatarPath)) {
            updateUserInfoRemote();
        } else {
            LoadingUtils.showLoading(this);
            HttpApi.uploadImage(TAG, "update_user_info", new File(localAvatarPath), result -> onAvatarUploaded(result));
        }
    }

    private void onAvatarUploaded(Optional mmcUltimateHttpResult) {
        LoadingUtils.dismissLoading(this);
        AvatarModel result = (AvatarModel) mmcUltimateHttpResult.orElse(null);
        if (result == null || TextUtils.isEmpty(result.getUrl())) {
            // On failure the path and avatar revert to the original, so the picked image no longer
            // counts as a change and a later save proceeds without it.
            localAvatarPath = "";
            editedUserInfo.setAvatar(originalUserInfo.getAvatar());
            ImageLoadUtils.loadUserCircle(ivAvatar, editedUserInfo.getAvatar());
            ToastUtils.getInstance().showModelMsgOr(this, result, R.string.pic_upload_fail);
        } else {
            // On success the remote URL replaces the local path in editedUserInfo before the
            // profile is posted.
            editedUserInfo.setAvatar(result.getUrl());
            infoChanged = true;
            updateUserInfoRemote();
        }
    }

    private void updateUserInfoRemote() {
        String address = this.tvAddress.getText().toString();
        // The avatar is sent as null when it equals the original, e.g. when no new image was
        // picked, so an unchanged avatar is not sent again.
        MineApi.updateUserInfo(this, TAG, editedUserInfo.getUserName(), editedUserInfo.getGender(),
                editedUserInfo.getSignature(), Objects.equals(editedUserInfo.getAvatar(), originalUserInfo.getAvatar()) ? null : editedUserInfo.getAvatar(),
                editedUserInfo.getBirthday(), editedUserInfo.getDescription(), address,
                model -> onUpdateResult(model));
    }

    private void onUpdateResult(HttpBaseModel model) {
        if (model == null) {
            ToastUtils.getInstance().show(this, R.string.mine_user_data_update_fail);
        } else {
            // Code 1 is success: the edited profile is stored locally, an event of type 35004 is
            // posted, and the screen closes.
            if (model.getCode() == 1) {
                ToastUtils.getInstance().show(this, R.string.mine_user_data_update_success);
                userService.updateUserInfo(this, editedUserInfo);
                EventMessage eventMessage = new EventMessage();
                eventMessage.setType(35004);
                EventBusUtils.post(eventMessage);
                if (infoChanged) {
                    ServiceRouter.getService(UserService.class).refreshServerUserInfo();
                }
                finish();
            } else if (model.getCode() == 2011) {
                ToastUtils.getInstance().show(this, R.string.mine_user_name_update_fail);
                UserInfo userInfo = userService.getUserInfo(this);
                tvNickname.setText(userInfo.getUserName());
            } else {
                // Any other code shows the server's message, falling back to the generic failure
                // text.
                ToastUtils.getInstance().showModelMsg(this, model, getString(R.string.mine_user_data_update_fail));
            }
        }
    }

    /**
     * 显示性别选择器
     */
    public void showGenderPicker() {
        showGenderDialog();

    }

    private void showGenderDialog() {
        // The dialog is shown before its window is configured, so the bottom-anchored layout set
        // afterwards replaces the content the dialog installs when it is first shown.
        AlertDialog build = new AlertDialog.Builder(this, R.style.base_no_margin_dialog_theme).create();
        build.show();
        Window window = build.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.mine_gender_pick_popup);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.base_anim_popupwindow);
        window.getDecorView().setPadding(0, 0, 0, 0);

        // Each choice updates both editedUserInfo and the label; cancel closes the dialog and
        // leaves the gender as it was.
        window.findViewById(R.id.mine_gender_pick_female).setOnClickListener(v -> {
            editedUserInfo.setGender(0);
            tvGender.setText("女");
            build.dismiss();
            infoChanged = true;
        });
        window.findViewById(R.id.mine_gender_pick_male).setOnClickListener(v -> {
            editedUserInfo.setGender(1);
            tvGender.setText("男");
            build.dismiss();
            infoChanged = true;
        });
        window.findViewById(R.id.mine_gender_pick_cancel).setOnClickListener(v -> build.dismiss());
    }

    @Override
    public void onBackPressed() {
        // When the discard prompt is shown, back is consumed and the dialog buttons decide whether
        // to save or close.
        if (confirmDiscardChanges()) {
            return;
        }

        super.onBackPressed();
    }

    public void openAvatarPicker() {
        // Camera permission is requested before the picker opens. The cropped 500 by 500 square
        // comes back to onActivityResult under request code 188.
        StringPair[] tips = {new StringPair(this,
                R.string.mine_permission_name_camera, R.string.mine_permission_desc_camera)};
        PermissionHelper.requestPermissions(this, new PermissionCallback(this, tips) {
            @Override
            public void onGranted() {
                PictureSelector.from(UserDataActivity.this).start(
                        new PictureSelector.Builder()
                                .setCropSize(500, 500)
                                .setCropRatio(1.0F, 1.0F)
                                .setRequestCode(188));
            }

            @Override
            public void onFinalDeniedAfter(List<String> noList) {
                // One toast is shown for each entry in the denied list.
                for (String aNoList : noList) {
                    ToastUtils.getInstance().show(UserDataActivity.this, R.string.permission_denied);
                }
            }
        }, new String[]{Manifest.permission.CAMERA});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled edit screen, leave the profile
        // untouched. The edit screens return their text in the "data" extra.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Code 100 stores the talent text in the signature field, while code 101 below
                    // stores the signature in the description field.
                    String talent = data.getStringExtra("data");
                    TextView viewById = findViewById(R.id.mine_setting_talent_text);
                    viewById.setText(talent);
                    editedUserInfo.setSignature(talent);
                    break;
                case 101:
                    String signature = data.getStringExtra("data");
                    tvSignature.setText(signature);
                    editedUserInfo.setDescription(signature);
                    break;
                case 102:
                    String name = data.getStringExtra("data");
                    tvNickname.setText(name);
                    editedUserInfo.setUser_name(name);
                    // Of the text edits, only the nickname sets infoChanged.
                    infoChanged = true;
                    break;
                case 188:
                    // Only the first path is used, and an empty result is ignored. The local path
                    // goes into editedUserInfo so the preview and hasChanges reflect it until the
                    // upload swaps in the remote URL.
                    List<String> list = PictureSelector.extractPaths(data);
                    if (list.size() == 0) {
                        return;
                    }
                    localAvatarPath = list.get(0);
                    editedUserInfo.setAvatar(localAvatarPath);
                    if (!TextUtils.isEmpty(localAvatarPath)) {
                        ImageLoadUtils.loadUserCircle(ivAvatar, list.get(0));
                    }
                    break;
            }
        }
    }

    /**
     * 初始化日期选择器
     */
    private void initDatePicker() {
        // The picker range runs from the fixed lower bound to the current time, both in the
        // "yyyy-MM-dd HH:mm" form the picker expects.
        final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        birthdayPicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Only the date part of the picker's result is kept, e.g. "1990-05-20 00:00" gives
                // "1990-05-20". It is parsed to milliseconds and divided by 1000 to match the
                // stored birthday in seconds.
                final String date = time.split(" ")[0];
                long birthday = TimeFormatter.parseDate(date) / 1000;
                // 不早于 1902-01-01 00:00（东八区）的秒数
                if (birthday >= -2145945600L) {
                    tvBirthday.setText(date);
                    editedUserInfo.setBirthday(birthday);
                } else {
                    ToastUtils.getInstance().show(UserDataActivity.this, R.string.mine_birthday_check_fail);
                }
            }
        }, "1902-01-01 00:00", now);
        birthdayPicker.setTimeVisible(false); // 不显示时和分
        birthdayPicker.setLoop(false);
    }

    /**
     * A change is any profile difference between the baseline and the working copy, as judged by
     * hasSameProfileAs.
     */
    private boolean hasChanges() {
        // A pending avatar upload counts as a change even when hasSameProfileAs reports the objects equal.
        return (!originalUserInfo.hasSameProfileAs(editedUserInfo)) || !TextUtils.isEmpty(localAvatarPath);
    }

    /**
     * Returns false with no dialog when nothing changed. Otherwise it shows the save prompt and
     * returns true so onBackPressed does not close the screen itself. Save runs the normal save
     * path, which keeps the screen open if validation fails; cancel closes it and drops the edits.
     */
    private boolean confirmDiscardChanges() {
        if (!hasChanges()) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("资料已修改，是否保存？");
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                AutoDataTracker.trackDialogClick(dialog, which);
                onSaveClick();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                AutoDataTracker.trackDialogClick(dialog, which);
                finish();
            }
        });
        builder.create().show();
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the network requests this screen started under TAG, including the profile
        // refresh, the avatar upload and the update.
        OkGo.getInstance().cancelTag(TAG);
    }
}
