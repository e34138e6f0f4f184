/*
 * Feeds a two-column staggered grid of room cards to a vlayout DelegateAdapter from a
 * caller-supplied list of LiveModel entries. Each card marks the room as live or replay, fills in
 * its title, host name, signature and listen counts, and loads the cover and a round avatar
 * through GlideLoader. The Activity is held weakly, and taps go to an optional
 * IOnItemClickListener set after construction. The list is kept by reference, so changes the
 * caller makes show up on the next bind.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.image.GlideLoader;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.listen.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <p>列表适配器<p/>
 *
 * @Description <p>听页面的列表适配器<p/>
 */
public class ListenAdapter extends DelegateAdapter.Adapter<ListenAdapter.ListenHolder> {

    /**
     * Held weakly so the adapter does not keep the Activity alive; both image loads in
     * onBindViewHolder dereference it.
     */
    private WeakReference<Activity> activityRef;
    private IOnItemClickListener itemClickListener;
    // 房间数据
    private List<LiveModel> liveModels;

    /**
     * The list is stored as passed, not copied; a null list gives zero items.
     */
    public ListenAdapter(Activity activity, List<LiveModel> liveModels) {
        activityRef = new WeakReference<>(activity);
        this.liveModels = liveModels;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The same 12dp value serves both as the gap between the two lanes and as the left margin.
        int marginTop = DensityUtil.dp2px(12.0F);
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2, marginTop);
        // The margins are given in left, top, right, bottom order (12dp, 0, 10dp, 15dp), each
        // converted to pixels for the screen density.
        staggeredGridLayoutHelper.setMargin(marginTop, 0, DensityUtil.dp2px(10.0F), DensityUtil.dp2px(15.0F));
        return staggeredGridLayoutHelper;
    }

    @NonNull
    @Override
    public ListenHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_item_live, parent, false);
        return new ListenHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ListenHolder holder, int position) {
        // Indexes by layout position rather than the position argument, and binds nothing when
        // that index is past the end of the list.
        if (holder.getLayoutPosition() < liveModels.size()) {
            final LiveModel liveModel = liveModels.get(holder.getLayoutPosition());
            // 标记类型
            if (liveModel.isTypeLive()) {
                holder.playingView.setVisibility(View.VISIBLE);
                holder.replayView.setVisibility(View.GONE);
            } else {
                holder.playingView.setVisibility(View.GONE);
                holder.replayView.setVisibility(View.VISIBLE);
            }
            // 标题
            holder.titleView.setText(liveModel.getTheme());
            holder.userNameView.setText(liveModel.getUserName());
            holder.signatureView.setText(liveModel.getSignature());
            // Both count views are filled from getListenedNum, one with the suffix "听过" and one
            // with "人"; for example, 36 gives "36听过" and "36人". With no extend object, neither
            // view is touched.
            if (liveModel.getExtend() != null) {
                holder.listenCountView.setText(liveModel.getExtend().getListenedNum() + "听过");
                holder.listenerCountView.setText(liveModel.getExtend().getListenedNum() + "人");
            }
            // The placeholder is handed to the cover view before Glide starts, and the loader
            // below gets the same drawable.
            holder.coverView.setBlendDrawable(R.drawable.base_image_placeholder);
            // 封面
            GlideLoader.loadImageWithCenterCrop(activityRef.get(), liveModel.getImageUrl(), holder.coverView, R.drawable.base_image_placeholder);

            // A new listener is set on every bind so that it captures this row's model. The
            // position it reports is read at click time with getAdapterPosition, and its last
            // argument is always null.
            holder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition(), liveModel, null);
                }
            });

            // 头像
            GlideLoader.loadUrlImageToRound(activityRef.get().getApplicationContext(), holder.avatarView,
                    liveModel.getAvatar(), R.drawable.base_default_user_circle);
        }
    }


    @Override
    public int getItemCount() {
        // A null list gives an empty grid.
        return liveModels == null ? 0 : liveModels.size();
    }

    public void setOnItemClickListener(IOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Each field caches one child of base_item_live, looked up once when the holder is created.
     */
    class ListenHolder extends RecyclerView.ViewHolder {

        // 正在直播
        private View playingView;
        // 重播
        private View replayView;
        // 标题
        private TextView titleView;
        // 昵称
        private TextView userNameView;
        // 签名
        private TextView signatureView;
        // 听过次数
        private TextView listenCountView;
        // 封面
        private MsgThumbImageView coverView;
        // 头像
        private ImageView avatarView;
        // 收听人数
        private TextView listenerCountView;

        ListenHolder(View itemView) {
            super(itemView);
            playingView = itemView.findViewById(R.id.base_item_live_playing_view);
            replayView = itemView.findViewById(R.id.base_item_live_replay_view);
            titleView = itemView.findViewById(R.id.base_item_live_title);
            userNameView = itemView.findViewById(R.id.base_item_live_user_name);
            signatureView = itemView.findViewById(R.id.base_item_live_user_des);
            listenCountView = itemView.findViewById(R.id.base_item_live_playing_img_replay);
            coverView = itemView.findViewById(R.id.base_item_live_image);
            avatarView = itemView.findViewById(R.id.base_item_live_user_head);
            listenerCountView = itemView.findViewById(R.id.base_item_live_playing_text);
        }
    }
}
