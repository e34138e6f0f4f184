/*
 * Binds a list of SkillModel rows in two layouts: type 1 rows show a card with a status label and
 * background image, type 0 rows show attribute tags and a recommend toggle. recommendPosition
 * records the row marked as recommended. Binding sets it from the model, and the toggle listener
 * moves it and clears the previous row's flag. Once a recommendation has moved, buildSubmitJson
 * posts the whole list as an event and serializes each open skill's chosen attribute and recommend
 * flag; until then it returns null.
 */
package com.velviria.feelsowarm.accompany.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.core.action.view.TagFlowLayout;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.model.AttributeModel;
import com.velviria.feelsowarm.accompany.model.SkillModel;
import com.velviria.feelsowarm.base.event.EventModel;
import com.velviria.feelsowarm.base.http.JsonUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.EventUtils;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.listen_component.bean.BaseAttributeModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oms.mmc.util.LogUtil;

public class SkillManagerAdapter extends BaseMultiItemQuickAdapter<SkillModel, BaseViewHolder> {

    private int themeColor;
    /**
     * Set once the user moves the recommendation and never reset here, so every later
     * buildSubmitJson call produces output.
     */
    private boolean recommendChanged;
    private Context context;
    /**
     * Adapter position of the recommended row, or -1 when none has been bound yet; each bound type
     * 0 row whose is_recommend is "yes" overwrites it.
     */
    private int recommendPosition = -1;
    private int grayColor;

    public SkillManagerAdapter(Context context) {
        super(null);
        this.context = context;
        addItemType(1, R.layout.accompany_item_skill_manager_un_auth);
        addItemType(0, R.layout.accompany_item_skill_manager_auth);

        grayColor = ContextCompat.getColor(context, R.color.ysf_grey_999999);
        themeColor = ContextCompat.getColor(context, R.color.base_common_color);
    }

    @Override
    protected void convert(BaseViewHolder holder, SkillModel item) {
        switch (item.getItemType()) {
            case 1:
                holder.setText(R.id.accompany_item_skill_manager_title, item.getName());
                holder.setText(R.id.accompany_item_skill_manager_des, item.getIntroduction());
                holder.addOnClickListener(R.id.accompany_item_skill_manager_card_view);
                setStatusView(holder, item);

                ImageView imageView = holder.getView(R.id.accompany_item_skill_manager_img);
                ImageLoadUtils.load(imageView, getBackground(item));
                break;
            case 0:
                SimpleTextView titleTv = holder.getView(R.id.accompany_item_skill_manager_title);
                titleTv.setText(item.getName());
                holder.addOnClickListener(R.id.accompany_item_skill_manager_child_tags);
                holder.addOnClickListener(R.id.accompany_item_skill_manager_tv);
                holder.addOnClickListener(R.id.accompany_item_skill_explain_tv);
                holder.setText(R.id.accompany_item_skill_explain_tv, item.getIntroduction());
                TagFlowLayout tagFlowLayout = holder.getView(R.id.accompany_item_skill_manager_child_tags);
                tagFlowLayout.setMaxSelectCount(3);
                // Color.parseColor throws IllegalArgumentException when the skill's color string
                // is not a valid color, so that field must hold a value such as #RRGGBB.
                final CheckableTagAdapter adapter = new CheckableTagAdapter(context, item.getAttribute(), Color.parseColor(item.getColor()));
                RadioButton recommend = holder.getView(R.id.accompany_item_skill_manager_recommend);
                if ("yes".equals(item.getIs_recommend())) {
                    // Records where the recommended row sits, so that a later toggle on another
                    // row can find it and clear it.
                    recommendPosition = holder.getLayoutPosition();
                }
                recommend.setChecked("yes".equals(item.getIs_recommend()));
                recommend.setText(recommend.isChecked() ? "推荐" : "设为推荐");
                tagFlowLayout.setAdapter(adapter);
                adapter.setSelectedList(toAttributeSet(item.getAttribute()));
                // The listener is attached after the checked state and label are restored, so this
                // binding's listener reacts only to later changes.
                recommend.setOnCheckedChangeListener((buttonView, isChecked) -> onRecommendChanged(item, holder, recommend, buttonView, isChecked));
                break;
            default:
                break;
        }
    }

    private void onRecommendChanged(SkillModel item, BaseViewHolder holder, RadioButton recommend, CompoundButton buttonView, boolean isChecked) {
        LogUtil.log("test", isChecked + "-" + recommendPosition + "-" + item.getIs_recommend());
        // Acts only when the check lands on a row other than the current recommended one. For
        // example, with row 2 recommended, checking row 5 sets row 2 to "no" and rebinds it, marks
        // row 5 "yes" and stores 5.
        if (isChecked && recommendPosition != holder.getLayoutPosition()) {

            if (recommendPosition != -1) {
                SkillModel model = getItem(recommendPosition);
                model.setIs_recommend("no");

                notifyItemChanged(recommendPosition);
            }

            item.setIs_recommend("yes");
            recommend.setText("推荐");
            recommendPosition = holder.getLayoutPosition();
            recommendChanged = true;
        }
    }

    private Set toAttributeSet(List<AttributeModel> attribute) {
        Set<AttributeModel> set = new HashSet<>();
        if (attribute != null) {
            for (int i = 0; i < attribute.size(); i++) {
                set.add(attribute.get(i));
            }
        }
        return set;
    }

    private Object getBackground(SkillModel item) {
        return item.getBg();
    }

    private void setStatusView(BaseViewHolder holder, SkillModel item) {
        String status = item.getStatus();
        // A switch on a String throws NullPointerException when status is null, so every type 1
        // model needs a status. Statuses other than the two below leave the status views as they
        // are.
        switch (status) {
            case "checking":
                holder.setTextColor(R.id.accompany_item_skill_manager_status, themeColor);
                holder.setText(R.id.accompany_item_skill_manager_status, "审核中");
                break;
            case "no_open":
                holder.setText(R.id.accompany_item_skill_manager_status, "去开通");
                holder.setTextColor(R.id.accompany_item_skill_manager_status, grayColor);
                holder.getView(R.id.accompany_item_skill_manager_tv_two).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // 审核中修改状态
    public void markChecking(String skillId) {
        // Scans from the end and stops at the first match, so if ids repeat only the last matching
        // row changes. An unknown id changes nothing.
        List<SkillModel> models = getData();
        for (int i = models.size() - 1; i >= 0; i--) {
            SkillModel model = models.get(i);
            if (skillId.equals(model.getId())) {
                model.setStatus("checking");
                notifyItemChanged(i);
                return;
            }
        }
    }

    public String buildSubmitJson() {
        // Null means there is nothing to submit because the recommendation was never moved in this
        // adapter.
        if (!recommendChanged) {
            return null;
        }
        List<SkillModel> data = getData();
        EventModel event = new EventModel();
        event.setData(data);
        // Listeners receive the full list, closed skills included, before the JSON is built.
        event.setType(45005);
        EventUtils.post(event);

        List<BaseAttributeModel> attributeModelList = new ArrayList<>();

        for (SkillModel skillModel : data) {
            if (skillModel.isOpen()){
                BaseAttributeModel model = new BaseAttributeModel();
                model.setAttribute_id(getSelectedAttributeId(skillModel.getAttribute()));
                model.setIs_recommend(skillModel.getIs_recommend());
                // Integer.parseInt throws NumberFormatException if an open skill's id is not a
                // decimal integer.
                model.setSkill_id(Integer.parseInt(skillModel.getId()));
                attributeModelList.add(model);
            }
        }
        return JsonUtils.toJson(attributeModelList);
    }

    /**
     * Returns the id of the first attribute flagged "yes", or 0 when none is. Every attribute must
     * have a non-null select flag, since equals is called on it.
     */
    private int getSelectedAttributeId(List<AttributeModel> attribute) {
        for (AttributeModel attributeModel : attribute) {
            if (attributeModel.getIs_select().equals("yes")) {
                return attributeModel.getId();
            }
        }
        return 0;
    }
}
