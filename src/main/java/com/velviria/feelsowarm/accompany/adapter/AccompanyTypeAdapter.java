/*
 * Renders one skill cell from AccompanyTypeModel.ListBean: the name goes into the title view and
 * the icon is loaded by URL into the image view.
 */
package com.velviria.feelsowarm.accompany.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.model.AccompanyTypeModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;

public class AccompanyTypeAdapter extends BaseQuickAdapter<AccompanyTypeModel.ListBean, BaseViewHolder> {

    public AccompanyTypeAdapter() {

        super(R.layout.accompany_skill_view_item);
    }

    @Override protected void convert(BaseViewHolder helper, AccompanyTypeModel.ListBean item) {

        //技能名称
        helper.setText(R.id.skill_title_tv, item.getName());

        //图标
        ImageView iconImageView = helper.getView(R.id.skill_icon_iv);

        // The Object cast selects the ImageLoadUtils.load overload that takes an Object source.
        ImageLoadUtils.load(iconImageView, (Object) item.getIconUrl());
    }
}
