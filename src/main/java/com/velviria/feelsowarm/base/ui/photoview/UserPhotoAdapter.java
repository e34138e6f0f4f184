/*
 * Binds each photo item to one grid cell. An item whose pic_url is the "INVITE_UPLOAD_ITEM" marker
 * shows the invite-upload view instead of a photo. The cell at position 7 can also carry a "+N"
 * overlay built from moreCount. Click listeners for the three child views are attached once per
 * holder, so the host view can route taps by view id.
 */
package com.velviria.feelsowarm.base.ui.photoview;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.plat.base.R;

import java.util.List;

public class UserPhotoAdapter extends BaseQuickAdapter<DynamicPhotosModel.DynamicPhotosItem, BaseViewHolder> {

    public UserPhotoAdapter(@Nullable List<DynamicPhotosModel.DynamicPhotosItem> data) {
        super(R.layout.base_user_photo_item, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, DynamicPhotosModel.DynamicPhotosItem item) {
        int pos = helper.getLayoutPosition();

        // The marker string stands in the pic_url field to mark a placeholder cell rather than a
        // real image URL.
        boolean isImg = !TextUtils.equals("INVITE_UPLOAD_ITEM", item.getPic_url());
        // 邀请上传的VIEW
        helper.setVisible(R.id.invite_upload_photo_view, !isImg);
        helper.setVisible(R.id.photo_iv, isImg);

        // 当moreCount 为-1时,隐藏图片张数
        helper.setGone(R.id.more_num_tv,moreCount != -1);


        ImageLoadUtils.loadRounded(helper.getView(R.id.photo_iv), item.getPic_url(), 6);

        // Only the eighth cell (index 7) gets the overlay, and only when the total is above 8. For
        // example, moreCount 12 shows "+4" there, while moreCount -1 or 0 keeps the overlay hidden
        // and the text empty.
        boolean isMoreCountBtn = (pos == 7) && (moreCount > 8);
        helper.setVisible(R.id.more_photo_view, isMoreCountBtn);
        // 有更多照片
        helper.setText(R.id.more_num_tv, isMoreCountBtn ? "+"+(moreCount-8) : "");
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateDefViewHolder(parent, viewType);
        // Listeners are added when the holder is created rather than in convert, so a recycled
        // holder is not given them again on each bind.
        baseViewHolder.addOnClickListener(R.id.photo_iv);
        baseViewHolder.addOnClickListener(R.id.more_photo_view);
        baseViewHolder.addOnClickListener(R.id.invite_upload_photo_view);
        return baseViewHolder;
    }

    /**
     * Set from outside before a refresh. convert reads it for every bound cell, so a change shows
     * only after the adapter is notified.
     */
    private int moreCount; // 用户更多的图片数量

    public void setMoreCount(int moreCount) {
        this.moreCount = moreCount;
    }
}
