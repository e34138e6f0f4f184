/*
 * Binds a list of photo strings for a report screen, where the string "ITEM_SELECT_PHOTO" marks
 * the add-photo tile instead of an image. Clicks on the row root and the delete icon are
 * registered on each new holder, so the host receives them through the adapter's child-click
 * callback.
 */
package com.velviria.feelsowarm.user.adpter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.user.R;

import java.util.List;

public class ReportPhotoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ReportPhotoAdapter(@Nullable List<String> data) {
        super(R.layout.report_photo_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The marker row shows only the select icon. Every other row shows its photo and the
        // delete button.
        boolean isSelect = TextUtils.equals("ITEM_SELECT_PHOTO", item);
        helper.setVisible(R.id.select_pic_iv, isSelect);
        helper.setVisible(R.id.photo_iv, !isSelect);
        helper.setVisible(R.id.delete_pic_iv, !isSelect);
        ImageLoadUtils.load(helper.getView(R.id.photo_iv), (Object) item);

    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Listeners are added when the holder is created, not in convert, so each holder gets them
        // once instead of on every rebind.
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        holder.addOnClickListener(R.id.report_user_photo_root_view);
        holder.addOnClickListener(R.id.delete_pic_iv);
        return holder;
    }
}
