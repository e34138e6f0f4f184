/*
 * A horizontal strip of selectable people with an "all" button. setData must be called before the
 * strip is usable. Each call builds a new adapter whose listener first runs the caller's listener
 * and then re-syncs the "all" button, and the first item is selected by default. Tapping "all"
 * clears the selection when every item is selected; otherwise it selects every item.
 */
package com.velviria.feelsowarm.reward.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.annimon.stream.function.Consumer;
import com.velviria.feelsowarm.base.bean.MicItemModel;
import com.velviria.feelsowarm.reward.R;
import com.velviria.feelsowarm.reward.adapter.RewardPeopleListAdapter;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.List;
import java.util.Set;

public class RewardPeopleListView extends ConstraintLayout implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView allButton;
    private RewardPeopleListAdapter adapter;
    /**
     * Kept so onSelectionChanged can compare the selected count with the full list size.
     */
    private List<MicItemModel> models;

    public RewardPeopleListView(Context context) {
        super(context);
        initView();
    }

    public RewardPeopleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RewardPeopleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated children become children of this layout, and the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.reward_reward_people_list_layout, this, true);
        recyclerView = findViewById(R.id.vRewardPeopleListRecycler);
        allButton = findViewById(R.id.vRewardPeopleAllBtn);
        allButton.setOnClickListener(this);
    }

    public void setData(List<MicItemModel> models, Consumer<Void> selectionChangedListener) {
        this.models = models;
        setupAdapter(selectionChangedListener);
    }

    public Set<MicItemModel> getSelectMicModels() {
        // Returns null until setData has created an adapter.
        if (adapter == null) return null;
        return adapter.getSelectedModels();
    }

    private void setupAdapter(Consumer<Void> selectionChangedListener) {
        // andThen runs the caller's listener first and then onSelectionChanged. The caller
        // therefore sees each change before the "all" button is updated.
        adapter = new RewardPeopleListAdapter(Consumer.Util.andThen(selectionChangedListener, this::onSelectionChanged));
        recyclerView.setAdapter(adapter);

        // Inserts the margin drawable between cells along the horizontal axis, which matches the
        // horizontal layout manager below.
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        Resources resources = getContext().getResources();
        divider.setDrawable(resources.getDrawable(R.drawable.reward_item_people_list_margin));
        recyclerView.addItemDecoration(divider);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Change animations were turned off just above, so the toggle below repaints the row
        // without a cross-fade.
        adapter.setNewData(models);
        // Preselects the first item, which also fires both listeners once. If the adapter yields
        // no item at 0, toggleSelect returns without notifying.
        adapter.toggleSelect(0);
    }

    private void onSelectionChanged(Void aVoid) {
        // The button is marked selected only when every model is selected. For example, 3 of 3
        // selected gives true and 2 of 3 gives false.
        allButton.setSelected(adapter.getSelectedModels().size() == models.size());
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        // Passes the click to the tracker before the view is handled.
        AutoDataTracker.trackViewOnClick(v);
        if (v == allButton) {
            // The button's selected state means "all selected", so this tap clears the selection.
            // Otherwise the tap selects everything.
            if (allButton.isSelected()) {
                adapter.clearSelection();
            } else {
                adapter.selectAll();
            }
        }
    }
}
