/*
 * Binds a list of warm-word posts into rows of one layout and sends every tap through a single
 * IOnItemClickListener. Each tap carries an action code: 0 for the row, 1 for share, 2 for like, 3
 * for comment, 4 for collect and 5 for the avatar. The like, collect and avatar taps pass the
 * row's itemView instead of the tapped view. The listener is read when a tap happens, so it can be
 * set after binding; taps are ignored while it is null.
 */
package com.velviria.feelsowarm.warmword.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.image.GlideLoader;
import com.velviria.feelsowarm.warmword.R;
import com.velviria.feelsowarm.base.bean.WarmWordListBean;

import java.util.List;

import mmc.image.ImageLoader;

public class WarmWordAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Kept by reference, so changes the caller makes to this list appear after a notify call
     * without building a new adapter.
     */
    private List<WarmWordListBean.WarmRvListBean> beans;

    public WarmWordAdapter(Activity activity, List<WarmWordListBean.WarmRvListBean> beans) {
        this.activity = activity;
        this.beans = beans;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type is ignored because every row uses the same layout.
        return createHolder(viewGroup, i);
    }

    @NonNull
    public WarmWordHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.warmword_recyclerview_item, viewGroup, false);
        return new WarmWordHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((WarmWordHolder) viewHolder, i);
    }

    public void bindHolder(@NonNull WarmWordHolder warmWordHolder, int p) {
        // The item is looked up by the holder's adapter position, while the click callbacks report
        // the p passed to this bind call; during binding the two normally match.
        final int position = warmWordHolder.getAdapterPosition();
        WarmWordListBean.WarmRvListBean item = beans.get(position);

        ImageLoader.getInstance().loadImage(activity, item.getAvatar(), warmWordHolder.userImage, R.drawable.base_default_user_circle);
        // 0 is passed as the placeholder argument to GlideLoader for the post image.
        GlideLoader.loadImage(activity, warmWordHolder.userInfoImage, item.getUrl(), 0);
        warmWordHolder.contentText.setText(item.getContent());
        warmWordHolder.nicknameText.setText(item.getUser_name());

        // String.valueOf is needed because setText(int) would treat the count as a string resource
        // id.
        warmWordHolder.likeCountText.setText(String.valueOf(item.getPraise_num()));
        warmWordHolder.commentCountText.setText(String.valueOf(item.getComment_num()));
        warmWordHolder.collectCountText.setText(String.valueOf(item.getCollect_num()));
        // Both branches always set an icon, because holders are recycled; without the else, a
        // reused row would keep the previous post's liked or collected look.
        if (item.isPraise()) {
            warmWordHolder.likeIcon.setImageResource(R.drawable.base_ic_like_pre);
        } else {
            warmWordHolder.likeIcon.setImageResource(R.drawable.base_ic_like);
        }
        if (item.isCollect()) {
            warmWordHolder.collectIcon.setImageResource(R.drawable.base_ic_collect_pre);
        } else {
            warmWordHolder.collectIcon.setImageResource(R.drawable.base_ic_collect);
        }

        // Listeners are set again on every bind, replacing those left from the holder's last
        // binding, and each one keeps this bind's p.
        warmWordHolder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, 0, WarmWordAdapter.this, p);
            }
        });
        warmWordHolder.shareIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, 1, WarmWordAdapter.this, p);
            }
        });
        // The like tap sends the whole row view rather than the icon, so the listener receives
        // itemView and code 2.
        warmWordHolder.likeIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(warmWordHolder.itemView, 2, WarmWordAdapter.this, p);
            }
        });
        warmWordHolder.commentView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, 3, WarmWordAdapter.this, p);
            }
        });
        warmWordHolder.collectIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(warmWordHolder.itemView, 4, WarmWordAdapter.this, p);
            }
        });

        warmWordHolder.userImage.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(warmWordHolder.itemView, 5, WarmWordAdapter.this, p);
            }
        });
    }

    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Nullable; every click lambda checks it before calling.
     */
    private IOnItemClickListener listener;

    /**
     * Finds each child view once when the holder is created, so binding does no lookups.
     */
    public class WarmWordHolder extends RecyclerView.ViewHolder {

        private ImageView userImage;
        private ImageView userInfoImage;
        private ImageView shareIcon;
        private View commentView;
        private LottieAnimationView likeIcon;
        private LottieAnimationView collectIcon;

        private TextView nicknameText;
        private TextView contentText;
        private TextView likeCountText;
        private TextView commentCountText;
        private TextView collectCountText;

        public WarmWordHolder(@NonNull View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.user_image);
            userInfoImage = itemView.findViewById(R.id.user_infor_image);
            shareIcon = itemView.findViewById(R.id.userinfo_share);
            commentView = itemView.findViewById(R.id.warmword_comment);
            likeIcon = itemView.findViewById(R.id.userinfo_dianzan_icon);
            collectIcon = itemView.findViewById(R.id.warmword_collection_icon);

            nicknameText = itemView.findViewById(R.id.user_nickname);
            contentText = itemView.findViewById(R.id.warmword_list_item_text);
            likeCountText = itemView.findViewById(R.id.userinfo_dianzan_count);
            commentCountText = itemView.findViewById(R.id.userinfo_pinglun);
            collectCountText = itemView.findViewById(R.id.warmword_collection_count);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return beans == null ? 0 : beans.size();
    }
}
