/*
 * Shows each SharePlatformItem in the supplied list as a label with a 48dp icon above it, and
 * reports clicks with the item's position. onCreateViewHolder and onBindViewHolder delegate to the
 * public createPlatformViewHolder and bindViewHolder, so a wrapping adapter can call them
 * directly. Binding stores the position as a view tag and attaches one shared click listener that
 * reads the tag back. That listener is attached only when setOnItemClickListener was called before
 * the row was bound.
 */
package com.velviria.core.share.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.core.share.R;
import com.velviria.core.share.model.SharePlatformItem;
import com.velviria.core.share.util.DisplayUtils;

import java.util.ArrayList;

/**
 * 分享平台选择适配器
 */
public class SharePlatformChooseAdapter extends RecyclerView.Adapter {

    //平台数据源
    private ArrayList<SharePlatformItem> platforms = new ArrayList<>();

    /**
     * Checked at bind time, not at click time, so rows bound before it is set stay unclickable
     * until they are rebound.
     */
    private OnItemClickListener itemClickListener;
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object o = view.getTag(R.id.share_item_position_tag);
            // The tag is the Integer written by bindViewHolder; any other tag is ignored.
            if (o instanceof Integer) {
                int position = (int) o;
                itemClickListener.onItemClick(view, position);
            }
        }
    };

    public SharePlatformChooseAdapter(ArrayList<SharePlatformItem> platforms) {
        // The list is kept by reference, so later changes to it show up in getItemCount and
        // binding once the adapter is notified.
        this.platforms = platforms;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlatformViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because this adapter creates only PlatformChooseViewHolder instances.
        bindViewHolder((PlatformChooseViewHolder) holder, position);
    }

    /**
     * 创建ViewHolder
     * @param parent ViewGroup
     * @param viewType 视图类型
     * @return PlatformChooseViewHolder
     */
    public PlatformChooseViewHolder createPlatformViewHolder(ViewGroup parent, int viewType) {
        //通过布局填充器，映射创建View
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item_bottom_sheet_share_dialog, parent, false);
        //创建ViewHolder
        return new PlatformChooseViewHolder(v);
    }

    public void bindViewHolder(PlatformChooseViewHolder holder, int position) {
        // Position indexes the list directly; it is in range because getItemCount reports the
        // list's size.
        SharePlatformItem item = platforms.get(position);
        holder.nameText.setText(item.getName());
        Drawable drawable = holder.itemView.getContext().getResources().getDrawable(item.getIconRes());
        // setCompoundDrawables uses the bounds already on the drawable, so 48dp is converted to
        // pixels for the current screen and set first.
        drawable.setBounds(0, 0, DisplayUtils.dpToPx(holder.itemView.getContext(), 48.0F), DisplayUtils.dpToPx(holder.itemView.getContext(), 48.0F));

        holder.nameText.setCompoundDrawables(null, drawable, null, null);

        // Rebinding overwrites the tag, so a recycled view reports the position it was last bound
        // to.
        holder.itemView.setTag(R.id.share_item_position_tag, position);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(clickListener);
        }
    }


    @Override
    public int getItemCount() {
        return platforms.size();
    }

    /**
     * 绑定点击事件
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 分享平台选择ViewHolder对象
     */
    protected static class PlatformChooseViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;

        //构造器，实例化组件
        public PlatformChooseViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.platform_name_tv);
        }
    }

    /**
     * 分享平台选择点击事件
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
