/*
 * Feeds a mixed list of recommendation models into a vlayout DelegateAdapter section whose
 * LayoutHelper is supplied by the caller. Each model's objType, returned from getItemViewType,
 * picks both the card layout inflated in onCreateViewHolder and the branch of onBindViewHolder
 * that fills it: 1 for articles, 2 for audio, 3 for video and 6 for live shows. The adapter owns
 * its model list, which callers fill through appendModels or replaceModels; each of these also
 * sends the matching change notification. Card taps go to the PublicItemClickListener with the
 * model and an int code, avatar taps open the user page through the router's MineService, and taps
 * on live cards go to the separate IOnItemClickListener.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.DetailModel.RecommendationModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.image.GlideLoader;
import com.velviria.feelsowarm.base.list.AudioHolder;
import com.velviria.feelsowarm.base.list.VideoHolder;
import com.velviria.feelsowarm.base.util.MediaPlayerHelper;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.service.mine.MineService;

import java.util.ArrayList;
import java.util.List;

import mmc.image.ImageLoader;

public class DiscoverAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held strongly, unlike the guess-you-like adapters, and used as the context for image loading
     * and for opening the user page.
     */
    private final Activity activity;
    /**
     * Owned by the adapter and changed only through appendModels and replaceModels, which copy the
     * given elements in, so later edits to the caller's list do not reach it.
     */
    private final List<RecommendationModel> models = new ArrayList<>();
    /**
     * Receives taps on live cards only; it is set through setListener, separately from
     * clickListener.
     */
    private IOnItemClickListener itemListener;
    /**
     * Returned unchanged from onCreateLayoutHelper, so the section's arrangement is decided by
     * whoever builds the adapter.
     */
    private LayoutHelper layoutHelper;

    public DiscoverAdapter(Activity activity, LayoutHelper layoutHelper) {
        this.activity = activity;
        this.layoutHelper = layoutHelper;
    }

    public void appendModels(List<RecommendationModel> list) {
        // The count is taken before adding. With 10 models held and 5 new ones, the list grows to
        // 15 and the insert is reported at position 15 - 5 = 10 for 5 items.
        final int addedCount = list.size();
        models.addAll(list);
        notifyItemRangeInserted(models.size() - addedCount, addedCount);
    }

    public void replaceModels(List<RecommendationModel> list) {
        // Clearing first leaves only the new elements; notifyDataSetChanged then rebinds every
        // card, since old positions no longer match the content.
        models.clear();
        models.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(IOnItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    /**
     * Read inside the click lambdas when a tap happens, not at bind time.
     */
    private PublicItemClickListener clickListener;

    /**
     * 设置点击监听
     */
    public DiscoverAdapter setClickListener(PublicItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;

        // Each branch inflates its own layout and wraps it in the holder class that the matching
        // case in onBindViewHolder checks for.
        if (viewType == 3) {
            // 视频
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_item_video, parent, false);
            viewHolder = new VideoHolder(itemView);
        } else if (viewType == 2) {
            // 声音
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_item_audio, parent, false);
            viewHolder = new AudioHolder(itemView);
        } else if (viewType == 1) {
            // 文章
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_item_article, parent, false);
            viewHolder = new DiscoverArticleViewHolder(itemView);
        } else if (viewType == 6) {//直播
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_item_live, parent, false);
            viewHolder = new LiveViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Read from the same model objType that chose the holder class, so the case below matches
        // the holder built for this position.
        int itemViewType = getItemViewType(position);
        RecommendationModel model = models.get(position);
        // Set for every type first; the live case replaces it further down.
        holder.itemView.setOnClickListener((v) -> clickListener.onClick(model, 0));

        switch (itemViewType) {
            case 3: {
                // The instanceof check skips binding if the holder is not the class this case
                // expects.
                if (holder instanceof VideoHolder) {
                    VideoHolder videoHolder = (VideoHolder) holder;
                    videoHolder.title.setText(model.getTitle());
                    videoHolder.video.setBlendDrawable(R.drawable.base_image_placeholder);
                    ImageLoader.getInstance().loadImage(activity, model.getCover_img_url(), videoHolder.video, R.drawable.base_image_placeholder);
                    ImageLoader.getInstance().loadCircleImage(activity, model.getAvatar(), videoHolder.head, R.drawable.base_default_user_circle);
                    videoHolder.head.setOnClickListener((view) -> {
                        openUserInfo(model.getUserId());
                    });

                    // The zan image is reset on every bind from isPraise, so a recycled holder
                    // does not keep the previous model's state.
                    videoHolder.zan.setImageResource(model.isPraise() ? R.drawable.base_ic_like_pre : R.drawable.base_ic_like);

                    videoHolder.username.setText(model.getUserName());
                    videoHolder.commentNumber.setText(String.valueOf(model.getCommentNum()));
                    videoHolder.zanNumber.setText(String.valueOf(model.getPraiseNum()));
                    // The comment icon and its count both report code 3. The zan icon and its
                    // count both report code 2 with the zan view and count view, and the more icon
                    // reports 1.
                    videoHolder.comment.setOnClickListener((view) -> clickListener.onClick(model, 3));
                    videoHolder.commentNumber.setOnClickListener((view) -> clickListener.onClick(model, 3));
                    videoHolder.zan.setOnClickListener((view) -> clickListener.onClick(model, 2, videoHolder.zan, videoHolder.zanNumber));
                    videoHolder.zanNumber.setOnClickListener((view) -> clickListener.onClick(model, 2, videoHolder.zan, videoHolder.zanNumber));
                    videoHolder.more.setOnClickListener((view) -> clickListener.onClick(model, 1));
                }
                break;
            }
            case 1: {
                if (holder instanceof DiscoverArticleViewHolder) {
                    DiscoverArticleViewHolder articalHolder = (DiscoverArticleViewHolder) holder;
                    ImageLoader.getInstance().loadCircleImage(activity, model.getAvatar(), articalHolder.headView, R.drawable.base_default_user_circle);
                    articalHolder.titleView.setText(model.getTitle());
                    articalHolder.subtitleView.setText(model.getDigest());
                    articalHolder.headView.setOnClickListener((view) -> openUserInfo(model.getUserId()));
                    articalHolder.zanCountView.setText(String.valueOf(model.getPraiseNum()));
                    articalHolder.commentCountView.setText(String.valueOf(model.getCommentNum()));
                    articalHolder.usernameView.setText(model.getUserName());
                    articalHolder.commentIcon.setOnClickListener((view) -> clickListener.onClick(model, 3));
                    articalHolder.commentCountView.setOnClickListener((view) -> clickListener.onClick(model, 3));
                    // Here the zan view is a LottieAnimationView, and its static image is set from
                    // isPraise just as for the other card types.
                    articalHolder.zanAnimationView.setImageResource(model.isPraise() ? R.drawable.base_ic_like_pre : R.drawable.base_ic_like);
                    articalHolder.zanAnimationView.setOnClickListener((view) -> clickListener.onClick(model, 2, articalHolder.zanAnimationView, articalHolder.zanCountView));
                    articalHolder.zanCountView.setOnClickListener((view) -> clickListener.onClick(model, 2, articalHolder.zanAnimationView, articalHolder.zanCountView));
                    articalHolder.moreIcon.setOnClickListener((view) -> clickListener.onClick(model, 1));
                }
                break;
            }
            case 2: {
                if (holder instanceof AudioHolder) {
                    AudioHolder audioHolder = (AudioHolder) holder;
                    ImageLoader.getInstance().loadCircleImage(activity, model.getAvatar(), audioHolder.head, R.drawable.base_default_user_circle);
                    audioHolder.audioTitle.setText(model.getTitle());
                    audioHolder.head.setOnClickListener((view) -> openUserInfo(model.getUserId()));
                    audioHolder.commentNumber.setText(String.valueOf(model.getCommentNum()));
                    audioHolder.zanNumber.setText(String.valueOf(model.getPraiseNum()));
                    audioHolder.username.setText(model.getUserName());
                    // The duration text comes from MediaPlayerHelper.formatTime on the model's
                    // time_length field.
                    audioHolder.countdown.setText(MediaPlayerHelper.formatTime(model.getTime_length()));
                    audioHolder.comment.setOnClickListener((view) -> clickListener.onClick(model, 3));
                    audioHolder.commentNumber.setOnClickListener((view) -> clickListener.onClick(model, 3));
                    audioHolder.zan.setImageResource(model.isPraise() ? R.drawable.base_ic_like_pre : R.drawable.base_ic_like);
                    audioHolder.zan.setOnClickListener((view) -> clickListener.onClick(model, 2, audioHolder.zan, audioHolder.zanNumber));
                    audioHolder.zanNumber.setOnClickListener((view) -> clickListener.onClick(model, 2, audioHolder.zan, audioHolder.zanNumber));
                    audioHolder.more.setOnClickListener((view) -> clickListener.onClick(model, 1));
                    // Code 4 is used only by audio cards and passes the start/pause icon, the
                    // countdown text and the progress bar along with the model.
                    audioHolder.startPause.setOnClickListener((view) -> clickListener.onClick(model, 4, audioHolder.startPause, audioHolder.countdown, audioHolder.audioProgressBar));
                }
                break;
            }
            case 6: {
                if (holder instanceof LiveViewHolder) {
                    LiveViewHolder liveHolder = (LiveViewHolder) holder;
                    // Type "live" shows the playing view and hides the replay view; any other type
                    // shows the replay view instead. Setting both visibilities each time keeps a
                    // recycled holder from showing a stale state.
                    if (model.getType().equals("live")) {
                        liveHolder.playingView.setVisibility(View.VISIBLE);
                        liveHolder.replayView.setVisibility(View.GONE);
                    } else {
                        liveHolder.playingView.setVisibility(View.GONE);
                        liveHolder.replayView.setVisibility(View.VISIBLE);
                    }

                    liveHolder.titleView.setText(model.getTheme());
                    liveHolder.userNameView.setText(model.getUserName());
                    liveHolder.userDescriptionView.setText(model.getSignature());

                    // Both listened-count texts come from extend and are set only when it is
                    // present. For example, a count of 120 gives "120听过" and "120人".
                    if (model.getExtend() != null) {
                        liveHolder.playingReplayView.setText(String.format("%1$s听过", model.getExtend().getListened_num()));
                        liveHolder.playingTextView.setText(String.format("%1$s人", model.getExtend().getListened_num()));
                    }
                    liveHolder.imageView.setBlendDrawable(R.drawable.base_image_placeholder);
                    // Live images go through GlideLoader with center crop instead of ImageLoader,
                    // and the avatar below is rounded by GlideLoader as well.
                    GlideLoader.loadImageWithCenterCrop(activity, model.getImage_url(), liveHolder.imageView, R.drawable.base_image_placeholder);
                    // Replaces the listener set at the top of this method. Live cards therefore
                    // report taps to itemListener, with the argument 0 and this adapter, and do
                    // nothing when no itemListener is set.
                    holder.itemView.setOnClickListener(v -> {
                        if (itemListener != null) {
                            itemListener.onItemClick(v, 0, this, model);
                        }
                    });
                    GlideLoader.loadUrlImageToRound((Context) activity, liveHolder.headView, model.getAvatar(), R.drawable.base_default_user_circle);
                    liveHolder.headView.setOnClickListener((v) -> {
                        openUserInfo(model.getUserId());
                    });

                }
                break;
            }
            default:
                break;
        }
    }

    private void openUserInfo(String userId) {
        // The service is fetched from the component Router by the simple name of MineService, then
        // asked to open the user page for the given id with this adapter's activity.
        MineService service = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        service.openUserInfoActivity(activity, userId);
    }

    @Override
    public int getItemViewType(int position) {
        // The model's objType is returned unchanged; onCreateViewHolder and onBindViewHolder
        // handle only the values 1, 2, 3 and 6.
        RecommendationModel model = models.get(position);
        return model.getObjType();
    }

    @Override
    public int getItemCount() {
        return models != null ? models.size() : 0;
    }

    /**
     * Caches the article card's child views so case 1 of onBindViewHolder reads fields instead of
     * searching the layout. zanAnimationView is a Lottie view rather than a plain ImageView.
     */
    static class DiscoverArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private List<TextView> tagViews;
        private TextView subtitleView;
        private ImageView headView;
        private TextView usernameView;
        private TextView userDescriptionView;
        private View lineView;
        private ImageView commentIcon;
        private TextView commentCountView;
        private LottieAnimationView zanAnimationView;
        private TextView zanCountView;
        private ImageView moreIcon;

        public DiscoverArticleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.warm_discover_item_title);
            tagViews = new ArrayList<>();
            subtitleView = itemView.findViewById(R.id.warm_discover_item_subtitle);
            headView = itemView.findViewById(R.id.warm_discover_item_head);
            usernameView = itemView.findViewById(R.id.warm_discover_item_username);
            userDescriptionView = itemView.findViewById(R.id.warm_discover_item_user_des);
            lineView = itemView.findViewById(R.id.warm_discover_item_line);
            commentIcon = itemView.findViewById(R.id.warm_discover_item_comment);
            commentCountView = itemView.findViewById(R.id.warm_discover_item_comment_number);
            zanAnimationView = itemView.findViewById(R.id.warm_discover_item_zan);
            zanCountView = itemView.findViewById(R.id.warm_discover_item_zan_number);
            moreIcon = itemView.findViewById(R.id.discover_item_more);
        }

    }

    /**
     * Declared as an inner, non-static class, so each instance keeps a reference to its
     * DiscoverAdapter. It caches the live card's image, avatar, title, user name, signature,
     * listened-count texts, and the playing and replay views that case 6 toggles.
     */
    class LiveViewHolder extends RecyclerView.ViewHolder {

        private MsgThumbImageView imageView;
        private ImageView headView;
        private TextView titleView;
        private TextView userNameView;
        private TextView userDescriptionView;
        private TextView playingReplayView;
        private TextView playingTextView;
        private View playingView;
        private View replayView;

        LiveViewHolder(View itemView) {
            super(itemView);
            playingView = itemView.findViewById(R.id.base_item_live_playing_view);
            replayView = itemView.findViewById(R.id.base_item_live_replay_view);
            titleView = itemView.findViewById(R.id.base_item_live_title);
            userNameView = itemView.findViewById(R.id.base_item_live_user_name);
            userDescriptionView = itemView.findViewById(R.id.base_item_live_user_des);
            playingReplayView = itemView.findViewById(R.id.base_item_live_playing_img_replay);
            imageView = itemView.findViewById(R.id.base_item_live_image);
            headView = itemView.findViewById(R.id.base_item_live_user_head);
            playingTextView = itemView.findViewById(R.id.base_item_live_playing_text);

        }
    }
}
