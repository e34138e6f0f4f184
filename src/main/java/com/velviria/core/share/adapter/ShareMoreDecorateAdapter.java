/*
 * Extends another RecyclerView adapter with trailing entries built from a list of extra platforms.
 * Positions below the wrapped adapter's count are passed to it unchanged for view type, creation
 * and binding. Positions from that count onward get view type 1, a MorePlatformViewHolder and one
 * shared click listener. That listener reads the position stored as a view tag during binding and
 * forwards it to the listener from setOnClickMorePlatformItemListener. Because the listener is
 * looked up at click time, it can be registered before or after binding.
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

public class ShareMoreDecorateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter wrappedAdapter;
    private ArrayList<SharePlatformItem> morePlatforms;
    private OnClickMorePlatformItemListener morePlatformListener;
    /**
     * Shared by every extra entry. The tag holds the adapter-wide position, not the index into
     * morePlatforms, so a receiver must subtract the wrapped count itself. Clicks are dropped
     * while no listener is set.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (morePlatformListener != null) {
                morePlatformListener.onClickMorePlatformClick(v, (Integer) v.getTag(R.id.share_item_position_tag));
            }
        }
    };

    public ShareMoreDecorateAdapter(RecyclerView.Adapter wrappedAdapter, ArrayList<SharePlatformItem> morePlatforms) {
        this.wrappedAdapter = wrappedAdapter;
        this.morePlatforms = morePlatforms;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // View type 1 marks the extra entries (see getItemViewType); every other type is created
        // by the wrapped adapter.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item_more_bottom_sheet_share_dialog, parent, false);
            vh = new MorePlatformViewHolder(v);
        } else {
            vh = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 超出被包装适配器数量的位置显示“更多”条目
        if (position >= wrappedAdapter.getItemCount()) {
            // Stored so moreClickListener can report which entry was tapped; rebinding a recycled
            // view overwrites it.
            holder.itemView.setTag(R.id.share_item_position_tag, position);
            // The index into morePlatforms is position minus the wrapped count. For example, with
            // 6 wrapped items, position 6 maps to 0 and position 7 to 1.
            int itemPos = position + 1 - wrappedAdapter.getItemCount() - 1;
            Drawable drawable = holder.itemView.getContext().getResources().getDrawable(morePlatforms.get(itemPos).getIconRes());
            // setCompoundDrawables draws a drawable at the bounds it already has, so the icon is
            // given a 48dp square converted to pixels before being placed above the label.
            drawable.setBounds(0, 0, DisplayUtils.dpToPx(holder.itemView.getContext(), 48.0F), DisplayUtils.dpToPx(holder.itemView.getContext(), 48.0F));
            ((MorePlatformViewHolder) holder).nameText.setCompoundDrawables(null, drawable, null, null);
            holder.itemView.setOnClickListener(moreClickListener);
            // Every extra entry gets the same label; only the icon comes from its
            // SharePlatformItem.
            String text = holder.itemView.getResources().getString(R.string.share_platform_more);
            ((MorePlatformViewHolder) holder).nameText.setText(text);
        } else {
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty morePlatforms adds no rows, so the adapter then mirrors the wrapped one
        // exactly.
        if (morePlatforms != null && morePlatforms.size() > 0) {
            return wrappedAdapter.getItemCount() + morePlatforms.size();
        } else {
            return wrappedAdapter.getItemCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= wrappedAdapter.getItemCount()) {
            return 1;
        }
        return wrappedAdapter.getItemViewType(position);
    }

    public void setOnClickMorePlatformItemListener(OnClickMorePlatformItemListener listener) {
        morePlatformListener = listener;
    }

    /**
     * Holds only the label view; the icon is drawn as that label's top compound drawable.
     */
    protected static class MorePlatformViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;

        public MorePlatformViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.platform_name_tv);
        }
    }
    public interface OnClickMorePlatformItemListener{
        void onClickMorePlatformClick(View view, int position);
    }
}
