/*
 * Backs a fixed grid of six mic seats in a live room. micList holds the occupants in seat order
 * and may hold fewer than six. Positions past its end render as empty seats labelled by number.
 * Each bind stores its holder in holdersByPosition by position. The wfId lookups (svga animation,
 * volume level, prop and avatar views) use it to reach a seated user's live views without a
 * rebind. setMicList replaces the data and redraws all six seats. Clicks go out through one
 * IOnItemClickListener.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.UpingMicModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.view.SoundEffectView;
import com.velviria.feelsowarm.base.view.UserAvatarView;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen_component.util.GameAnimHelper;
import com.velviria.feelsowarm.listen_component.util.PropTimerHelperV2;
import com.velviria.feelsowarm.listen_component.view.CustomSvgaImageView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Desc 6麦，处理礼物动画 使用callback外露出去
 */
public class UpingMicListNewAdapter extends RecyclerView.Adapter {

    /**
     * Gender codes: 2 shows no icon, 1 shows the male icon, any other value shows the female icon.
     */
    private final int unknownGender = 2;
    private final int maleGender = 1;

    static class GuestViewHolder extends RecyclerView.ViewHolder {
        private UserAvatarView avatarView;
        private ImageView muteView;
        private SoundEffectView speakerView;
        private TextView nameView;
        private CustomSvgaImageView svgaView;
        private ImageView propView;

        GuestViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.listen_live_guest_item_head);
            speakerView = avatarView.getSpeakerAnimation();
            muteView = itemView.findViewById(R.id.listen_live_guest_item_mute);
            nameView = itemView.findViewById(R.id.listen_live_guest_item_name);
            svgaView = itemView.findViewById(R.id.listen_live_guest_item_svga);
            propView = itemView.findViewById(R.id.listen_live_guest_item_prop);
        }
    }

    /**
     * Maps a seat position to the holder last bound there. Every bind overwrites the entry, so
     * lookups reach whichever holder currently shows that seat.
     */
    private SparseArray<GuestViewHolder> holdersByPosition = new SparseArray<>(6);
    private IOnItemClickListener itemClickListener;

    private List<UpingMicModel.UpingMicListBean> micList;

    private PropTimerHelperV2 propRenderer;

    public UpingMicListNewAdapter() {
        micList = new ArrayList<>();
        propRenderer = PropTimerHelperV2.Companion.getInstance();
    }

    /**
     * Returns null for an unknown gender, so the name loses its left drawable. Otherwise the icon
     * gets explicit 10dp bounds, because setCompoundDrawables draws nothing without bounds.
     */
    private Drawable getGenderDrawable(Context mContext, int gender) {
        Drawable drawable;
        if (gender == unknownGender) {
            return null;
        } else if (gender == maleGender) {//男
            drawable = mContext.getResources().getDrawable(R.drawable.base_user_male);

        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.base_user_female);
        }

        drawable.setBounds(0, 0, DensityUtil.dp2px(10), DensityUtil.dp2px(10));

        return drawable;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createGuestViewHolder(parent, viewType);
    }

    @NonNull
    public GuestViewHolder createGuestViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listen_live_guest_new_item, parent, false);
        GuestViewHolder holder = new GuestViewHolder(view);
        view.setOnClickListener(view1 -> onGuestClick(holder, view1));
        LogPickHelper.setViewName(holder.itemView, "倾听-直播间-上麦头像");
        return holder;
    }

    /**
     * The position is read at click time, so it follows the holder after rebinding. getBeanAt
     * returns null for an empty seat or an invalid position. The listener then receives 1 for an
     * empty seat and 0 for an occupied one, together with the avatar view and the bean.
     */
    private void onGuestClick(GuestViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        UpingMicModel.UpingMicListBean mic = getBeanAt(position);

        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(holder.avatarView, mic == null ? 1 : 0, this, mic);
        }
    }

    /**
     * Bounds check so the seats past the list, and a position of -1, yield null instead of
     * throwing.
     */
    private UpingMicModel.UpingMicListBean getBeanAt(int position) {
        if (position < 0 || position >= micList.size()) {
            return null;
        }
        return micList.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindGuest((GuestViewHolder) holder, position);
    }

    public void bindGuest(@NonNull GuestViewHolder holder, int position) {
        UpingMicModel.UpingMicListBean bean = getBeanAt(position);
        // Recorded before the null check, so empty seats are also reachable by position.
        holdersByPosition.put(position, holder);
        if (bean != null) {
            holder.avatarView.setAvatarCrownUrl(bean.getAvatar(), bean.getCrown_day(), bean.getHeadWearUrl());
            // Prop display is delegated to the shared PropTimerHelperV2 instance, which also hides
            // it again for empty seats.
            propRenderer.showProp(holder.propView, bean.getProp());

            boolean isMicClose = "close".equals(bean.getMic_status());
            holder.muteView.setVisibility(isMicClose ? View.VISIBLE : View.GONE);
            if (isMicClose) {
                holder.speakerView.setVisibility(View.GONE);
                // Progress is reset so that a closed mic does not keep showing the last volume
                // level.
                holder.speakerView.setProgress(0.0f);
            } else {
                holder.speakerView.setVisibility(View.VISIBLE);
            }
            holder.nameView.setText(bean.getUser_name());
            holder.nameView.setCompoundDrawables(getGenderDrawable(holder.itemView.getContext(), bean.getGender()), null, null, null);
        } else {
            holder.muteView.setVisibility(View.GONE);
            holder.avatarView.setUserIconNull(R.drawable.ic_site_empty);
            propRenderer.hide(holder.propView);
            holder.speakerView.setVisibility(View.GONE);
            // The label is the one-based seat number; for example, seat index 3 shows "4麦".
            holder.nameView.setText(String.format("%s麦", holder.getAdapterPosition() + 1));
            holder.nameView.setCompoundDrawables(null, null, null, null);

        }

    }


    /**
     * 如果麦上有这个人，那么就播放这人的动画
     */
    public void playSvga(String wfId, String url, int loopCount, int count) {
        // The animation plays only if the user is seated and that seat has a bound holder;
        // otherwise the call does nothing.
        int position = findPositionByWfId(wfId);

        if (position != -1) {
            GuestViewHolder holder = holdersByPosition.get(position);
            if (holder != null) {
                GameAnimHelper.getInstance().playSvgaWithRes(url, loopCount, count, holder.svgaView);
            }

        }
    }


    @Override
    public int getItemCount() {
        // Always six seats, whatever the size of micList.
        return 6;
    }

    public void setOnItemClickListener(IOnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Copies the data into the adapter's own list, so later changes to the caller's list do not
     * affect it; null or empty input leaves all seats empty. Every seated user's prop has its end
     * time reset. All six positions are then refreshed, including seats that became empty.
     */
    public void setMicList(List<UpingMicModel.UpingMicListBean> data) {
        micList.clear();
        if (data != null && data.size() > 0) {
            micList.addAll(data);
        }
        for (UpingMicModel.UpingMicListBean bean : micList) {
            if (bean.getProp() != null) {
                bean.getProp().resetEndTime();
            }
        }

        notifyItemRangeChanged(0, 6);

    }

    /**
     * 根据wfId找到列表中的位置
     */
    public int findPositionByWfId(String wfId) {
        // Linear search by wf_id returning the first match, or -1 when nobody matches. wfId must
        // be non-null because equals is called on it.
        List<UpingMicModel.UpingMicListBean> data = micList;
        for (int i = 0; i < data.size(); i++) {
            if (wfId.equals(data.get(i).getWf_id())) {
                return i;
            }
        }
        return -1;
    }

    public boolean isFull() {
        // Full once six or more users are in the list.
        return micList.size() >= 6;
    }

    public void setVolumeLevel(String wfId, int volume) {
        int index = findPositionByWfId(wfId);

        if (index == -1) {
            return;
        }
        GuestViewHolder holder = holdersByPosition.get(index);

        if (holder != null) {
            // Maps a volume of 0–255 onto the 0–1 progress range; for example, 128 gives about
            // 0.50.
            holder.speakerView.setProgress(volume / 255f);
        }
    }

    public ImageView getPropView(String wfId) {
        int index = findPositionByWfId(wfId);
        if (index == -1) {
            return null;
        }
        GuestViewHolder holder = holdersByPosition.get(index);

        return holder == null ? null : holder.propView;
    }

    public ImageView getAvatarView(String wfId) {
        int index = findPositionByWfId(wfId);
        if (index == -1) {
            return null;
        }
        GuestViewHolder holder = holdersByPosition.get(index);
        return holder == null ? null : holder.avatarView.getAvatarView();
    }

    /**
     * Returns the same prop image view as getPropView, typed as a plain View.
     */
    public View getPropItemView(String wfId) {
        int index = findPositionByWfId(wfId);
        if (index == -1) {
            return null;
        }
        GuestViewHolder holder = holdersByPosition.get(index);
        return holder == null ? null : holder.propView;
    }

    /**
     * 是否持有wfId
     */
    public boolean hasWfId(String wfId) {
        return findPositionByWfId(wfId) != -1;
    }

    /**
     * @param wfId 是否可以操作
     */
    public boolean canOperate(@NotNull String wfId) {
        // Returns the negation of do_by_user == 1 for the first matching user, and false when the
        // wfId is not seated.
        List<UpingMicModel.UpingMicListBean> data = micList;
        for (int i = 0; i < data.size(); i++) {
            if (wfId.equals(data.get(i).getWf_id())) {
                return data.get(i).getDo_by_user() != 1;
            }
        }

        return false;
    }

    /**
     * Returns the adapter's live list rather than a copy; changes made through it bypass
     * notifyItemRangeChanged.
     */
    public List<UpingMicModel.UpingMicListBean> getMicList() {
        return micList;
    }
}
