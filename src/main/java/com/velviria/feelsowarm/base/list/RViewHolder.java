/*
 * Minimal holder base that only stores the item view for subclasses.
 */
package com.velviria.feelsowarm.base.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RViewHolder extends RecyclerView.ViewHolder {

    protected RViewHolder(View itemView) {
        super(itemView);
    }
}
