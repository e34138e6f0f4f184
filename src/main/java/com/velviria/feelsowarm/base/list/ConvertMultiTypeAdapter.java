/*
 * Wraps a MultiTypeAdapter so it can serve as one section of a vlayout DelegateAdapter. The
 * section's layout comes from the LayoutHelper passed in. View types, holder creation, binding,
 * item count, ids and the recycle and attach callbacks are all passed on to the wrapped adapter.
 * Both objects are stored as given and never replaced, so changes to the wrapped adapter's items
 * show up on the next count or bind.
 */
package com.velviria.feelsowarm.base.list;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.Collections;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 禁止使用, 后续需要从公共组件中去除
 */

@Deprecated
public class ConvertMultiTypeAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private LayoutHelper layoutHelper;
    private MultiTypeAdapter multiTypeAdapter;

    public ConvertMultiTypeAdapter(LayoutHelper layoutHelper, MultiTypeAdapter multiTypeAdapter) {
        this.layoutHelper = layoutHelper;
        this.multiTypeAdapter = multiTypeAdapter;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The same helper instance is returned on every call, so this section keeps one layout for
        // its whole life.
        return layoutHelper;
    }

    @Override
    public final int getItemViewType(int adapterPosition) {
        return multiTypeAdapter.getItemViewType(adapterPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return multiTypeAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds with an empty payload list, so the wrapped adapter always does a full bind of the
        // item.
        multiTypeAdapter.onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public int getItemCount() {
        return multiTypeAdapter.getItemCount();
    }

    @Override
    public final long getItemId(int adapterPosition) {
        return multiTypeAdapter.getItemId(adapterPosition);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        multiTypeAdapter.onViewRecycled(holder);
    }

    @Override
    public final boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return multiTypeAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        multiTypeAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        multiTypeAdapter.onViewDetachedFromWindow(holder);
    }

}
