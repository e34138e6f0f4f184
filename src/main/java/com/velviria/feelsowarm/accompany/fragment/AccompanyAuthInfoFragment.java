/*
 * Collects photos, a recorded voice clip, a price, an age range, a city, a signature and an
 * introduction. It runs in one of two modes chosen by the fromType argument: applying, which POSTs
 * to the apply endpoint, or editing a profile that is loaded from the server and saved with PATCH.
 * initViews binds the views for the chosen layout, and initData wires listeners and the image
 * grid; in edit mode initData also loads the profile into the form and into teacherInfo. Recorder
 * and picture-selector results arrive through onActivityResult, and skill changes arrive as
 * EventBus messages. On submit the form is validated and its values are copied into
 * SkillAuthUploader's static fields; new pictures are uploaded first, then submitInfo sends the
 * request built from those fields.
 */
package com.velviria.feelsowarm.accompany.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.callback.AccompanyStringHttpCallback;
import com.velviria.feelsowarm.accompany.state.AccompanyStatus;
import com.velviria.feelsowarm.accompany.dialog.AgeRangeDialog;
import com.velviria.feelsowarm.accompany.adapter.InfoImgSelectAdapter;
import com.velviria.feelsowarm.accompany.model.AttributeModel;
import com.velviria.feelsowarm.accompany.model.SkillAuthImgModel;
import com.velviria.feelsowarm.accompany.model.SkillModel;
import com.velviria.feelsowarm.accompany.ui.NormalDisplayActivity;
import com.velviria.feelsowarm.accompany.util.TagBuilder;
import com.velviria.feelsowarm.accompany.util.SkillAuthUploader;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog;
import com.velviria.feelsowarm.base.bean.Audio;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.pictureselector.PictureSelector;
import com.velviria.feelsowarm.base.util.ExoPlayerManager;
import com.velviria.feelsowarm.base.util.KeyboardHelper;
import com.velviria.feelsowarm.base.util.SpanUtils;
import com.velviria.feelsowarm.base.util.CityPickerHelper;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.SoftInputUtils;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.ColorUtils;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.bean.PictureModel;
import com.velviria.feelsowarm.listen_component.bean.TeacherClassifyModel;
import com.velviria.feelsowarm.listen_component.bean.TeacherInfoModel;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oms.mmc.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 完善陪伴嘉宾信息
 */
public class AccompanyAuthInfoFragment extends BaseWarmFeelingFragment {

    /**
     * Each request code routes one of the three results onActivityResult handles: the recorded
     * clip, added pictures, or a replacement cover.
     */
    private static final int REQUEST_RECORD_AUDIO = 300;
    private static final int REQUEST_ADD_IMAGE = 188;
    private static final int REQUEST_CHOOSE_COVER = 2;

    private TextView audioText, priceText, ageText, signatureText, cityText;
    private InfoImgSelectAdapter imgAdapter;
    private EditText profileEdit, priceEdit;
    private RecyclerView headRecycler;
    private TextView audioResetText, skillText;
    private View priceInputContainer;
    private ImageView voiceIcon;
    private SimpleTextView submitButton;

    /**
     * Price in N币, set only through setPrice. Zero means unset, which the auth-mode checks reject.
     */
    private int price;
    private Audio audio;
    /**
     * Defaults to true, so a fragment created without arguments opens the apply form.
     */
    private boolean isAuthMode = true;
    private KeyboardHelper keyboardHelper;
    /**
     * Tracks the last keyboard state reported by keyboardHelper, so submit can tell whether the
     * price box is still being typed into.
     */
    private boolean keyboardVisible;
    private MultiTagsView skillTags;
    /**
     * Set only by the edit-mode load. showSkills, removePicture and the edit-mode change detection
     * depend on it.
     */
    private TeacherInfoModel teacherInfo;
    private String userId;
    /**
     * Edit-mode dirty flags. audioChanged decides whether the voice is resent, and picChanged
     * decides whether pictures are uploaded and the picture params filled.
     */
    private boolean audioChanged;
    private boolean picChanged;
    private Toolbar titleBar;

    /**
     * Stores only fromType. A user_id entry, which the edit-mode load and PATCH paths use, has to
     * be added to the arguments by the caller.
     */
    public static AccompanyAuthInfoFragment newInstance(boolean isAuth) {
        Bundle args = new Bundle();
        args.putBoolean("fromType", isAuth);
        AccompanyAuthInfoFragment fragment = new AccompanyAuthInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isAuthMode must be read here, before the base class consults getLayoutId, or edit mode
        // would get the auth layout.
        Bundle arguments = getArguments();
        if (arguments != null) {
            isAuthMode = arguments.getBoolean("fromType");
            if (arguments.containsKey("user_id")) {
                userId = arguments.getString("user_id");
            }
        }
        // In edit mode a loading dialog covers the form until the profile request finishes;
        // onFinish in initData dismisses it.
        if (!isAuthMode) {
            showLoadingDialog();
        }
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; this registration lets onEventMessageAction
        // receive skill updates.
        EventBusUtils.register(this);
    }

    @Override
    protected int getLayoutId() {
        // The two layouts contain different views. The skill views used in edit mode are looked up
        // only when isAuthMode is false.
        return isAuthMode ? R.layout.accompany_fragment_info_auth : R.layout.accompany_fragment_info_edit;
    }

    @Override
    protected void initViews(View view) {
        keyboardHelper = new KeyboardHelper(view);
        titleBar = view.findViewById(R.id.message_talent_auth_titlebar);
        voiceIcon = view.findViewById(R.id.accompany_auth_info_voice);
        headRecycler = view.findViewById(R.id.accompany_auth_info_head);
        priceText = view.findViewById(R.id.accompany_auth_info_price);
        ageText = view.findViewById(R.id.accompany_auth_info_age);
        audioText = view.findViewById(R.id.accompany_auth_info_audio);
        audioResetText = view.findViewById(R.id.accompany_auth_info_audio_reset);
        profileEdit = view.findViewById(R.id.accompany_auth_info_profile);
        submitButton = view.findViewById(R.id.accompany_auth_info_submit);
        priceInputContainer = view.findViewById(R.id.accompany_auth_info_price_input_container);
        priceEdit = view.findViewById(R.id.accompany_dialog_edit_price_price);
        // Send or Done in the price box commits the typed value: the box is hidden, the price is
        // parsed, and the submit state is rechecked.
        priceEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND || EditorInfo.IME_ACTION_DONE == actionId) {
                priceInputContainer.setVisibility(View.GONE);
                setPriceFromText(priceEdit.getText().toString().trim());
                updateSubmitEnabled();
                SoftInputUtils.hideSoftInputIfActive(priceEdit);
            }
            // Returning false leaves the action unconsumed, so the IME's default handling still
            // runs.
            return false;
        });
        // When the keyboard hides while the price box is open, onKeyboardChanged commits the
        // price, so dismissing the keyboard also saves it.
        keyboardHelper.setOnKeyboardChangeListener(this::onKeyboardChanged);
        profileEdit.setOnFocusChangeListener(this::onFocusChange);

        signatureText = view.findViewById(R.id.accompany_auth_info_signature);
        cityText = view.findViewById(R.id.accompany_auth_info_city);
        // In edit mode submit starts enabled and the city text itself opens the picker. In auth
        // mode the whole city row does.
        if (!isAuthMode) {
            skillTags = view.findViewById(R.id.accompany_auth_info_skill);
            skillText = view.findViewById(R.id.accompany_auth_info_skill_tv);
            view.findViewById(R.id.accompany_auth_info_skill_container).setOnClickListener(this);
            submitButton.setEnabled(true);
            cityText.setOnClickListener(this);
        } else {
            view.findViewById(R.id.accompany_auth_info_city_container).setOnClickListener(this);
            SkillAuthUploader.setSubmitText(submitButton);
            // In auth mode, submit stays disabled until updateSubmitEnabled finds the required
            // fields filled.
            submitButton.setEnabled(false);
        }
    }

    /**
     * keyboardHelper is enabled only while the price box is open (see onClick), and it is disabled
     * again here once the price is committed.
     */
    private void onKeyboardChanged(boolean isKeyboardShown) {
        keyboardVisible = isKeyboardShown;
        if (!isKeyboardShown) {
            if (priceInputContainer.isShown()) {
                keyboardHelper.setEnabled(false);
                priceInputContainer.setVisibility(View.GONE);
                setPriceFromText(priceEdit.getText().toString().trim());
                updateSubmitEnabled();
            }
        }
    }

    /**
     * Rechecks the form whenever the introduction field loses focus.
     */
    private void onFocusChange(View view, boolean focusedChanged) {
        if (!focusedChanged) {
            updateSubmitEnabled();
        }
    }

    /**
     * 根据表单完整与否设置提交按钮是否可用
     */
    private void updateSubmitEnabled() {
        if (isAuthMode) {
            // An item count above 1 is required because the add-image handler treats the list's
            // last entry as a non-picture and strips it before appending paths. The age label must
            // also differ from its placeholder text.
            boolean mandatoryFieldsFilled = imgAdapter.getItemCount() > 1 && audio != null && price > 0 && !"请设置".equals(ageText.getText().toString());
            submitButton.setEnabled(mandatoryFieldsFilled);
        }
    }

    @Override
    protected void initData() {
        titleBar.setNavigationOnClickListener(v -> handleBackPress());
        setClickListeners(this, audioText, priceText, ageText, submitButton, audioResetText);
        imgAdapter = new InfoImgSelectAdapter(true);
        headRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        headRecycler.setAdapter(imgAdapter);
        // Deleting an image marks pictures as changed and drops a server picture from teacherInfo,
        // so the PATCH body no longer lists it.
        imgAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            picChanged = true;
            removePicture(imgAdapter.getItem(position));
            imgAdapter.removeItem(position);
            // This applies in both modes: a grid left with only its final entry cannot be
            // submitted.
            if (imgAdapter.getItemCount() == 1) {
                submitButton.setEnabled(false);
            }
        });
        imgAdapter.setOnItemClickListener((adapter, view, position) -> {
            SkillAuthImgModel imgModel = imgAdapter.getItem(position);
            if (imgModel.getItemType() == 1) {
                // Remaining slots out of six, counting the trailing entry. For example, 3 items
                // give 6 - 3 + 1 = 4 more pictures, and 1 item gives 6.
                int maxItem = 6 - imgAdapter.getItemCount() + 1;
                // 添加
                PictureSelector.Builder builder = new PictureSelector.Builder()
                        .setCropRatio(1, 1)
                        .setCropSize(1000, 1000)
                        .setMaxCount(maxItem > 6 ? 6 : maxItem)
                        .setRequestCode(REQUEST_ADD_IMAGE);
                PictureSelector.from(this).start(builder);
            } else if (imgModel.getItemType() == 2) {
                // 选择封面
                PictureSelector.Builder builder = new PictureSelector.Builder()
                        .setCropRatio(1, 1)
                        .setCropSize(1000, 1000)
                        .setMaxCount(1)
                        .setRequestCode(REQUEST_CHOOSE_COVER);
                PictureSelector.from(this).start(builder);
            }
        });

        // The edit-mode load fills the form and keeps the whole response in teacherInfo, which
        // later serves as the baseline for change detection.
        if (!isAuthMode) {
            HttpClient.getInstance()
                    .get(getClass().getSimpleName(), "/company/teacher/v2/" + userId, null, false, new GsonCallback<TeacherInfoModel>() {
                        @Override
                        public void handleData(TeacherInfoModel entity) {
                            teacherInfo = entity;
                            setPrice(entity.getPrice());
                            String voicePath = entity.getVoice();
                            Audio audio = new Audio();
                            // The voice URL carries its length in seconds after the last '='. For
                            // example, "…?d=30" gives 30 × 1000 = 30000 ms, which showAudio
                            // displays as "30s".
                            if (voicePath.lastIndexOf("=") != -1) {
                                long duration = Long.parseLong(voicePath.substring(voicePath.lastIndexOf("=") + 1)) * 1000;
                                audio.setDuration(duration);
                            } else {
                                audio.setDuration(0);
                            }
                            audio.setUrl(voicePath);
                            showAudio(audio);

                            // The server age gets a "后" suffix for display; submit strips it again
                            // before comparing or sending.
                            ageText.setText(String.format("%s后", entity.getAge()));
                            profileEdit.setText(entity.getIntroduction());
                            cityText.setText(entity.getCity());
                            signatureText.setText(entity.getSignature());
                            showTeacherInfo(entity);

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish dismisses the dialog shown in onCreate whether the load
                            // succeeded or failed.
                            dismissLoadingDialog();
                        }
                    });
        }
    }

    /**
     * Only pictures that came from the server are tracked in teacherInfo's list, so locally picked
     * ones need no removal here.
     */
    private void removePicture(SkillAuthImgModel skillAuthImgModel) {
        if (!skillAuthImgModel.isFromServer()) {
            return;
        }
        List<PictureModel> picture = teacherInfo.getPicture();
        // Breaking right after the removal keeps the loop from iterating on past a structural
        // change to the list. Only the first picture with a matching URL is removed.
        for (PictureModel pictureModel : picture) {
            if (pictureModel.getUrl().equals(skillAuthImgModel.getUrl())) {
                picture.remove(pictureModel);
                break;
            }
        }
    }

    private void showTeacherInfo(TeacherInfoModel entity) {
        showSkills(entity.getTeacherClassify());
        // The adapter gets new wrapper objects, while removePicture later edits teacherInfo's own
        // picture list.
        List<PictureModel> pictures = new ArrayList<>(entity.getPicture());
        List<SkillAuthImgModel> list = new ArrayList<>();
        for (PictureModel pictureModel : pictures) {
            list.add(new SkillAuthImgModel(pictureModel));
        }
        imgAdapter.setItems(list);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageAction(EventMessage eventMessage) {
        // Only code 45005 is handled, and only once teacherInfo is loaded. The payload is cast to
        // a list of SkillModel, each stored skill is updated in place, and then the tags are
        // redrawn.
        if (eventMessage.getCode() == 45005 && teacherInfo != null) {
            List<SkillModel> skillModels = (List<SkillModel>) eventMessage.getData();
            List<TeacherClassifyModel> teacherClassify = teacherInfo.getTeacherClassify();
            for (int i = 0; i < teacherClassify.size(); i++) {
                TeacherClassifyModel model = teacherClassify.get(i);
                bindSkillAttribute(model, skillModels);
            }
            showSkills(teacherClassify);
        }
    }

    /**
     * 选择技能后，给一级技能匹配相应的二级技能选项id
     * @param teacherClassify 已选技能
     * @param skillModels 实时更新后的技能集合
     */
    private void bindSkillAttribute(TeacherClassifyModel teacherClassify, List<SkillModel> skillModels) {
        for (SkillModel skillModel : skillModels) {
            // The SkillModel id is parsed as an integer and compared with skill_id. A stored skill
            // that has no matching model keeps its old attribute and recommend values.
            if (teacherClassify.getSkill_id() == Integer.valueOf(skillModel.getId())) {
                List<AttributeModel> attrs = skillModel.getAttribute();
                for (AttributeModel attr : attrs) {
                    // The first attribute marked "yes" wins. If none is marked, attribute_id keeps
                    // its previous value, while is_recommend is still copied.
                    if ("yes".equals(attr.getIs_select())) {
                        teacherClassify.setAttribute_id(attr.getId());
                        break;
                    }
                }
                teacherClassify.setIs_recommend(skillModel.getIs_recommend());
                break;
            }
        }
    }

    /**
     * This is reached only from the edit-mode load and the skill event, both of which need
     * teacherInfo. The skill views it uses are bound only in edit mode.
     */
    private void showSkills(List<TeacherClassifyModel> teacherClassify) {
        List<MultiTagsView.Tag> tags = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (TeacherClassifyModel model : teacherClassify) {
            builder.append(model.getSkill_name()).append(" , ");
            tags.add(new MultiTagsView.Tag(2, model.getSkill_name(), model.getColorInt(), 0));
        }
        skillTags.setItems(tags);
        // This drops the comma from the trailing separator. For example, "A , B , " becomes "A , B
        // ", with two trailing spaces left.
        if (builder.length() >= 2) {
            builder.deleteCharAt(builder.length() - 2);
        }
        skillText.setText(builder);
    }

    private void setPriceFromText(String priceString) {
        // An empty box leaves the previous price in place.
        if (TextUtils.isEmpty(priceString)) return;
        this.setPrice(Integer.valueOf(priceString));
    }

    private void setPrice(int price) {
        this.price = price;
        // The N币 amount is shown in bold with the yuan value beside it at integer tenths. For
        // example, 500 shows as "500 N币 ¥50", and 55 shows ¥5.
        priceText.setText(new SpanUtils()
                .append(String.format("%d N币 ", price))
                .setForegroundColor(ColorUtils.getColor(R.color.base_common_color))
                .setBold()
                .append(String.format("\u00a5%d", this.price / 10))
                .setFontSize(12, true)
                .create());
    }

    private void showAudio(Audio audio) {
        // The duration is held in milliseconds and shown in whole seconds. The reset link and
        // voice icon are revealed the first time a clip is shown.
        audioText.setText(String.format("%ds", (int) (audio.getDuration() / 1000)));
        if (!audioResetText.isShown()) {
            audioResetText.setVisibility(View.VISIBLE);
            voiceIcon.setVisibility(View.VISIBLE);
            audioText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        LogUtil.log("test", audio.getUrl());
        // The clip URL is also stored under "audioPath" in shared preferences, and the clip
        // becomes the one submit and playback use.
        SpUtils.put("audioPath", audio.getUrl());
        this.audio = audio;
    }

    @Override
    public void onClick(View view) {
        // Most branches hide the keyboard first so a dialog, picker or new screen doesn't open
        // over it.
        if (view == ageText) {
            KeyboardHelper.hideKeyboard(profileEdit);
            AgeRangeDialog ageDialog = new AgeRangeDialog(getContext());
            ageDialog.setResultView(ageText);
            ageDialog.setOnSureClickListener(this::onAgeConfirmed);
            ageDialog.showInWindow();
        } else if (view == priceText) {
            // The box is cleared each time it opens, so a new value has to be typed rather than
            // edited.
            priceInputContainer.setVisibility(View.VISIBLE);
            keyboardHelper.setEnabled(true);
            priceEdit.setText("");
            SoftInputUtils.showSoftInput(priceEdit);
        } else if (view == audioText) {
            KeyboardHelper.hideKeyboard(profileEdit);
            // With no clip yet, tapping opens the recorder for REQUEST_RECORD_AUDIO. Once a clip
            // exists, the same tap plays it instead.
            if (audio == null) {
                ExoPlayerManager.getInstance().stopPlayer();
                ((MineService) Router.getInstance().getService(MineService.class.getSimpleName()))
                        .openRecordActivity(null, this, REQUEST_RECORD_AUDIO);
            } else {
                ExoPlayerManager.getInstance(getContext()).play(audio.getUrl(), voiceIcon);
            }
        } else if (view == submitButton) {
            // A price typed but not confirmed with the keyboard is committed first, so validation
            // sees it.
            if (keyboardVisible && priceInputContainer.isShown()) {
                SoftInputUtils.hideSoftInputIfActive(priceInputContainer);
                keyboardHelper.setEnabled(false);
                priceInputContainer.setVisibility(View.GONE);
                setPriceFromText(priceEdit.getText().toString().trim());
            }
            String age = ageText.getText().toString();

            String profile = profileEdit.getText().toString().trim();
            // Newlines are sent encoded. For example, "a\nb" becomes "a%0Ab", and the edit-mode
            // comparison uses this encoded form too.
            profile = profile.replaceAll("\n", "%0A");

            String signature = signatureText.getText().toString().trim();
            String city = cityText.getText().toString().trim();
            if (isAuthMode) {
                // 申请技能认证
                List<SkillAuthImgModel> imgModels = imgAdapter.getImages();
                boolean pass = true;
                if (TagBuilder.isCollectionEmpty(imgModels)) {
                    pass = false;
                    showToast("至少上传1张图片作为封面");
                } else if (audio == null) {
                    // 未录制音频文件
                    pass = false;
                    showToast("请前往录制音频");
                } else if (price <= 0) {
                    // 未填写价格
                    pass = false;
                    showToast("请设置你的陪伴服务单价");
                } else if (price < 50) {
                    pass = false;
                    showToast("陪伴服务单价不能小于50N币");
                } else if (TextUtils.isEmpty(age)) {
                    // 年龄范围未设置
                    pass = false;
                    showToast("请设置你的年龄范围");
                } else if (TextUtils.isEmpty(profile)) {
                    pass = false;
                    showToast("请设置你的简介");
                } else if (TextUtils.isEmpty(signature)) {
                    pass = false;
                    showToast("请输入一句话");
                } else if (TextUtils.isEmpty(city)) {
                    pass = false;
                    showToast("请设置你的城市");
                }

                // Checks run in order and only the first failure is shown. When all pass, every
                // field is copied into SkillAuthUploader before the upload starts.
                if (pass) {
                    SkillAuthUploader.pictures = imgModels;
                    // The duration goes back into the URL in seconds, the same form the edit-mode
                    // load parses. For example, 30000 ms gives "url?d=30".
                    SkillAuthUploader.voice = String.format("%s?d=%d", audio.getUrl(), audio.getDuration() / 1000);
                    SkillAuthUploader.introduction = profile;
                    SkillAuthUploader.city = city;
                    SkillAuthUploader.signature = signature;
                    SkillAuthUploader.price = String.valueOf(this.price);
                    // "90后" is sent as "90".
                    SkillAuthUploader.age = age.replace("后", "");
                    LoadingUtils.showLoading(getActivity());
                    uploadPicturesAndSubmit();
                }
            } else {
                // 编辑信息
                if (price < 50) {
                    showToast("陪伴服务单价不能小于50N币");
                    return;
                } else if (TextUtils.isEmpty(signature)) {
                    showToast("请输入一句话");
                    return;
                } else if (TextUtils.isEmpty(city)) {
                    showToast("请设置你的城市");
                    return;
                }
                age = age.replace("后", "");
                // Only fields that differ from the loaded profile are written into
                // SkillAuthUploader, and any difference means a request is needed. If the load
                // failed, no field counts as changed.
                boolean isInfoModified = false;
                if (teacherInfo != null) {
                    if (!age.equals(teacherInfo.getAge())) {
                        SkillAuthUploader.age = age;
                        isInfoModified = true;
                    }

                    if (!city.equals(teacherInfo.getCity())) {
                        SkillAuthUploader.city = city;
                        isInfoModified = true;
                    }

                    if (!signature.equals(teacherInfo.getSignature())) {
                        SkillAuthUploader.signature = signature;
                        isInfoModified = true;
                    }

                    // The introduction is compared in its %0A-encoded form against the server
                    // value.
                    if (!profile.trim().equals(teacherInfo.getIntroduction())) {
                        SkillAuthUploader.introduction = profile;
                        isInfoModified = true;
                    }

                    if (audioChanged) {
                        SkillAuthUploader.voice = String.format("%s?d=%d", audio.getUrl(), audio.getDuration() / 1000);
                        isInfoModified = true;
                    }

                    if (teacherInfo.getPrice() != price) {
                        SkillAuthUploader.price = String.valueOf(price);
                        isInfoModified = true;
                    }
                }

                // Only locally picked pictures (not from the server) need uploading. Deletions and
                // cover swaps without new files go straight to submitInfo, and editInfo then sends
                // the trimmed server list.
                if (picChanged) {
                    List<SkillAuthImgModel> images = new ArrayList<>(imgAdapter.getImages());
                    List<SkillAuthImgModel> hasNewPic = new ArrayList<>();
                    for (SkillAuthImgModel picture : images) {
                        if (!picture.isFromServer()) {
                            hasNewPic.add(picture);
                        }
                    }
                    LogUtil.log("test", "hasNewPic" + hasNewPic.toString());
                    // Disabling the button blocks a second submit while a request is running.
                    // onError and a failed upload enable it again.
                    submitButton.setEnabled(false);
                    LoadingUtils.showLoading(getActivity());
                    // With no new files there is nothing to upload, so the PATCH is sent directly.
                    if (hasNewPic.isEmpty()) {
                        KeyboardHelper.hideKeyboard(profileEdit);
                        submitInfo();
                    } else {
                        SkillAuthUploader.pictures = hasNewPic;
                        uploadPicturesAndSubmit();
                    }
                } else if (isInfoModified) {
                    LoadingUtils.showLoading(getActivity());
                    submitButton.setEnabled(false);
                    KeyboardHelper.hideKeyboard(profileEdit);
                    submitInfo();

                } else {
                    showToast("保存成功");
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }

        } else if (view.getId() == R.id.accompany_auth_info_skill_container) {
            KeyboardHelper.hideKeyboard(profileEdit);
            // This opens the skill screen; selections made there come back as the code-45005
            // event.
            NormalDisplayActivity.start(getContext(), 1);
        } else if (view == audioResetText) {
            KeyboardHelper.hideKeyboard(profileEdit);
            ((MineService) Router.getInstance().getService(MineService.class.getSimpleName()))
                    .openRecordActivity(null, this, REQUEST_RECORD_AUDIO);
        } else if (view.getId() == R.id.accompany_auth_info_city_container || cityText == view) {
            KeyboardHelper.hideKeyboard(profileEdit);
            CityPickerHelper.getInstance().showPicker(getActivity(), cityText);
        }
    }

    /**
     * This matches the dialog callback type. The dialog writes into ageText, so the check sees the
     * new age.
     */
    private void onAgeConfirmed(View view) {
        updateSubmitEnabled();
    }

    /**
     * 上传新添加的图片后再提交信息
     */
    private void uploadPicturesAndSubmit() {
        KeyboardHelper.hideKeyboard(profileEdit);
        // SkillAuthUploader.pictures must already be set, since both submit paths assign it before
        // calling here.
        SkillAuthUploader.uploadPictures(this::onUploadFinished);
    }


    /**
     * On upload failure the loading dialog is dismissed, submit is enabled again, and no request
     * is sent.
     */
    private void onUploadFinished(Boolean success) {
        if (success) {
            submitInfo();
        } else {
            LoadingUtils.dismissLoading(getActivity());
            submitButton.setEnabled(true);
        }
    }

    /**
     * 提交信息
     */
    private void submitInfo() {
        AccompanyStringHttpCallback accompanyStringHttpCallback = new AccompanyStringHttpCallback() {
            @Override
            public void handleMessage(String response) {
                // The fragment may have been detached while the request ran; without this check,
                // the later getActivity calls would get null.
                if (getActivity() == null) return;
                LoadingUtils.dismissLoading(getActivity());
                if (isAuthMode) {
                    // 提交成功后跳转到完成页
                    UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
                    UserInfo userInfo = userService.getUserInfo(getContext());
                    if (userInfo == null)
                        return;
                    Label label = userInfo.getLabel();
                    if (label != null) {
                        // The cached user's label flag is set to 1 and saved, and the fragment is
                        // then swapped for the finish screen inside the same activity.
                        label.setAccompany_check(1);
                    }
                    userService.updateUserInfo(getContext(), userInfo);
                    ((BaseWarmFeelingActivity) getActivity()).replaceFragment(R.id.base_container, new AccompanyAuthFinishFragment());
                } else {
                    // Status 45016 is broadcast before the activity closes.
                    AccompanyStatus status = new AccompanyStatus();
                    status.setStatus(45016);
                    EventBusUtils.post(status);
                    showToast("保存成功");
                    getActivity().finish();
                }
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                LoadingUtils.dismissLoading(getActivity());
                submitButton.setEnabled(true);
            }
        };

        // The same callback serves both requests. Auth mode POSTs the fields held in
        // SkillAuthUploader, while edit mode PATCHes the user's record with editInfo filling the
        // body.
        if (isAuthMode) {
            HttpClient.getInstance().post(getClass().getSimpleName(), "/company/teacher/v3/apply",
                    AccompanyAuthInfoFragment::applyInfo, accompanyStringHttpCallback);
        } else {
            HttpClient.getInstance().patch(getClass().getSimpleName(), "/company/teacher/" + userId, this::editInfo, accompanyStringHttpCallback);
        }
    }

    // 申请成为陪伴嘉宾
    private static void applyInfo(Map map) {
        // Static because it reads only SkillAuthUploader's fields, which onClick and the upload
        // have already filled.
        SkillAuthUploader.fillSubmitParams(map);
    }

    // 编辑陪伴嘉宾信息
    private void editInfo(Map map) {
        // The PATCH body is built from teacherInfo's picture list, from which removePicture has
        // already taken the deleted or replaced server pictures; if the load failed there are none.
        SkillAuthUploader.fillPictureParams(map, picChanged, teacherInfo != null ? teacherInfo.getPicture() : new ArrayList<>());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result is ignored, so earlier values stay.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_RECORD_AUDIO) {
                // 录音文件
                Audio audio = (Audio) data.getSerializableExtra("data");
                showAudio(audio);
                audioChanged = true;

                updateSubmitEnabled();
            } else if (REQUEST_ADD_IMAGE == requestCode) {
                // 新选择图片
                List<String> selectImgs = PictureSelector.extractPaths(data);
                List<SkillAuthImgModel> authImgModels = imgAdapter.getItems();
                // The last entry is dropped before the picked paths are appended, and the list is
                // then set back into the adapter. picChanged turns true only if at least one path
                // came back.
                authImgModels.remove(authImgModels.size() - 1);
                List<SkillAuthImgModel> authImgs = new ArrayList<>(authImgModels);

                for (String path : selectImgs) {
                    picChanged = true;
                    authImgs.add(new SkillAuthImgModel(path));
                }
                imgAdapter.setItems(authImgs);
                // Edit mode re-enables submit once a picture exists. updateSubmitEnabled applies
                // the full check in auth mode.
                if (!isAuthMode && imgAdapter.getItemCount() > 1) {
                    submitButton.setEnabled(true);
                }

                updateSubmitEnabled();
            } else if (REQUEST_CHOOSE_COVER == requestCode) {
                // 选择封面
                SkillAuthImgModel skillAuthImgModel = imgAdapter.getItem(0);
                // The old cover is taken out of teacherInfo's list before item 0 is reset to the
                // new local file, so the PATCH drops the replaced server picture.
                removePicture(skillAuthImgModel);
                picChanged = true;
                List<String> selectImgs = PictureSelector.extractPaths(data);
                // With no returned path, the item keeps its old image but is still marked as the
                // cover and as changed.
                if (selectImgs.size() > 0) {
                    skillAuthImgModel.reset(selectImgs.get(0));
                }
                skillAuthImgModel.setCover(true);
                imgAdapter.notifyItemChanged(0);
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        AccompanyCloseTipsDialog closeTipsDialog = new AccompanyCloseTipsDialog(getContext());
        // Back always shows a confirm dialog and reports the press as handled. The activity closes
        // only from onAlertConfirm.
        closeTipsDialog.showTips(7, this::onAlertConfirm);
        return true;
    }

    private void onAlertConfirm(Object o) {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate. The null check covers destruction
        // before initViews created the helper.
        EventBusUtils.unregister(this);
        if (keyboardHelper != null) {
            keyboardHelper.release();
        }
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    private void showLoadingDialog() {
        LoadingUtils.showLoading(getActivity());
    }

    private void dismissLoadingDialog() {
        LoadingUtils.dismissLoading(getActivity());
    }
}
