/*
 * A popup that lets the user pick one gender tag and one property tag and hands the choice back
 * through a callback. initContent wires the reset and confirm buttons and builds the fixed gender
 * tags. setPropertyItems later supplies the property tags, with an "all" entry put first. Each tag
 * group allows only one selection at a time. Pressing confirm reads the first selected position of
 * each group into sexId and propertyId, calls the callback with true and dismisses; callers then
 * read the ids through the getters.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.core.action.view.FlowLayout;
import com.velviria.core.action.view.TagAdapter;
import com.velviria.core.action.view.TagFlowLayout;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.model.AttributeModel;
import com.velviria.feelsowarm.base.alert.BasePopupWindow;
import com.velviria.feelsowarm.base.callback.BaseCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 陪陪功能中的筛选框
 */
public class FilterDialog extends BasePopupWindow implements View.OnClickListener {
    private TagFlowLayout sexLayout;
    private TagFlowLayout propertyLayout;
    /**
     * The order of this list fixes how positions map to ids: position 0 is id -1 ("all"), position
     * 1 is id 0 and position 2 is id 1.
     */
    private List<AttributeModel> sexItems;

    private TagAdapter<AttributeModel> propertyAdapter;

    // 是否显示的是 性质
    private boolean propertyVisible;

    // 默认是全部
    int sexId;
    /**
     * Stays 0 until confirm reads a property selection; 0 is also the id given to the "all" entry
     * put first in the property list.
     */
    int propertyId;

    private BaseCallBack callback;
    private View propertyLabel;
    private TagAdapter<AttributeModel> sexAdapter;

    /**
     * Maps the incoming gender id to its tag position, e.g. sexId 0 selects position 1; any other
     * value preselects nothing, but sexId is still stored. sexAdapter must already exist here, so
     * initContent has to run within super(context).
     */
    public FilterDialog(Context context, int sexId) {
        super(context);
        this.sexId = sexId;
        switch (sexId) {
            case -1:
                sexAdapter.setSelectedList(new int[]{0});
                break;

            case 0:
                sexAdapter.setSelectedList(new int[]{1});
                break;

            case 1:
                sexAdapter.setSelectedList(new int[]{2});
                break;

            default:
                break;
        }
    }

    @Override
    protected void initContent(View view) {
        view.findViewById(R.id.accompany_dialog_main_filter_reset).setOnClickListener(this);
        view.findViewById(R.id.accompany_dialog_main_filter_sure).setOnClickListener(this);

        sexLayout = view.findViewById(R.id.accompany_dialog_main_filter_sex);
        setupSexTags(sexLayout);

        propertyLayout = view.findViewById(R.id.accompany_dialog_main_filter_property);
        propertyLabel = view.findViewById(R.id.accompany_dialog_main_filter_property_label);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_dialog_main_filter;
    }

    private void setupSexTags(TagFlowLayout sexLayout) {
        sexLayout.setOnTagClickListener((view, position, parent) -> {
            return false;
        });
        // Limits the gender group to a single selected tag.
        sexLayout.setMaxSelectCount(1);

        sexItems = new ArrayList<>();
        sexItems.add(new AttributeModel(-1, "全部"));
        sexItems.add(new AttributeModel(0, "女生"));
        sexItems.add(new AttributeModel(1, "男生"));
        sexAdapter = new TagAdapter<AttributeModel>(sexItems) {
            @Override
            public View getView(FlowLayout parent, int position, AttributeModel model) {
                return createTagView(parent, model.getName());
            }
        };

        sexLayout.setAdapter(sexAdapter);
    }

    private View createTagView(ViewGroup parent, String item) {
        TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.accompany_tag_item, parent, false);
        tv.setText(item);
        return tv;
    }

    private void setupPropertyTags() {
        propertyLayout.setOnTagClickListener((view, position, parent) -> {
            return false;
        });
        // Same single-selection rule as the gender group.
        propertyLayout.setMaxSelectCount(1);
    }

    /**
     * Returns both groups to position 0, the "all" entry; sexId and propertyId only change when
     * confirm is pressed. propertyAdapter must have been set by setPropertyItems first.
     */
    private void resetFilter() {
        sexAdapter.setSelectedList(new int[]{0});
        propertyAdapter.setSelectedList(new int[]{0});
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.accompany_dialog_main_filter_reset) {
            resetFilter();

        } else if (id == R.id.accompany_dialog_main_filter_sure) {
            // Without a callback the ids are left as they were and the popup only dismisses.
            if (callback != null) {
                // Only the first selected position is read; if the group has nothing selected, the
                // previous propertyId is kept.
                for (Integer integer : propertyLayout.getSelectedList()) {
                    AttributeModel model = propertyAdapter.getItem(integer);
                    propertyId = model.getId();
                    break;
                }

                // Same first-selection rule; with no gender selected, sexId keeps the value from
                // the constructor or the last confirm.
                for (Integer integer : sexLayout.getSelectedList()) {
                    AttributeModel model = sexAdapter.getItem(integer);
                    sexId = model.getId();
                    break;
                }
                callback.call(true);
            }
            dismiss();
        }
    }

    public int getSexId() {
        return sexId;
    }

    public int getPropertyId() {
        return propertyId;
    }

    /**
     * Hides or shows the tag group and its label together; it uses the views, so initContent must
     * have run.
     */
    public void setPropertyVisible(boolean show) {
        this.propertyVisible = show;
        propertyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        propertyLabel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCallback(BaseCallBack callback) {
        this.callback = callback;
    }

    public void setPropertyItems(List<AttributeModel> items) {
        if (items != null) {
            // The caller's list is copied before "all" is put first, so every given entry moves
            // down one position, e.g. items A and B become positions 1 and 2.
            List<AttributeModel> list = new ArrayList<>(items);
            list.add(0, new AttributeModel(0, "全部"));
            propertyAdapter = new TagAdapter<AttributeModel>(list) {
                @Override
                public View getView(FlowLayout parent, int position, AttributeModel model) {
                    return createTagView(parent, model.getName());
                }
            };
            setupPropertyTags();
            propertyLayout.setAdapter(propertyAdapter);
        }
        // This also runs when items is null, which resets the existing adapter to "all"; that case
        // needs an earlier non-null call.
        propertyAdapter.setSelectedList(new int[]{0});
    }
}
