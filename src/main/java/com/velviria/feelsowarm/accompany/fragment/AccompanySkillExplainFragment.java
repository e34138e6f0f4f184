/*
 * Edits a skill's introduction text. It opens from the skill manager with skillId, skillList,
 * isRecommend and introduction in its arguments, and is prefilled with the current introduction. A
 * "(n/30)" counter is refreshed after every edit. Confirm turns each entry of skillList into one
 * attribute record that carries the same skill id, recommend flag and typed text, and sends them
 * all as one JSON list in a PATCH on the teacher record. Back always returns to the manager
 * without saving.
 */
package com.velviria.feelsowarm.accompany.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.callback.AccompanyStringHttpCallback;
import com.velviria.feelsowarm.accompany.model.AttributeModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.ui.ToastLengthFilter;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.KeyboardHelper;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.listen_component.bean.BaseAttributeModel;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.ArrayList;
import java.util.List;

public class AccompanySkillExplainFragment extends BaseWarmFeelingFragment {
    private Toolbar titleBar;
    private EditText inputEdit;
    private TextView countView;
    private TextView titleView;
    private TextView confirmView;
    private int inputLength;
    private StringBuilder countBuilder;
    private String skillId;
    private List<AttributeModel> skillList = new ArrayList<>();
    private String isRecommend;
    private String introduction;

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_fragment_skill_explain_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            skillId = getArguments().getString("skillId");
            // An unchecked cast of the attribute list that the manager stored with
            // putSerializable. A missing key yields null here.
            skillList = (List<AttributeModel>) getArguments().getSerializable("skillList");
            isRecommend = getArguments().getString("isRecommend");
            introduction = getArguments().getString("introduction");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initViews(View view) {
        titleBar = view.findViewById(R.id.accompany_skill_explain_titleBar);
        titleBar.setNavigationOnClickListener(v -> onNavigationClick(v));
        inputEdit = view.findViewById(R.id.accompany_skill_explain_edit);
        countView = view.findViewById(R.id.accompany_skill_explain_tv);
        titleView = view.findViewById(R.id.accompany_skill_explain_title_tv);
        confirmView = view.findViewById(R.id.accompany_skill_explain_confirm_tv);

        // Focus and the keyboard are requested right away so the user can type immediately.
        inputEdit.setText(introduction);
        inputEdit.requestFocus();
        KeyboardHelper.showKeyboard(inputEdit);

        // The count is computed before the filter is installed, and the prefilled text is not
        // passed through that filter. An introduction of 35 characters therefore shows "(35/30)"
        // until it is edited.
        updateCount(inputEdit.getText().toString());
        inputEdit.setFilters(new InputFilter[]{new ToastLengthFilter(30)});
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s; both hold the same text after a change.
                updateCount(inputEdit.getText().toString());
            }
        });

        confirmView.setOnClickListener(this::onConfirmClick);
    }

    private void onNavigationClick(View view) {
        handleBackPress();
    }

    private void onConfirmClick(View view) {
        saveSkillAttributes();
    }

    /**
     * The reload event and the switch back to the manager happen only once the PATCH succeeds; a
     * failed save keeps the editor open with the text.
     */
    private void saveSkillAttributes() {
        // 处理数据 格式化接口数据
        List<BaseAttributeModel> attributeModels = new ArrayList<>();
        // Produces one record per attribute. An empty skillList sends an empty JSON list.
        for (AttributeModel skill : skillList) {
            BaseAttributeModel arrBean = new BaseAttributeModel();
            // skillId must be a numeric string, or parseInt throws before any request is made.
            arrBean.setSkill_id(Integer.parseInt(skillId));
            arrBean.setAttribute_id(skill.getId());
            arrBean.setIs_recommend(isRecommend);
            // Every record gets the identical introduction text.
            arrBean.setIntroduce(inputEdit.getText().toString());
            attributeModels.add(arrBean);
        }
        String json = GsonHolder.toJson(attributeModels);
        // The user id becomes the path segment of the teacher record being patched.
        final String userId = ServiceRouter.getService(UserService.class).getUserId(BaseApplication.getApplication().getApplicationContext());
        HttpClient.getInstance().patch(getClass().getSimpleName(), "/company/teacher/" + userId,
                params -> {
                    // The whole list goes out as one serialized string in the skill_attribute
                    // field.
                    params.put("skill_attribute", json);
                }, new AccompanyStringHttpCallback() {
                    @Override
                    public void handleMessage(String data) {
                        showToast("保存成功");
                        AttributeModel eventModel = new AttributeModel();
                        eventModel.setName("更新");
                        EventBusUtils.post(eventModel);
                        handleBackPress();
                    }
                });

    }

    /**
     * Example: "hello" stores 5 and shows "(5/30)". The builder is recreated on every call.
     */
    private void updateCount(final String text) {
        inputLength = text.length();
        countBuilder = new StringBuilder();
        countBuilder.append("(").append(text.length()).append("/30)");
        showCount(countBuilder.toString());
    }

    private void showCount(String text) {
        countView.setText(text);
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean handleBackPress() {
        // A detached fragment does nothing. Either way true is returned, so back never falls
        // through to the activity.
        if (getActivity() != null) {
            ((BaseWarmFeelingActivity) getActivity()).switchFragment(AccompanySkillExplainFragment.class, AccompanySkillManagerFragment.class, true);
        }
        return true;
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}
