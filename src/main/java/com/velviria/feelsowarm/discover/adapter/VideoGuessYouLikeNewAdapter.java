/*
 * Binds video cards with cover, title, author, comment and like counts, and passes each tap on the
 * card or its controls to one PublicItemClickListener with an integer code. convert rebuilds all
 * click listeners on every bind so each captures the current item; avatar taps skip the listener
 * and open the author's profile through MineService instead. The caller sets the listener with
 * setClickListener, which returns the adapter for chaining.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.DetailModel.VideoDetailModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.service.mine.MineService;

public class VideoGuessYouLikeNewAdapter extends BaseQuickAdapter<VideoDetailModel.ListBean, BaseViewHolder> {

    /**
     * Used by every tap handler except the avatar one, with no null check, so it must be set
     * before rows can be tapped.
     */
    private PublicItemClickListener clickListener;
    private Activity activity;

    public VideoGuessYouLikeNewAdapter(Activity activity) {
        super(R.layout.base_item_video);
        this.activity = activity;
    }

    public VideoGuessYouLikeNewAdapter setClickListener(PublicItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    private void onItemClicked(VideoDetailModel.ListBean item, View view) {
        // Whole-card taps send code 0 with no views.
        clickListener.onClick(item, 0);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoDetailModel.ListBean item) {
        // Set on each bind because holders are recycled; the lambda must capture this row's item,
        // not the one bound earlier.
        helper.itemView.setOnClickListener(view -> onItemClicked(item, view));

        ((ImageView) helper.getView(R.id.warm_discover_item_zan))
                .setImageResource(item.isPraise() ? R.drawable.base_ic_like_pre : R.drawable.base_ic_like);
        ImageLoadUtils.loadAvatar(helper.getView(R.id.warm_discover_item_head), item.getAvatar());
        helper.setOnClickListener(R.id.warm_discover_item_head, view -> onAvatarClicked(item, view));

        // Icon and count share one handler, so a tap on either sends code 20 with the count view.
        View.OnClickListener commentClick = view -> onCommentClicked(item, helper, view);
        helper.setOnClickListener(R.id.warm_discover_item_comment, commentClick);
        helper.setOnClickListener(R.id.warm_discover_item_comment_number, commentClick);

        // Likewise, either like view sends code 2 together with the icon and the count view.
        View.OnClickListener likeClick = view -> onLikeClicked(item, helper, view);
        helper.setOnClickListener(R.id.warm_discover_item_zan, likeClick);
        helper.setOnClickListener(R.id.warm_discover_item_zan_number, likeClick);
        // The more button sends code 1.
        helper.setOnClickListener(R.id.discover_item_more, view -> onMoreClicked(item, view));

        helper.setText(R.id.warm_discover_item_title, item.getTitle());
        // Hides the user description view on every card.
        helper.setGone(R.id.warm_discover_item_user_des, false);
        helper.setText(R.id.warm_discover_item_username, item.getUserName());
        helper.setText(R.id.warm_discover_item_comment_number, String.valueOf(item.getCommentNum()));
        helper.setText(R.id.warm_discover_item_zan_number, String.valueOf(item.getPraiseNum()));

        ((MsgThumbImageView) helper.getView(R.id.warm_discover_item_video))
                .setBlendDrawable(R.drawable.base_image_placeholder_radius_6);
        ImageView imageView = helper.getView(R.id.warm_discover_item_video);
        ImageLoadUtils.loadImage(imageView, item.getCover_img_url());

    }

    private void onAvatarClicked(VideoDetailModel.ListBean item, View view) {
        openUserInfo(item.getUserId());
    }

    private void onCommentClicked(VideoDetailModel.ListBean item, BaseViewHolder helper, View view) {
        clickListener.onClick(item, 20, helper.getView(R.id.warm_discover_item_comment_number));
    }

    private void onLikeClicked(VideoDetailModel.ListBean item, BaseViewHolder helper, View view) {
        clickListener.onClick(item, 2,
                helper.getView(R.id.warm_discover_item_zan),
                helper.getView(R.id.warm_discover_item_zan_number));
    }

    private void onMoreClicked(VideoDetailModel.ListBean item, View view) {
        clickListener.onClick(item, 1);
    }

    private void openUserInfo(String userId) {
        // Looked up by the simple class name through the component router and cast; the profile
        // opens with this adapter's activity.
        MineService service = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        service.openUserInfoActivity(activity, userId);
    }
}
