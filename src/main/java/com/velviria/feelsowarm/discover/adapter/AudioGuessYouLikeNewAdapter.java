/*
 * Fills the base_item_audio_new row for each audio item in a detail page's guess-you-like list and
 * turns taps inside the row into calls on the shared PublicItemClickListener. convert sets the
 * texts, the praise icon and the avatar, then installs one lambda per tappable view. Each lambda
 * forwards the item, an action code and the views handed to the listener. Avatar taps stay inside
 * the adapter and open the author's profile through the router's MineService.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.DetailModel.AudioDetailModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.util.AudioPlayController;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.service.mine.MineService;

/**
 * 功能：详情页，猜你喜欢列表适配器
 */

public class AudioGuessYouLikeNewAdapter extends BaseQuickAdapter<AudioDetailModel.ListBean, BaseViewHolder> {

    /**
     * Read on every tap except the avatar, so it must be set through setItemClickListener before
     * the user can touch a row.
     */
    private PublicItemClickListener itemClickListener;
    private Activity activity;

    public AudioGuessYouLikeNewAdapter(Activity activity) {
        super(R.layout.base_item_audio_new);
        this.activity = activity;
    }

    public AudioGuessYouLikeNewAdapter setItemClickListener(PublicItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }


    @Override
    protected void convert(BaseViewHolder helper, final AudioDetailModel.ListBean item) {
        // Listeners are reassigned on each bind because rows are recycled; each lambda captures
        // this call's item, so a reused row never reports the item it showed before.
        helper.itemView.setOnClickListener(v -> onItemClick(item, v));
        ((ImageView) helper.getView(R.id.warm_discover_item_zan)).
                setImageResource(item.isPraise() ? R.drawable.base_ic_like_pre : R.drawable.base_ic_like);
        //头像
        ImageLoadUtils.loadUserCircle(helper.getView(R.id.warm_discover_item_head), item.getAvatar());
        helper.setOnClickListener(R.id.warm_discover_item_head, v -> onAvatarClick(item, v));
        //评论点击
        helper.setOnClickListener(R.id.warm_discover_item_comment, v -> onCommentClick(item, helper, v));
        helper.setOnClickListener(R.id.warm_discover_item_comment_number, v -> onCommentClick(item, helper, v));
        //赞按钮
        helper.setOnClickListener(R.id.warm_discover_item_zan, v -> onPraiseClick(item, helper, v));
        helper.setOnClickListener(R.id.warm_discover_item_zan_number, v -> onPraiseClick(item, helper, v));
        //更多
        helper.setOnClickListener(R.id.discover_item_more, v -> onMoreClick(item, v));
        //Title
        helper.setText(R.id.warm_discover_item_title, item.getTitle());
        // The author description is always removed from layout in this list, while the feed
        // adapter shows it whenever a signature has text.
        helper.setGone(R.id.warm_discover_item_user_des, false);
        helper.setText(R.id.warm_discover_item_username, item.getUserName());

        helper.setText(R.id.warm_discover_item_comment_number, String.valueOf(item.getCommentNum()));
        helper.setText(R.id.warm_discover_item_zan_number, String.valueOf(item.getPraiseNum()));
        helper.setText(R.id.warm_discover_item_countdown,
                AudioPlayController.formatSeconds(item.getTimeLength()));
        //播放按钮点击
        helper.setOnClickListener(R.id.warm_discover_item_start_pause, v -> onPlayClick(item, helper, v));
    }

    private void onItemClick(AudioDetailModel.ListBean item, View v) {
        itemClickListener.onClick(item, 0);
    }

    private void onAvatarClick(AudioDetailModel.ListBean item, View v) {
        openUserInfo(item.getUserId());
    }

    private void onCommentClick(AudioDetailModel.ListBean item, BaseViewHolder helper, View v) {
        // The comment icon and its count both send code 20 plus the count view itself, so tapping
        // either gives the same call.
        itemClickListener.onClick(item, 20, helper.getView(R.id.warm_discover_item_comment_number));
    }

    private void onPraiseClick(AudioDetailModel.ListBean item, BaseViewHolder helper, View v) {
        // Code 2 carries both the heart icon and its count view, and is reached from either of
        // those two views.
        itemClickListener.onClick(item, 2,
                helper.getView(R.id.warm_discover_item_zan),
                helper.getView(R.id.warm_discover_item_zan_number));
    }

    private void onMoreClick(AudioDetailModel.ListBean item, View v) {
        this.itemClickListener.onClick(item, 1);
    }

    private void onPlayClick(AudioDetailModel.ListBean item, BaseViewHolder helper, View v) {
        // Code 4 hands over the play button, the countdown text and the progress bar of this row
        // together.
        itemClickListener.onClick(item, 4,
                helper.getView(R.id.warm_discover_item_start_pause),
                helper.getView(R.id.warm_discover_item_countdown),
                helper.getView(R.id.warm_discover_item_audio_progressbar));
    }

    /**
     * Looks MineService up by its simple class name in the component router and opens the profile
     * screen from the stored activity; the cast assumes a MineService is registered under that
     * name.
     */
    private void openUserInfo(String uid) {
        ((MineService) Router.getInstance().getService(MineService.class.getSimpleName()))
                .openUserInfoActivity(activity, uid);
    }
}
