/*
 * Binds each SkillModel to a selection row showing its name, introduction and background image.
 */
package com.velviria.feelsowarm.accompany.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.model.SkillModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;

/**
 * <p>
 * 技能选择页面
 **/
public class SkillSelectAdapter extends BaseQuickAdapter<SkillModel, BaseViewHolder> {

    public SkillSelectAdapter() {
        super(R.layout.accompany_item_skill_select);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkillModel item) {
        helper.setText(R.id.accompany_item_skill_select_title, item.getName());
        helper.setText(R.id.accompany_item_skill_select_des, item.getIntroduction());

        ImageView imageView = helper.getView(R.id.accompany_item_skill_select_img);
        // The cast makes the call resolve to the loader's Object-typed parameter, whatever type
        // getBg returns.
        ImageLoadUtils.load(imageView, (Object) item.getBg());
    }
}
