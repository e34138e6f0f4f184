/*
 * Hosts a list of mic items inside a layout inflated from the friends dialog resources, and hands
 * out the adapter's selected set. The all button switches between selecting every item and
 * clearing the selection, choosing by its own selected state. Each constructor funnels into
 * initViews, so the child views exist as soon as the view is constructed.
 */
package com.velviria.feelsowarm.friends.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.MicItemModel;
import com.velviria.feelsowarm.friends.R;
import com.velviria.feelsowarm.friends.adapter.RewarderListAdapter;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.Set;

/**
 *  已打赏列表
 *
 */
public class RewarderListView extends ConstraintLayout implements View.OnClickListener {
    private RecyclerView listView;
    private RewarderListAdapter adapter;
    private TextView allButton;

    public RewarderListView(Context context) {
        super(context);
        initViews();
    }

    public RewarderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RewarderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflation has to come before the findViewById calls, because the list and the button are
     * children of the inflated layout.
     */
    private void initViews() {
        inflate(getContext(), R.layout.friends_dialog_rewarder_list_view, this);
        listView = findViewById(R.id.friends_rewarder_list_view_list);

        allButton = findViewById(R.id.friends_rewarder_list_view_btn_all);
        allButton.setOnClickListener(this);
    }

    /**
     * Returns null rather than an empty set while no adapter is held, so callers must check for
     * null.
     */
    public Set<MicItemModel> getSelectMicModels() {
        if (adapter == null) {
            return null;
        }
        return adapter.getSelectedItems();
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        // Clicks on the all button do nothing until an adapter exists.
        if (v == allButton && adapter != null) {
            if (allButton.isSelected()) {
                adapter.clearSelection();
            } else {
                adapter.selectAll();
            }
        }
    }
}
