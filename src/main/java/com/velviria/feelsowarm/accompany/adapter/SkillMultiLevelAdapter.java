/*
 * Shows attribute choices as text cells of which up to three can be selected at once, and
 * highlights chosen cells with a color the caller sets. Preselection is applied at bind time: the
 * caller supplies the full list and a list of matches, and the next bind copies every full-list
 * entry whose id matches into the selected set.
 */
package com.velviria.feelsowarm.accompany.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.model.AttributeModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SkillMultiLevelAdapter extends BaseQuickAdapter<AttributeModel, BaseViewHolder> {

    private Set<AttributeModel> selectedModels = new HashSet<>();
    private List<AttributeModel> matchModels = new ArrayList<>();
    private List<AttributeModel> allModels = new ArrayList<>();
    private AttributeModel lastSelected;
    private String selectedColor;

    int textColor;
    int backgroundColor;

    public SkillMultiLevelAdapter() {
        super(R.layout.accompany_item_skill_multilevel);
    }

    @Override
    protected void convert(BaseViewHolder helper, AttributeModel item) {
        TextView textView = helper.getView(R.id.accompany_item_skill_multi_tv);
        textView.setText(item.getName());

        // Matching is by id, so the selected set holds the entries from allModels rather than the
        // match objects. The match list is then emptied in place, so this merge runs once per
        // setMatchModels call.
        for (AttributeModel allModel : allModels) {
            for (int i = 0; i < matchModels.size(); i++) {
                if (allModel.getId() == matchModels.get(i).getId()) {
                    getSelectedModels().add(allModel);
                    lastSelected = allModel;
                }
            }

        }
        matchModels.clear();

        if (getSelectedModels().contains(item)) {
            textColor = Color.parseColor("#FFFFFF");
            // selectedColor must be set before any selected cell binds, because Color.parseColor
            // rejects a null or malformed string.
            backgroundColor = Color.parseColor(selectedColor);
            textView.setBackgroundColor(backgroundColor);
        } else {
            textColor = Color.parseColor("#999999");
            textView.setBackgroundResource(R.drawable.accompany_multi_level);
        }
        textView.setTextColor(textColor);
    }

    public void toggleSelection(int position) {
        AttributeModel model = getItem(position);
        if (model == null) {
            return;
        }
        // With three chosen, a new pick replaces the most recent one: with {A,B,C} and C last,
        // tapping D gives {A,B,D}, and D becomes last. Deselecting a cell does not update
        // lastSelected.
        if (getSelectedModels().contains(model)) {
            getSelectedModels().remove(model);
        } else {
            if (getSelectedModels().size() < 3) {
                getSelectedModels().add(model);
            } else {
                getSelectedModels().remove(lastSelected);
                getSelectedModels().add(model);
            }
            lastSelected = model;
        }
        // Every row is rebound, because a pick can drop a different cell from the selection.
        notifyDataSetChanged();
    }

    public Set<AttributeModel> getSelectedModels() {
        return selectedModels;
    }

    public void setSelectedColor(String color) {
        selectedColor = color;
    }

    public void setMatchModels(List<AttributeModel> matchModels) {
        this.matchModels = matchModels;
    }

    public void setAllModels(List<AttributeModel> allModels) {
        this.allModels = allModels;
    }
}
