/*
 * List adapter for LeaveSingleModel rows that hands layout resource 0 to its base class and binds
 * nothing, since convert is empty.
 */
package com.velviria.feelsowarm.discover.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.bean.LeaveSingleModel;

public class LeaveSingleZoneAdapter extends BaseQuickAdapter<LeaveSingleModel, BaseViewHolder> {

    protected LeaveSingleZoneAdapter() {
        super(0);
    }



    @Override
    protected void convert(BaseViewHolder helper, LeaveSingleModel item) {
    }
}
