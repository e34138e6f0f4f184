/*
 * Lets the user pick several attributes under one skill and save the choice to the server. The
 * arguments supply the skill id, name, colour, recommend flag and the attributes already chosen.
 * initViews builds the adapter with those chosen attributes as match models, on a wrapping flex
 * layout. initData fetches the skill catalogue, and its callback fills the adapter with the
 * attributes of the skill at position skillId - 1, so that callback depends on the adapter
 * initViews creates. Item taps toggle selection and drive the save button, and save PATCHes the
 * selection as a JSON list, then returns to the manager fragment.
 */
package com.velviria.feelsowarm.accompany.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.adapter.SkillMultiLevelAdapter;
import com.velviria.feelsowarm.accompany.callback.AccompanyStringHttpCallback;
import com.velviria.feelsowarm.accompany.model.AttributeModel;
import com.velviria.feelsowarm.accompany.model.CategoryLabelModel;
import com.velviria.feelsowarm.accompany.model.SkillModel;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.listen_component.bean.BaseAttributeModel;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.ArrayList;
import java.util.List;

public class AccompanySkillMultiLevelFragment extends BaseWarmFeelingFragment implements View.OnClickListener {

    /**
     * skillId arrives as a string and is parsed twice: once as a list position and once as the
     * skill_id sent on save, so it must hold a decimal integer. isRecommend is copied unchanged
     * into every saved entry.
     */
    private String skillId, skillName, skillColor, isRecommend;

    /**
     * Full attribute list of the current skill; replaced when the catalogue response arrives.
     */
    private List<AttributeModel> attributes = new ArrayList<>();
    /**
     * Attributes chosen before this screen opened, passed from the arguments to the adapter as
     * match models. If the bundle lacks the key, getSerializable gives null.
     */
    private List<AttributeModel> skillList = new ArrayList<>();

    private Toolbar titleBar;
    private RecyclerView recyclerView;
    private TextView title;
    private TextView subtitle;
    private SimpleTextView saveButton;
    private SkillMultiLevelAdapter adapter;

    /**
     * Whole catalogue from the most recent fetch; each entry carries its own attribute list.
     */
    private List<SkillModel> skills = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            skillName = getArguments().getString("skillName");
            skillColor = getArguments().getString("skillColor");
            skillId = getArguments().getString("skillId");
            isRecommend = getArguments().getString("isRecommend");
            // Unchecked cast: the bundled value must be a List of AttributeModel, which is why
            // AttributeModel is Serializable.
            skillList = (List<AttributeModel>) getArguments().getSerializable("skillList");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_fragment_mulileve;
    }

    @Override
    protected void initData() {
        // GET of the skill catalogue. The response is also written to shared preferences as JSON
        // under the key "AttributeModel" before it is bound.
        HttpClient.getInstance().get(lastSimpleName, "/company/index/skill", null, false,
                new GsonCallback<CategoryLabelModel>() {
                    @Override
                    public void handleData(CategoryLabelModel categoryLabelModel) {
                        SpUtils.putString("AttributeModel", GsonHolder.toJson(categoryLabelModel));
                        skills = categoryLabelModel.getList();
                        bindSkillAttributes(skills);
                    }
                });
    }

    /**
     * Picks one skill out of the catalogue and shows its attributes. For example, skillId "3"
     * selects skills.get(2), and a skillId larger than the list size throws
     * IndexOutOfBoundsException.
     */
    private void bindSkillAttributes(List<SkillModel> skills) {
        // skillId is 1-based
        attributes = skills.get(Integer.parseInt(skillId) - 1).getAttribute();
        // The adapter gets the same list twice: once as its full model set and once as the
        // displayed data.
        adapter.setAllModels(attributes);
        adapter.setNewData(attributes);
    }

    @Override
    protected void initViews(View view) {
        titleBar = view.findViewById(R.id.accompany_skill_multilevel_titleBar);
        titleBar.setNavigationOnClickListener(v -> onNavigationClick(v));
        recyclerView = view.findViewById(R.id.accompany_multi_select_recycle);
        title = view.findViewById(R.id.accompany_multi_select_title);
        subtitle = view.findViewById(R.id.accompany_multi_select_subtitle);
        saveButton = view.findViewById(R.id.accompany_skill_multi_save);
        saveButton.setOnClickListener(this);
        title.setText(skillName);
        subtitle.setText(skillName);
        // The adapter is configured with the pre-chosen attributes and the selection colour before
        // any data exists, so the list shows nothing until the catalogue callback runs.
        adapter = new SkillMultiLevelAdapter();
        adapter.setMatchModels(skillList);
        adapter.setSelectedColor(skillColor);
        // Flexbox arranges the attribute tags in rows that wrap, centred both horizontally and on
        // the cross axis.
        FlexboxLayoutManager manager = new FlexboxLayoutManager(getActivity());
        manager.setFlexWrap(FlexWrap.WRAP);
        manager.setFlexDirection(FlexDirection.ROW);
        manager.setJustifyContent(JustifyContent.CENTER);
        manager.setAlignItems(AlignItems.CENTER);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // The lambda's adapter parameter shadows the field, which is why onSkillItemClick uses
        // this.adapter.
        adapter.setOnItemClickListener((adapter, itemView, position) -> onSkillItemClick(adapter, itemView, position));
    }

    private void onNavigationClick(View v) {
        handleBackPress();
    }

    /**
     * Toggles the tapped item, then enables save only while at least one item is selected;
     * deselecting the last item disables it again.
     */
    private void onSkillItemClick(BaseQuickAdapter adapter, View view, int position) {
        this.adapter.toggleSelection(position);
        if (this.adapter.getSelectedModels().size() > 0) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Builds one entry per selected attribute, holding the attribute id, the recommend flag
        // and the integer skill id. The list is serialised to a JSON string and sent as the single
        // form field skill_attribute in a PATCH to /company/teacher/{userId}.
        if (v == saveButton) {
            List<BaseAttributeModel> list = new ArrayList<>();
            for (AttributeModel attribute : adapter.getSelectedModels()) {
                BaseAttributeModel model = new BaseAttributeModel();
                model.setAttribute_id(attribute.getId());
                model.setIs_recommend(isRecommend);
                model.setSkill_id(Integer.parseInt(skillId));
                list.add(model);
            }
            String localLookSkillId = GsonHolder.toJson(list);
            String userId = ServiceRouter.getService(UserService.class)
                    .getUserId(getContext());
            HttpClient.getInstance().patch(getClass().getSimpleName(), "/company/teacher/" + userId,
                    map -> {
                        map.put("skill_attribute", localLookSkillId);
                    },
                    new AccompanyStringHttpCallback() {
                        @Override
                        public void handleMessage(String response) {
                            // On success, shows a confirmation toast and leaves through the same
                            // path as the toolbar's back arrow.
                            showToast("保存成功");
                            handleBackPress();
                        }
                    });
        }
    }

    /**
     * Switches from this fragment to AccompanySkillManagerFragment and returns true, so the back
     * event counts as handled.
     */
    @Override
    public boolean handleBackPress() {
        ((BaseWarmFeelingActivity) getActivity())
                .switchFragment(AccompanySkillMultiLevelFragment.class, AccompanySkillManagerFragment.class, true);
        return true;
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}
