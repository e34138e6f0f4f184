/*
 * Shows each recommended companion as a rounded avatar, a name and at most one age tag whose color
 * and icon depend on gender. The tag list is rebuilt on every bind and handed to MultiTagsView in
 * one call.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.content.res.Resources;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.bean.DetailModel.AccompanyRecommendModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.velviria.feelsowarm.discover.R;

import java.util.ArrayList;
import java.util.List;

public class DiscoverAccompanyAdapter extends BaseQuickAdapter<AccompanyRecommendModel, BaseViewHolder> {

    public DiscoverAccompanyAdapter() {
        super(R.layout.discover_item_accompany_child);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AccompanyRecommendModel accompanyRecommendModel) {
        ImageLoadUtils.loadRounded(baseViewHolder.getView(R.id.discover_item_accompany_img), accompanyRecommendModel.getAvatar(), 4);
        baseViewHolder.setText(R.id.discover_item_accompany_name, accompanyRecommendModel.getUserName());

        List<MultiTagsView.Tag> tags = new ArrayList<>();
        // The age is inserted as given before the suffix, so an age of 90 reads "90后", and a null
        // age gives "null后".
        String age = String.format("%s后", accompanyRecommendModel.getAge());
        // Resources come from the application object, not from the row view's context.
        Resources resources = BaseApplication.getApplication().getResources();
        // Gender 1 gets the base_user_male icon and 0 the base_user_female icon; any other value
        // adds no tag, so setItems receives an empty list.
        if (accompanyRecommendModel.getGender() == 1) {
            MultiTagsView.Tag tag = new MultiTagsView.Tag(1, age, Color.parseColor("#77B0F3"),
                    0, resources.getDrawable(R.drawable.base_user_male));
            tags.add(tag);
        } else if (accompanyRecommendModel.getGender() == 0) {
            MultiTagsView.Tag tag = new MultiTagsView.Tag(1, age, Color.parseColor("#F19F9F"),
                    0, resources.getDrawable(R.drawable.base_user_female));
            tags.add(tag);
        }

        ((MultiTagsView) baseViewHolder.getView(R.id.discover_item_accompany_tag)).setItems(tags);
    }
}
