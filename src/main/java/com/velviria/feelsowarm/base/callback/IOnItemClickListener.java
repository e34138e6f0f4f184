package com.velviria.feelsowarm.base.callback;

import android.view.View;

/**
 * Item click of a list or panel: the clicked view, its position, the item and an extra value.
 */
public interface IOnItemClickListener {
    void onItemClick(View view, int position, Object data, Object extra);
}
