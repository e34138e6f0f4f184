/*
 * Runs the skill step of a certification flow inside one fragment. The fragment swaps its own
 * views between three stages: picking a skill from a server list, picking labels for that skill,
 * and uploading qualification photos. A new certification (no skill id argument) starts on the
 * skill list. Re-certifying a known skill jumps straight to labels and ends by posting an apply
 * request itself. Progress and chosen data are handed to SkillAuthUploader through its static
 * fields currentStep, attributes, certificates and skillId. The back handler undoes one stage or
 * leaves, depending on the stage and mode.
 */
package com.velviria.feelsowarm.accompany.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.adapter.InfoImgSelectAdapter;
import com.velviria.feelsowarm.accompany.adapter.SkillMultiLevelAdapter;
import com.velviria.feelsowarm.accompany.adapter.SkillSelectAdapter;
import com.velviria.feelsowarm.accompany.model.AttributeModel;
import com.velviria.feelsowarm.accompany.model.CategoryLabelModel;
import com.velviria.feelsowarm.accompany.model.SkillAuthImgModel;
import com.velviria.feelsowarm.accompany.model.SkillModel;
import com.velviria.feelsowarm.accompany.util.SkillAuthUploader;
import com.velviria.feelsowarm.accompany.util.TagBuilder;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.MessageCallback;
import com.velviria.feelsowarm.base.pictureselector.PictureSelector;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.view.SimpleTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oms.mmc.util.LogUtil;

public class AccompanyAuthSkillFragment extends BaseWarmFeelingFragment {

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private TextView titleView;
    private TextView subtitleView;
    private TextView tipsView;
    private SimpleTextView nextButton;

    private RecyclerView skillRecyclerView;
    private RecyclerView authImgRecyclerView;
    private RecyclerView labelRecyclerView;

    private TextView selectTitle;
    private TextView selectSubtitle;
    private SkillSelectAdapter skillAdapter;
    private InfoImgSelectAdapter imgAdapter;
    private SkillMultiLevelAdapter labelAdapter;
    /**
     * -1 means no skill was passed in. onCreate derives isNewAuth from it, and handleBackPress
     * returns to the manager screen for any other value.
     */
    private int skillId = -1;
    private List<AttributeModel> attributes = new ArrayList<>();
    private String skillName;
    private boolean isNewAuth = true; // 是否新认证技能
    private boolean isUploadStage; // 已经进入了图片上传环节
    private boolean hasPickedImages; // 已经选择了图片
    private boolean isSelectingLabels = true; // 正在选择标签的阶段
    private SkillModel selectedSkill;
    private String skillColor;
    /**
     * Numeric skill id used as a 1-based position into the label list from requestSkillLabels. It
     * comes from the tapped row for a new certification, or from skillId otherwise.
     */
    private int skillIndex;

    @Override
    public boolean usesBaseLayout() {return false;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "fromType" argument carries the id of an existing skill. Without arguments the
            // new-certification defaults stay.
            skillId = getArguments().getInt("fromType", -1);
            skillName = getArguments().getString("name");
            skillColor = getArguments().getString("skillColor");
            isNewAuth = skillId == -1;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_fragment_skill_auth;
    }

    @Override
    protected void initData() {
        // 请求技能列表
        String url = "/company/skill/v2/setting";
        // Fills the first-stage skill list, whose row taps lead to onSkillItemClick.
        HttpClient.getInstance().get(
            getClass().getSimpleName(),
            url,
            null,
            false,
            new GsonCallback<List<SkillModel>>() {
                @Override
                public void handleData(List<SkillModel> data) {
                    skillAdapter.setNewData(data);
                }
            });
    }

    @Override
    protected void initViews(View view) {
        toolbar = view.findViewById(R.id.accompany_auth_titleBar);
        toolbarTitle = view.findViewById(R.id.accompany_auth_titleBar_title);

        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        titleView = view.findViewById(R.id.accompany_auth_title);
        subtitleView = view.findViewById(R.id.accompany_auth_subtitle);

        tipsView = view.findViewById(R.id.accompany_skill_auth_tips);
        skillRecyclerView = view.findViewById(R.id.accompany_skill_select_rcv);
        authImgRecyclerView = view.findViewById(R.id.accompany_skill_auth_rcv);
        nextButton = view.findViewById(R.id.accompany_skill_auth_next);

        labelRecyclerView = view.findViewById(R.id.accompany_skill_select_recycle);
        selectTitle = view.findViewById(R.id.accompany_skill_select_title);
        selectSubtitle = view.findViewById(R.id.accompany_skill_select_subtitle);

        // onClick tells the stages apart through isSelectingLabels and isNewAuth.
        nextButton.setOnClickListener(this);

        skillAdapter = new SkillSelectAdapter();
        skillRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        skillRecyclerView.setAdapter(skillAdapter);
        skillAdapter.setOnItemClickListener((adapter, itemView, position) -> onSkillItemClick(adapter, itemView, position));

        // Stays disabled until at least one label, or in the upload stage a picture, has been
        // chosen.
        nextButton.setEnabled(false);
        // Re-certifying skips the skill list and opens the label stage for the passed-in name.
        if (!isNewAuth) {
            nextButton.setText("提交");
            showSkillDetail(skillName);
        } else {
            SkillAuthUploader.setNextStepText(nextButton);
        }
    }

    private void onNavigationClick(View view) {
        handleBackPress();
    }

    private void onSkillItemClick(BaseQuickAdapter adapter, View view, int position) {
        skillColor = skillAdapter.getItem(position).getColor();
        selectedSkill = skillAdapter.getItem(position);
        // Integer.parseInt throws on a non-numeric id. The parsed id becomes the label lookup
        // index used by showAttributes.
        skillIndex = Integer.parseInt(skillAdapter.getItem(position).getId());
        showSkillDetail(selectedSkill.getName());
    }

    /**
     * Switches to the label stage: the list, upload grid and tips are hidden, the label picker is
     * shown under the skill name, and the label request is started; its reply fills the picker. A
     * new flexbox manager is attached on every call, wrapping label chips into centred rows. The
     * highlight colour is the tapped skill's colour, or the skillColor argument when
     * re-certifying.
     */
    private void showSkillDetail(String name) {
        titleView.setText("");
        subtitleView.setText("");
        toolbarTitle.setText("");

        skillRecyclerView.setVisibility(View.GONE);
        authImgRecyclerView.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);

        labelRecyclerView.setVisibility(View.VISIBLE);
        selectTitle.setVisibility(View.VISIBLE);
        selectSubtitle.setVisibility(View.VISIBLE);

        if (!isNewAuth) {
            nextButton.setText("提交");
        } else {
            SkillAuthUploader.setNextStepText(nextButton);
        }

        selectTitle.setText(name);
        selectSubtitle.setText(String.format("选择%1$s技能中符合您的标签，最多可选3项", name));
        requestSkillLabels();

        // Created once and kept when the user backs out to the skill list and taps another skill.
        if (labelAdapter == null) {
            labelAdapter = new SkillMultiLevelAdapter();
        }
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        layoutManager.setAlignItems(AlignItems.CENTER);
        labelAdapter.setSelectedColor(skillColor);
        labelRecyclerView.setLayoutManager(layoutManager);
        labelRecyclerView.setAdapter(labelAdapter);
        labelAdapter.setOnItemClickListener((adapter, view, position) -> onLabelClick(adapter, view, position));
    }

    private void onLabelClick(BaseQuickAdapter adapter, View view, int position) {
        labelAdapter.toggleSelection(position);
        // The button tracks only whether any label is selected. The limit of three named in the
        // subtitle is not checked here.
        if (labelAdapter.getSelectedModels().size() > 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    // 拉取技能标签并缓存
    private void requestSkillLabels() {
        // An existing skill has no tapped row, so the passed-in id serves as the index.
        if (!isNewAuth) {
            skillIndex = skillId;
        }

        HttpClient.getInstance().get(
            lastSimpleName,
            "/company/index/skill",
            null,
            false,
            new GsonCallback<CategoryLabelModel>() {
                @Override
                public void handleData(CategoryLabelModel data) {
                    // Only a non-empty reply is cached, as JSON under "AttributeModel", and shown.
                    // An empty reply leaves the picker as it was.
                    if (!TagBuilder.isCollectionEmpty(data.getList())) {
                        SpUtils.putString("AttributeModel", GsonHolder.toJson(data));
                        showAttributes(data.getList());
                    }
                }
            });
    }

    private void showAttributes(List<SkillModel> recommend) {
        // Skill ids are read as 1-based positions: id 3 reads recommend.get(2). An id above the
        // list size throws IndexOutOfBoundsException.
        attributes = recommend.get(skillIndex - 1).getAttribute();
        labelAdapter.setNewData(attributes);
    }

    @Override
    public void onClick(View view) {
        // There are three outcomes: leaving the label stage, submitting photos for an existing
        // skill, or uploading photos for a new skill and moving on.
        if (view == nextButton) {
            if (isSelectingLabels) {
                // 跳转到认证阶段
                SkillAuthUploader.attributes = labelAdapter.getSelectedModels();
                if (selectedSkill != null) {
                    // Skills that need no check skip the photo stage. currentStep rises by two,
                    // the same total as entering upload (switchToAuthMode) plus a successful
                    // upload, and the flow goes straight to the info screen.
                    if ("no".equals(selectedSkill.getNeed_check())) {
                        SkillAuthUploader.currentStep++;
                        SkillAuthUploader.currentStep++;
                        SkillAuthUploader.skillId = Integer.parseInt(selectedSkill.getId());

                        ((BaseWarmFeelingActivity) getActivity()).replaceFragment(R.id.base_container,
                            AccompanyAuthInfoFragment.newInstance(true));

                    } else {
                        // Kept in the field so handleBackPress and the apply request see a chosen
                        // skill. Backing out of the upload stage resets it to -1.
                        skillId = Integer.parseInt(selectedSkill.getId());
                        switchToAuthMode(true);
                    }
                } else {
                    // This branch runs when no row was tapped, which is the re-certifying path,
                    // and there it enters the upload stage.
                    switchToAuthMode(!isNewAuth);
                }
                // Cleared on every path, so the next tap counts as a photo submission.
                // handleBackPress sets it again.
                isSelectingLabels = false;
            } else if (!isNewAuth) {
                // 提交图片
                SkillAuthUploader.certificates = imgAdapter.getSelectedImages();
                LoadingUtils.showLoading(getActivity());
                // The upload runs first. onCertificateSubmitted posts the apply request only when
                // the callback reports TRUE.
                SkillAuthUploader.uploadCertificates(data -> onCertificateSubmitted((Boolean) data));
            } else {
                // 上传图片后进入下一步
                SkillAuthUploader.certificates = imgAdapter.getSelectedImages();
                SkillAuthUploader.skillId = Integer.parseInt(selectedSkill.getId());
                LoadingUtils.showLoading(getActivity());
                SkillAuthUploader.uploadCertificates(new BaseCallBack() {
                    @Override
                    public void call(Object data) {
                        onCertificateSubmitted((Boolean) data);
                    }

                    // Inside this anonymous class, the call in call() resolves to this method, not
                    // the fragment's. A new certification therefore moves to the info screen
                    // without posting the apply request.
                    public void onCertificateSubmitted(Boolean isUploaded) {
                        LoadingUtils.dismissLoading(getActivity());
                        // A failed upload only clears the loading indicator and leaves the stage
                        // unchanged.
                        if (isUploaded) {
                            SkillAuthUploader.currentStep++;
                            ((BaseWarmFeelingActivity) getActivity()).replaceFragment(R.id.base_container,
                                AccompanyAuthInfoFragment.newInstance(true));
                        }
                    }
                });
            }
        }
    }

    private void onCertificateSubmitted(Boolean data) {
        // Null and FALSE both count as failure. Loading is dismissed here because submitApply,
        // whose onFinish would close it, is not reached.
        if (!Boolean.TRUE.equals(data)) {
            LoadingUtils.dismissLoading(getActivity());
            return;
        }
        submitApply();
    }

    private void submitApply() {
        String url = "/company/skill/apply";
        HttpClient.getInstance().post(
            lastSimpleName, url, params -> fillApplyParams(params), new MessageCallback() {
                @Override
                public void handleMessage(String data) {
                    // The finish screen receives this fragment's arguments. The SkillModel posted
                    // on the event bus carries only the skill id.
                    showToast("技能认证请求成功");
                    ((BaseWarmFeelingActivity) getActivity()).switchFragmentFrom(getFragment(),
                        AccompanyAuthFinishFragment.class, true,
                        getArguments());

                    SkillModel skillModel = new SkillModel();
                    skillModel.setId(String.valueOf(skillId));
                    EventBusUtils.post(skillModel);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Closes the loading shown before the upload started.
                    LoadingUtils.dismissLoading(getActivity());
                }
            });
    }

    private void fillApplyParams(Map params) {
        // Uses the fragment's skillId. When re-certifying this is the id passed in, since that
        // path never reassigns it.
        params.put("skill_id", String.valueOf(skillId));
        params.put("certificate", SkillAuthUploader.buildPictureJson(SkillAuthUploader.certificates));
        params.put("attribute_id", SkillAuthUploader.buildAttributeList(labelAdapter.getSelectedModels()));
        // reset runs last, after the certificates and selected labels have been read into the
        // request.
        SkillAuthUploader.reset();
    }

    /**
     * true enters the photo upload stage and advances currentStep. false returns to the skill list
     * and hides the next button, since tapping a row advances from there. isUploadStage ends up
     * equal to the argument.
     */
    private void switchToAuthMode(boolean isEnter) {
        if (isEnter) {
            SkillAuthUploader.currentStep++;
            labelRecyclerView.setVisibility(View.GONE);
            selectTitle.setVisibility(View.GONE);
            selectSubtitle.setVisibility(View.GONE);

            titleView.setText("请上传您符合资质的照片");
            subtitleView.setText("最多上传6张，提交后请等待审核，该组照片只用于平台审核能");
            skillRecyclerView.setVisibility(View.GONE);
            authImgRecyclerView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
            toolbarTitle.setText("技能认证");

            // An earlier pick enables the button at once when the stage is re-entered.
            nextButton.setEnabled(hasPickedImages);
            if (!isNewAuth) {
                nextButton.setText("提交");
            } else {
                SkillAuthUploader.setNextStepText(nextButton);
            }

            labelRecyclerView.setVisibility(View.GONE);
            selectTitle.setVisibility(View.GONE);
            selectSubtitle.setVisibility(View.GONE);

            // Created once, with three columns. Re-entering the stage reuses it, so pictures
            // chosen earlier survive a trip back to the skill list.
            if (imgAdapter == null) {
                imgAdapter = new InfoImgSelectAdapter();
                authImgRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                authImgRecyclerView.setAdapter(imgAdapter);

                imgAdapter.setOnItemChildClickListener((adapter, view, position) -> onImageRemoved(adapter, view, position));
                imgAdapter.setOnItemClickListener((adapter, view, position) -> onImageClick(adapter, view, position));
            }
        } else {
            // 选择服务技能认证
            titleView.setText("选择一项技能认证");
            subtitleView.setText("成为陪伴师后，您可以继续认证多个技能");
            toolbarTitle.setText("技能选择");
            skillRecyclerView.setVisibility(View.VISIBLE);
            authImgRecyclerView.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        }
        isUploadStage = isEnter;
    }

    private void onImageRemoved(BaseQuickAdapter adapter, View view, int position) {
        imgAdapter.removeImage(position);
        // Disables at one remaining item. The grid is taken to hold one entry besides the
        // pictures: the type-1 item that onImageClick uses to open the picker.
        if (imgAdapter.getItemCount() == 1) {
            nextButton.setEnabled(false);
        }
    }

    private void onImageClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the type-1 item opens the picker; tapping a picture does nothing.
        if (imgAdapter.getItem(position).getItemType() == 1) {
            // Free slots out of six, with one item counted as non-picture. With two pictures plus
            // that item, 6 - 3 + 1 = 4. The cap of six matters only for an empty adapter, where 7
            // becomes 6.
            int maxHeader = 6 - imgAdapter.getItemCount() + 1;
            int maxCount = maxHeader > 6 ? 6 : maxHeader;

            // Request code 1 is the one onActivityResult checks.
            PictureSelector.Builder builder = new PictureSelector.Builder().setMaxCount(maxCount).setRequestCode(1);
            PictureSelector.from(this).start(builder);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes, request codes and null intents are ignored.
        if (resultCode == Activity.RESULT_OK && 1 == requestCode && data != null) {
            List<String> strings = PictureSelector.extractPaths(data);
            List<SkillAuthImgModel> list = imgAdapter.getData();
            LogUtil.debug("test", "old :" + list.toString());
            // Removes the last item from the adapter's own list, in place, before copying it. Each
            // returned path not already among the kept items is appended to the copy, so
            // re-picking a photo does not duplicate it. Paths repeated within one pick are not
            // compared with each other.
            list.remove(list.size() - 1);
            List<SkillAuthImgModel> refreshList = new ArrayList<>(list);

            for (String path : strings) {
                if (!containsPath(list, path)) {
                    refreshList.add(new SkillAuthImgModel(path));
                }
            }

            // Set on any successful pick, even when every returned path was already present.
            hasPickedImages = true;
            nextButton.setEnabled(hasPickedImages);
            LogUtil.debug("test", "new :" + refreshList.toString());
            imgAdapter.setNewData(refreshList);
        }
    }

    private boolean containsPath(List<SkillAuthImgModel> list, String path) {
        // Empty or null paths never match, so they are always appended.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (SkillAuthImgModel model : list) {
            if (path.equals(model.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleBackPress() {
        if (isUploadStage && isNewAuth) {
            // 上传图片阶段转上一步
            skillId = -1;
            // Undoes the increment made by switchToAuthMode(true).
            SkillAuthUploader.currentStep--;
            isSelectingLabels = true;
            switchToAuthMode(false);
        } else if (skillId != -1) {
            // 返回到管理界面
            LoadingUtils.dismissLoading(getActivity());
            ((BaseWarmFeelingActivity) getActivity()).switchFragmentFrom(this, AccompanySkillManagerFragment.class,
                true, null);
        } else {
            AccompanyCloseTipsDialog dialog = new AccompanyCloseTipsDialog(getContext());
            // The dialog's callback value is ignored; finishActivity closes the activity whatever
            // it receives.
            dialog.showTips(7, data -> finishActivity(data));
        }
        return true;
    }

    private void finishActivity(Object data) {
        getActivity().finish();
    }
}
