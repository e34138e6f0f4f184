package com.velviria.feelsowarm.listen.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.listen.adapter.ListenAccompanyListAdapter;
import com.velviria.feelsowarm.listen.bean.CompanyRecommendModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal strip of recommended companions on the rooms page; hidden while it has none.
 */
public class ListenAccompanyListView extends RecyclerView {

    private final ListenAccompanyListAdapter adapter;

    public ListenAccompanyListView(Context context) {
        this(context, null);
    }

    public ListenAccompanyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ListenAccompanyListAdapter(AppUtils.findActivity(context));
        setAdapter(adapter);
    }

    /**
     * Shows a copy of the list; an empty list hides the strip.
     */
    public void setList(List<CompanyRecommendModel> list) {
        adapter.setNewData(new ArrayList<>(list));
        setVisibility(list.isEmpty() ? GONE : VISIBLE);
    }
}
