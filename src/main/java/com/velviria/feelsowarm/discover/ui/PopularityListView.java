/*
 * Shows a horizontal list of popularity entries with a gap drawable between items. bindData
 * records the activity, sets up the RecyclerView on its first call only, then hands the source
 * label and data to the adapter, so later calls just replace the data.
 */
package com.velviria.feelsowarm.discover.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.adapter.PopularityListAdapter;
import com.velviria.feelsowarm.discover.model.PopularityModel;

import java.util.List;

public class PopularityListView extends ConstraintLayout {

    private RecyclerView recyclerView;
    private PopularityListAdapter adapter;
    private Activity activity;
    /**
     * Guards setupRecyclerView; because setup runs once, the adapter keeps the activity from the
     * first bindData call.
     */
    private boolean initialized = false;


    public PopularityListView(Context context) {
        super(context);
        initViews();
    }

    public PopularityListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PopularityListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void bindData(Activity activity, List<PopularityModel> data, String source) {
        this.activity = activity;

        setupRecyclerView();
        adapter.setSource(source);
        adapter.setNewData(data);

    }

    private void initViews() {
        setBackgroundColor(Color.WHITE);

        // Attached directly, so the returned root is this view and the list is found through it.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.discover_leave_single_popularity_list, this, true);

        recyclerView = root.findViewById(R.id.discover_leave_single_popularity_list);

    }

    private void setupRecyclerView() {
        if (initialized) return;
        initialized = true;

        adapter = new PopularityListAdapter(activity);
        // The divider orientation matches the horizontal layout manager, and its drawable sets the
        // spacing between items.
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.discover_list_item_margin_30);

        divider.setDrawable(drawable);
        recyclerView.addItemDecoration(divider);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
