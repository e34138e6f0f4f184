/*
 * Shows a list of keyword entries as one vertical column of text rows inside a vlayout
 * DelegateAdapter. The list is held by reference, so changes the owner makes to it appear after a
 * notify call, and a null list counts as empty. Each bound row takes its text from the keyword at
 * the holder's adapter position. A tap hands the row's TextView to the registered listener with
 * position 0 and this adapter as data, whichever row was tapped.
 */
package com.velviria.feelsowarm.tag.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.database.entity.search.KeyWord;
import com.velviria.feelsowarm.tag.R;

import java.util.List;

public class TagAdapter extends DelegateAdapter.Adapter {

    private IOnItemClickListener listener;
    /**
     * Shared with the owner, which refills this same instance instead of passing a new list.
     */
    private List<KeyWord> keyWords;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public TagAdapter(List<KeyWord> keyWords) {
        this.keyWords = keyWords;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @NonNull
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_adapter_item, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItemViewHolder(@NonNull ItemViewHolder item, int position) {
        // Row text comes from the holder's current adapter position rather than the position
        // argument.
        item.titleView.setText(keyWords.get(item.getAdapterPosition()).getKeyWord());

        item.itemView.setOnClickListener(v -> {
            onItemClicked(item, v);
        });
    }

    private void onItemClicked(ItemViewHolder item, View v) {
        if (listener != null) {
            // The fixed position 0 and this adapter as data are the values the search fragment's
            // listener checks before it saves the row's text; nothing happens when no listener is
            // set.
            listener.onItemClick(item.titleView, 0, this, null);
        }
    }

    @Override
    public int getItemCount() {
        return keyWords == null ? 0 : keyWords.size();
    }

    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's TextView once when the holder is built, so binding only sets text.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        ItemViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tag_adapter_text);
        }

    }
}
