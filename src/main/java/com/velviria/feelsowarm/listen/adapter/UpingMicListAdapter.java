/*
 * Draws a fixed set of eight microphone seats, and seats beyond the end of micList are shown
 * empty. An occupied seat loads its user's round avatar and shows the mute mark when the user's
 * queue id is in mutedIds. Clicks on any seat go to the optional listener: type 0 with the seat's
 * model, or type 1 with null for an empty seat.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.image.GlideLoader;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen_component.bean.RowWheatModel;

import java.util.List;

/**
 * @Description <p>直播间的连麦人员列表<p/>
 */
public class UpingMicListAdapter extends RecyclerView.Adapter<UpingMicListAdapter.LiveGuestHolder> {

    // 麦位人员列表、静音的id列表
    private List<RowWheatModel.ListModel> micList;
    /**
     * Kept by reference, so the caller's updates apply on the next bind; it is read whenever an
     * occupied seat is bound, so it must be non-null then.
     */
    private List<String> mutedIds;
    // 回调
    private IOnItemClickListener listener;

    public UpingMicListAdapter(List<RowWheatModel.ListModel> list, List<String> mutedIds) {
        this.micList = list;
        this.mutedIds = mutedIds;
    }

    @NonNull
    @Override
    public LiveGuestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listen_live_guest_item, parent, false);
        return new LiveGuestHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LiveGuestHolder holder, int position) {
        // 空麦位，清除之前的内容
        if (holder.getAdapterPosition() < 0 || holder.getAdapterPosition() >= micList.size()) {
            // 隐藏静音标识并清空头像
            holder.muteView.setVisibility(View.GONE);
            // Holders are recycled, so the image is cleared to stop an empty seat from showing a
            // previous user's avatar. For example, with three users, positions 3 to 7 take this
            // branch.
            holder.headView.setImageDrawable(null);

            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(holder.headView, 1, this, null);
                }
            });
        } else {
            // 绑定数据
            RowWheatModel.ListModel ListBean = micList.get(holder.getAdapterPosition());
            if (ListBean != null) {
                // 麦克头像显示
                GlideLoader.loadUrlImageToRound(holder.itemView.getContext(), holder.headView, ListBean.getAvatar(),
                        R.drawable.base_default_user_circle);

                // The listener is replaced on each bind so that it captures this seat's model
                // rather than one from an earlier bind.
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(holder.headView, 0, this, ListBean);
                    }
                });

                // 是否静麦
                if (mutedIds.contains(ListBean.getWf_id())) {
                    holder.muteView.setVisibility(View.VISIBLE);
                } else {
                    holder.muteView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Always eight, whatever the list size, so with more than eight users only the first eight are
     * shown.
     */
    @Override
    public int getItemCount() {
        // 固定8个麦位
        return 8;
    }

    public void setOnItemClickListener(IOnItemClickListener listener) {
        this.listener = listener;
    }

    public static class LiveGuestHolder extends RecyclerView.ViewHolder {

        private LottieAnimationView speakEffectView;
        private ImageView headView, muteView;

        public LiveGuestHolder(View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.listen_live_guest_item_head);
            speakEffectView = itemView.findViewById(R.id.listen_live_guest_item_speak_effect);
            muteView = itemView.findViewById(R.id.listen_live_guest_item_mute);
        }
    }
}
