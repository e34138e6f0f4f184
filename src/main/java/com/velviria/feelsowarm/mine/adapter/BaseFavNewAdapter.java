/*
 * Base for favourite lists built on BaseQuickAdapter. It adds a stored click listener and the
 * removal of one item, found by equals in the adapter's data.
 */
package com.velviria.feelsowarm.mine.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;

import lombok.Getter;
import lombok.Setter;

public abstract class BaseFavNewAdapter<T extends PublicItemBaseModel>
        extends BaseQuickAdapter<T, BaseViewHolder> {

    @Getter
    @Setter
    private PublicItemClickListener listener;

    public BaseFavNewAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void removeItem(T item) {
        int position = getData().indexOf(item);

        // An item that is not present gives -1, and the data stays as it was.
        if (position != -1) {
            remove(position);
        }
    }
}
