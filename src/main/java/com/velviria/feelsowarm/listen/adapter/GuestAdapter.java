/*
 * Shows guests as round avatars and treats an entry whose userId is "00000" as an add button with
 * no delete icon. Creation and binding go through public helpers, and taps report whether the row
 * is a real guest plus its current adapter position to an optional listener.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velviria.feelsowarm.base.image.GlideLoader;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.bean.GuestModel;

import java.util.List;

public class GuestAdapter extends RecyclerView.Adapter {

    private List<GuestModel> guests;
    /**
     * Optional; taps are ignored while it is null.
     */
    private IOnItemClickListener itemClickListener;

    public GuestAdapter(List<GuestModel> guests) {
        this.guests = guests;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createGuestViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds a GuestViewHolder.
        bindGuest((GuestViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return guests == null ? 0 : guests.size();
    }

    @NonNull
    public GuestViewHolder createGuestViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listen_guest_item, parent, false);
        return new GuestViewHolder(view);
    }

    public void bindGuest(@NonNull GuestViewHolder holder, int position) {
        final GuestModel g = guests.get(holder.getAdapterPosition());
        // The add entry hides the delete icon and uses the add drawable as its image placeholder;
        // real guests show the delete icon and the default user drawable.
        boolean add = g.getUserId().equals("00000");
        if (add) { // 添加按钮
            holder.deleteButton.setVisibility(View.GONE);
            GlideLoader.loadUrlImageToRound(
                    holder.itemView.getContext(),
                    holder.header,
                    g.getAvatar(),
                    R.drawable.listen_round_add);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            GlideLoader.loadUrlImageToRound(
                    holder.itemView.getContext(),
                    holder.header,
                    g.getAvatar(),
                    R.drawable.base_default_user_circle);
        }
        // The position is read at tap time, so it stays correct after items shift; isUser is false
        // only for the add entry.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, !g.getUserId().equals("00000"), holder.getAdapterPosition());
            }
        });
    }

    public void setOnItemClickListener(IOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Receives the tapped view, whether it is a real guest rather than the add entry, and its
     * adapter position.
     */
    public interface IOnItemClickListener {
        void onItemClick(View v, boolean isUser, int pos);
    }

    static class GuestViewHolder extends RecyclerView.ViewHolder {

        private ImageView header;
        private ImageView deleteButton;

        GuestViewHolder(View item) {
            super(item);
            header = item.findViewById(R.id.listen_guest_item_header);
            deleteButton = item.findViewById(R.id.listen_guest_item_delete);
        }
    }
}
