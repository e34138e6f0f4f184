/*
 * Keeps collected entries for a vlayout delegate adapter and stores a click listener for
 * subclasses. Pages are appended with a full redraw, and single entries are removed by equality.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.mine.model.CollectListModel;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public abstract class BaseFavAdapter<VH extends RecyclerView.ViewHolder> extends DelegateAdapter.Adapter<VH> {

    private List<CollectListModel.ListBean> items = new ArrayList<>();

    public CollectListModel.ListBean getItem(int position) {
        return items.get(position);
    }

    public void addItems(List<CollectListModel.ListBean> list) {
        items.addAll(list);
        // The whole list is redrawn after each page instead of only the new range.
        notifyDataSetChanged();
    }

    public void removeItem(PublicItemBaseModel item) {
        // The match depends on equals between the given model and the stored ListBean entries.
        // When nothing matches, the list is left unchanged.
        int position = items.indexOf(item);
        if (position < 0) {
            return;
        }

        items.remove(position);
        notifyItemRemoved(position);
    }

    @Getter
    @Setter
    private PublicItemClickListener listener;

    public List<CollectListModel.ListBean> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }
}
