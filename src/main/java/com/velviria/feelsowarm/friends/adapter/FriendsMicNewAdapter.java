/*
 * Binds the users on the mic seats of a multi-person room. Each row shows an avatar with crown and
 * headwear, a name, a gender icon, the mic state, a decoration prop, and a popularity score that
 * counts up from the last value seen at that position. Holders are kept in creation order in
 * holderMap, so callers can reach a seat's avatar, prop, speaker animation or SVGA view by index
 * without a rebind. updateItems replaces the list, and avatar clicks go to the registered
 * OnItemClickListener.
 */
package com.velviria.feelsowarm.friends.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.bean.MicItemModel;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.view.SoundEffectView;
import com.velviria.feelsowarm.base.view.UserAvatarView;
import com.velviria.feelsowarm.friends.R;
import com.velviria.feelsowarm.listen_component.util.GameAnimHelper;
import com.velviria.feelsowarm.listen_component.util.PropTimerHelperV2;
import com.velviria.feelsowarm.listen_component.view.CustomSvgaImageView;
import com.velviria.feelsowarm.listen_component.view.RiseNumberTextView;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.HashMap;
import java.util.List;

/**
 * 交友新直播间麦上面用户适配器
 */
public class FriendsMicNewAdapter extends BaseQuickAdapter<MicItemModel, BaseViewHolder> {

    /**
     * Optional; avatar clicks are ignored while it is null.
     */
    private OnItemClickListener<MicItemModel> clickListener;
    /**
     * Last popularity score bound at each layout position, used as the start value of the next
     * count-up animation there.
     */
    private HashMap<Integer, Integer> lastScores = new HashMap<>();
    /**
     * Counts created holders; each new holder is stored under the current value, so keys run 0, 1,
     * 2 in creation order.
     */
    private int viewIndex = 0;
    /**
     * True until the first updateItems call, which takes the full-refresh branch.
     */
    private boolean firstLoad = true;
    /**
     * Holder lookup for the get...At methods and playSvgaAt, with an initial capacity of 8.
     */
    private SparseArray<BaseViewHolder> holderMap = new SparseArray<>(8);
    /**
     * Read only when holders are created, to pick the avatar tracking name, so it must be set
     * before a holder exists to affect it.
     */
    private boolean dispatchRoom;

    public FriendsMicNewAdapter() {
        super(R.layout.friends_main_mic_item_v2);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        View viewAvatar = holder.getView(R.id.friends_main_mic_item_avatar);
        LogPickHelper.setViewName(viewAvatar, dispatchRoom ? "倾听-派单厅-上麦头像" : "倾听-多人厅-上麦头像");
        viewAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewOnClick(v);

                if (clickListener != null) {
                    // The item is fetched at click time by the holder's current position, so a
                    // holder reused for another seat reports that seat's user.
                    MicItemModel item = getItem(holder.getLayoutPosition());
                    clickListener.clickItem(v,item);
                }
            }
        });


        holderMap.put(viewIndex, holder);
        viewIndex++;
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder helper, MicItemModel item) {
        int position = helper.getLayoutPosition();

        // A seat counts as empty only when the model says so and it also has no avatar URL; an
        // empty-flagged model with an avatar still renders as a user.
        boolean isEmpty = item.isEmpty() && TextUtils.isEmpty(item.getAvatar());

        UserAvatarView ivAvatar = helper.getView(R.id.friends_main_mic_item_avatar);
        RiseNumberTextView tvGoldNum = helper.getView(R.id.friends_main_mic_item_popularity);
        helper.setText(R.id.friends_main_mic_item_username, item.getUser_name());

        if (isEmpty) {
            // setGone(id, false) sets the view to GONE, and true makes it visible.
            helper.setGone(R.id.friends_main_mic_item_popularity, false);
            helper.setGone(R.id.friends_main_mic_item_mic_status, false);
            helper.setGone(R.id.friends_main_mic_item_gender,false);

            ivAvatar.setUserIconNull(R.drawable.ic_site_empty);

            // 停止显示麦位上的装饰品
            ImageView propView = helper.getView(R.id.friends_main_mic_item_prop);
            // Hides any prop left on this holder by a user bound to it earlier.
            PropTimerHelperV2.Companion.getInstance().hide(propView);
        } else {
            // 显示麦位上的装饰品
            ImageView propView = helper.getView(R.id.friends_main_mic_item_prop);
            PropTimerHelperV2.Companion.getInstance().showProp(propView, item.getProp());
            // 我们加锁不显示人气进度
            helper.setGone(R.id.friends_main_mic_item_popularity, !TextUtils.equals(item.getStatus(), "locked"));

            // True means the mic is closed: the mic status icon is shown, and the speaker
            // animation is hidden below.
            boolean isShowMicStatus = !item.isMicStatusOpen();
            helper.setGone(R.id.friends_main_mic_item_mic_status, isShowMicStatus);

            // Gender 1 shows the male icon and 0 the female icon; any other value hides the icon.
            boolean isShowGender = item.getGender() == 0 || item.getGender() == 1;
            if (isShowGender) {
                helper.setGone(R.id.friends_main_mic_item_gender,true);
                if (item.getGender() == 1) {
                    helper.setImageResource(R.id.friends_main_mic_item_gender, R.drawable.base_user_male);
                } else {
                    helper.setImageResource(R.id.friends_main_mic_item_gender, R.drawable.base_user_female);
                }
            } else {
                helper.setGone(R.id.friends_main_mic_item_gender,false);
            }

            // 设置头像，皇冠
            ivAvatar.setAvatarCrownUrl(item.getAvatar(), item.getCrown_day(), item.getHeadWearUrl());

            // 设置人气
            Integer lastScore = lastScores.get(position);
            // The first bind at a position counts up from 0; later binds start from the previous
            // score there, so 120 then 150 animates from 120 to 150. The new score is saved
            // afterwards for the next bind.
            if (lastScore == null) {
                tvGoldNum.setInteger(0, item.getScore());
            } else {
                tvGoldNum.setInteger(lastScores.get(position), item.getScore());
            }
            lastScores.put(position, item.getScore());

            // A running animation is stopped and restarted so it begins again with the new start
            // and end values.
            if (!tvGoldNum.isRunning()) {
                tvGoldNum.start();
            } else {
                tvGoldNum.stop();
                tvGoldNum.start();
            }

            // 说话动画
            if (isShowMicStatus) {
                // A closed mic resets the speaker animation to progress 0; an open mic shows it at
                // a small nonzero progress.
                ivAvatar.getSpeakerAnimation().setVisibility(View.GONE);
                ivAvatar.getSpeakerAnimation().setProgress(0);
            } else {
                ivAvatar.getSpeakerAnimation().setVisibility(View.VISIBLE);
                ivAvatar.getSpeakerAnimation().setProgress(0.01f);
            }
        }
    }

    public void setClickListener(FriendsMicNewAdapter.OnItemClickListener<MicItemModel> clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClickListener<T> {
        /**
         * 点击item
         */
        void clickItem(View view,T item);
    }

    public SoundEffectView getSpeakerAnimationAt(int position) {
        // -1 means no seat and returns null.
        if (position == -1) {
            return null;
        }
        BaseViewHolder holder = holderMap.get(position);
        return ((UserAvatarView) holder.getView(R.id.friends_main_mic_item_avatar)).getSpeakerAnimation();
    }

    public View getAvatarAt(int position) {
        if (position == -1) {
            return null;
        }
        // Null when no holder has been created under that key yet, for example key 5 when only 4
        // holders exist.
        if (holderMap.get(position) == null) {
            return null;
        }
        return holderMap.get(position).getView(R.id.friends_main_mic_item_avatar);
    }

    /**
     * Returns the inner avatar of a UserAvatarView, or null when getAvatarAt returns null or
     * another view type.
     */
    public View getAvatarViewAt(int position) {
        View avatarView = getAvatarAt(position);
        if (avatarView instanceof UserAvatarView) {
            return ((UserAvatarView) avatarView).getAvatarView();
        } else {
            return null;
        }
    }

    /**
     * Same -1 and missing-holder rules as getAvatarAt, but returns the prop image view.
     */
    public View getPropViewAt(int position) {
        if (position == -1) {
            return null;
        }

        if (holderMap.get(position) == null) {
            return null;
        }

        return holderMap.get(position).getView(R.id.friends_main_mic_item_prop);
    }

    public void setDispatchRoom(boolean dispatchRoom) {
        this.dispatchRoom = dispatchRoom;
    }

    public void playSvgaAt(int position, String resName, int callbackTime, int loop) {
        // 只播放范围内的svga
        if (position >= 0 && position <= getItemCount()) {
            CustomSvgaImageView view = holderMap.get(position).getView(R.id.friends_main_mic_item_svga);
            GameAnimHelper.getInstance().playSvgaWithRes(resName, callbackTime, loop, view);
        }
    }

    /**
     * 更新麦上面用户数据
     */
    public void updateItems(List<MicItemModel> list) {
        // The first call sets the data through setNewData and redraws everything. Later calls keep
        // the same backing list, replace its contents in place and signal a change over 0 to
        // getItemCount(), so existing holders are rebound and score animations continue from
        // lastScores.
        if (firstLoad) {
            // 第一次刷新
            setNewData(list);
            notifyDataSetChanged();
            firstLoad = false;
        } else {
            mData.clear();
            mData.addAll(list);
            notifyItemRangeChanged(0, getItemCount());
        }
    }
}
