/*
 * Binds warm-word card data into one shared item layout, showing each item either as a talent card
 * or as a normal card. bindData hands off to bindNormalCard or bindTalentCard. Each of these shows
 * its own views and hides the other kind's views. bindData then fills in the view count, sends a
 * read statistic, and attaches click handlers that pass an action code and the holder's current
 * position to the registered listener. Each bind also stores a ScrollCommentQueue under the
 * holder's layout position in commentQueues, and addComment later pushes new comments into that
 * queue.
 */
package com.velviria.feelsowarm.warmword.card;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.AccompanyInfoModel;
import com.velviria.feelsowarm.base.bean.CommentModel;
import com.velviria.feelsowarm.base.bean.WarmCardModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.view.ScrollCommentLayout;
import com.velviria.feelsowarm.base.core.view.ScrollCommentQueue;
import com.velviria.feelsowarm.base.ui.LivingAvatarView;
import com.velviria.feelsowarm.base.util.AccompanyTagUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUrlUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.view.AccompanyTagsView;
import com.velviria.feelsowarm.base.view.LinearGradientTextView;
import com.velviria.feelsowarm.warmword.R;
import com.velviria.feelsowarm.warmword.api.WarmWordApi;
import com.velviria.feelsowarm.warmword.view.VerRecyclerView;

import java.util.HashMap;
import java.util.List;

/**
 * Supplies the item layout and binding logic by overriding the base adapter's hooks, with
 * WarmCardListBean as the item type.
 */
public class WarmCardAdapter extends VerRecyclerView.Adapter<VerRecyclerView.ViewHolder, WarmCardModel.WarmCardListBean> {

    /**
     * Receives every click forwarded by the handlers below; if it is null when an item is bound,
     * no click handlers are attached to that item.
     */
    private IOnItemClickListener mListener;
    /**
     * Keyed by the holder's layout position at bind time. A later bind at the same position
     * replaces the entry, and addComment looks queues up by the same key.
     */
    private HashMap<Integer, ScrollCommentQueue> commentQueues = new HashMap<>();
    private Activity mActivity;

    public WarmCardAdapter(Activity activity) {
        super(4);
        mActivity = activity;
    }

    /**
     * Must be called before items are bound, because bindData attaches handlers only when a
     * listener is already set. Holders bound earlier get no handlers until they are bound again.
     */
    public void setListener(IOnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_warmword_recyclerview_item;
    }

    /**
     * Runs the card-specific binding first, then the parts common to both kinds. The read
     * statistic is sent on every call, so binding the same card again sends it again.
     */
    @Override
    protected void bindData(VerRecyclerView.ViewHolder holder, WarmCardModel.WarmCardListBean model) {
        if (model.isTalentCard()) {
            bindTalentCard(holder, model);
        } else {
            bindNormalCard(holder, model);
        }

        TextView looks = holder.findView(R.id.warm_card_look_tv);
        looks.setText(model.getReadNum() + "看过");
        WarmWordApi.sendStatistics(model.getId() + "", model.getType(), "read");

        LogPickHelper.setViewName(holder.findView(R.id.warmword_comment), "暖言-点赞");
        LogPickHelper.setViewName(holder.findView(R.id.warmwaord_reward), "暖言-评论");
        LogPickHelper.setViewName(holder.findView(R.id.warmword_share), "暖言-分享");
        LogPickHelper.setViewName(holder.findView(R.id.warmword_private_msg), "暖言-收藏");

        // Each handler reads holder.getLayoutPosition() at click time rather than capturing it at
        // bind time, so the reported index follows the item if it moves. The item text and the
        // card image share one handler and report the same code.
        if (mListener != null) {
            View.OnClickListener textClickListener = v -> onTextClick(holder, v);
            holder.setClickListener(R.id.warmword_list_item_text, textClickListener);
            holder.setClickListener(R.id.user_infor_image, textClickListener);
            holder.setClickListener(R.id.warmwaord_reward, v -> onRewardClick(holder, v));
            holder.setClickListener(R.id.warmword_comment, v -> onCommentClick(holder, v));
            holder.setClickListener(R.id.warmword_share, v -> onShareClick(holder, v));
            holder.setClickListener(R.id.warmword_private_msg, v -> onPrivateMsgClick(holder, v));
            holder.setClickListener(R.id.talent_image, v -> onTalentCardClick(holder, v));
            holder.setClickListener(R.id.base_warmword_item_follow, v -> onFollowClick(holder, v));
            holder.setClickListener(R.id.talent_card_item_follow, v -> onTalentFollowClick(holder, v));
        }
    }

    /**
     * Each handler forwards a view, an action code, this adapter and the current position. The
     * codes are 0 for text and image, 1 for reward, 3 for comment, 4 for share, 2 for both private
     * message and talent image, and 188 for both follow buttons.
     */
    private void onTextClick(VerRecyclerView.ViewHolder holder, View view) {
        mListener.onItemClick(view, 0, this, holder.getLayoutPosition());
    }

    private void onRewardClick(VerRecyclerView.ViewHolder holder, View view) {
        mListener.onItemClick(view, 1, this, holder.getLayoutPosition());
    }

    /**
     * Unlike the other handlers, this one passes the comment count view instead of the clicked
     * view, so the listener receives that count view with code 3.
     */
    private void onCommentClick(VerRecyclerView.ViewHolder holder, View view) {
        mListener.onItemClick(holder.findView(R.id.warmword_collection_count), 3, this, holder.getLayoutPosition());
    }

    private void onShareClick(VerRecyclerView.ViewHolder holder, View view) {
        mListener.onItemClick(view, 4, this, holder.getLayoutPosition());
    }


    private void onPrivateMsgClick(VerRecyclerView.ViewHolder holder, View view) {
        mListener.onItemClick(view, 2, this, holder.getLayoutPosition());
    }

    private void onTalentCardClick(VerRecyclerView.ViewHolder holder, View view) {
        mListener.onItemClick(view, 2, this, holder.getLayoutPosition());
    }

    private void onFollowClick(VerRecyclerView.ViewHolder holder, View view) {
        mListener.onItemClick(view, 188, this, holder.getLayoutPosition());
    }

    private void onTalentFollowClick(VerRecyclerView.ViewHolder holder, View view) {
        mListener.onItemClick(view, 188, this, holder.getLayoutPosition());
    }

    /**
     * Shows the normal-card views and hides every talent-card view, because both kinds share one
     * layout and a holder last bound as a talent card must not keep talent views visible. The
     * comment layout and count appear only when commentNum is above zero. For example, 0 comments
     * hides both, and 3 comments shows both with the count "3".
     */
    private void bindNormalCard(VerRecyclerView.ViewHolder holder, WarmCardModel.WarmCardListBean model) {
        WarmCardModel.WarmCardListBean.UserInfoBean user = model.getUserInfo();

        TextView follow = holder.findView(R.id.base_warmword_item_follow);
        ScrollCommentLayout layout = holder.findView(R.id.warm_word_comment_layout);
        LinearGradientTextView leftView = holder.findView(R.id.left_reason_tv);
        LinearGradientTextView rightView = holder.findView(R.id.right_reason_tv);
        LinearGradientTextView topView = holder.findView(R.id.top_reason_tv);
        AccompanyTagsView tagsView = holder.findView(R.id.accompany_tags_view);
        TextView roleView = holder.findView(R.id.role_tv);


        holder.findView(R.id.user_infor_image).setVisibility(View.VISIBLE);
        holder.findView(R.id.warmword_comment).setVisibility(View.VISIBLE);
        holder.findView(R.id.user_nickname).setVisibility(View.VISIBLE);
        holder.findView(R.id.user_image).setVisibility(View.VISIBLE);
        holder.findView(R.id.base_warmword_item_follow).setVisibility(View.VISIBLE);
        holder.findView(R.id.daren_level_tv).setVisibility(View.VISIBLE);
        holder.findView(R.id.talent_avatar).setVisibility(View.GONE);
        holder.findView(R.id.talent_nickname).setVisibility(View.GONE);
        holder.findView(R.id.talent_level_tv).setVisibility(View.GONE);

        holder.findView(R.id.talent_card_item_follow).setVisibility(View.GONE);
        holder.findView(R.id.talent_image).setVisibility(View.GONE);

        roleView.setVisibility(View.GONE);
        tagsView.setVisibility(View.GONE);


        roleView.setVisibility(View.GONE);
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);

        int commentNum = model.getCommentNum();
        if (commentNum > 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        // Builds a fresh queue on each bind and attaches it to this holder's comment layout,
        // replacing any queue stored earlier under the same position.
        ScrollCommentQueue commentCollection = new ScrollCommentQueue();
        commentCollection.attachLayout(layout);
        commentCollection.setLoading(true);
        commentCollection.setComments(model.getCommentList());
        commentQueues.put(holder.getLayoutPosition(), commentCollection);

        // The share count is visible only when positive, but its text is always written, so a
        // hidden count still holds "0".
        int shareNum = model.getShareNum();
        holder.findView(R.id.warmword_share_count).setVisibility(shareNum > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.warmword_share_count, shareNum + "");

        holder.findView(R.id.warmword_collection_count).setVisibility(commentNum > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.warmword_collection_count, commentNum + "");

        holder.findView(R.id.warmword_list_item_text).setVisibility(View.VISIBLE);
        // getReason() must be non-null here, because stripLeadingNewlines calls startsWith on its
        // argument directly.
        holder.setText(R.id.warmword_list_item_text, stripLeadingNewlines(model.getReason()));


        // Without user info, the nickname, avatar URL and user id fall back to empty strings and
        // the avatar is not marked live.
        holder.setText(R.id.user_nickname, user == null ? "" : user.getUser_name());

        if (user != null) {
            holder.setText(R.id.daren_level_tv, "达人LV" + user.getLevel());
        }

        LivingAvatarView avatarView = holder.findView(R.id.user_image);
        avatarView.createConfig()
                .setAvatarUrl(user == null ? "" : user.getAvatar())
                .setLive((user != null && user.isLiving()))
                .setClickable().setUserId(user == null ? "" : user.getId()).apply();

        // The follow button is hidden only when is_followed equals 1; any other value, or missing
        // user info, leaves it visible.
        boolean isFollowed = user != null && (user.getIs_followed() == 1);
        follow.setVisibility(isFollowed ? View.GONE : View.VISIBLE);

        ImageView imageView = holder.findView(R.id.user_infor_image);
        ImageLoadUtils.loadRounded(imageView, ImageUrlUtils.getLargeImageUrl(model.getImg()), 6);

    }

    /**
     * Mirrors bindNormalCard: hides the normal-card views and shows the talent avatar, nickname,
     * level, follow button and image. Comments are never shown on this kind of card, but an empty
     * queue is still stored for the position so that addComment finds an entry.
     */
    private void bindTalentCard(VerRecyclerView.ViewHolder holder, WarmCardModel.WarmCardListBean model) {
        WarmCardModel.WarmCardListBean.UserInfoBean user = model.getUserInfo();
        TextView follow = holder.findView(R.id.talent_card_item_follow);
        LinearGradientTextView leftView = holder.findView(R.id.left_reason_tv);
        LinearGradientTextView rightView = holder.findView(R.id.right_reason_tv);
        LinearGradientTextView topView = holder.findView(R.id.top_reason_tv);
        AccompanyTagsView tagsView = holder.findView(R.id.accompany_tags_view);
        TextView roleView = holder.findView(R.id.role_tv);
        ScrollCommentLayout layout = holder.findView(R.id.warm_word_comment_layout);

        // Gives each of the three reason views its own colour gradient. The boolean passed differs
        // only for the top view.
        leftView.setGradientColors(false, new String[]{"#FF0C36", "#FF03D6", "#0475FF", "#00D63D"});
        rightView.setGradientColors(false, new String[]{"#FF1F00", "#F6B000", "#00D1CC"});
        topView.setGradientColors(true, new String[]{"#C500E5", "#2E89F7", "#92E500"});

        holder.findView(R.id.user_infor_image).setVisibility(View.GONE);
        holder.findView(R.id.warmword_comment).setVisibility(View.GONE);
        holder.findView(R.id.warmword_collection_count).setVisibility(View.GONE);

        holder.findView(R.id.user_nickname).setVisibility(View.GONE);
        holder.findView(R.id.user_image).setVisibility(View.GONE);
        holder.findView(R.id.base_warmword_item_follow).setVisibility(View.GONE);
        holder.findView(R.id.daren_level_tv).setVisibility(View.GONE);

        holder.findView(R.id.talent_avatar).setVisibility(View.VISIBLE);
        holder.findView(R.id.talent_nickname).setVisibility(View.VISIBLE);
        holder.findView(R.id.talent_level_tv).setVisibility(View.VISIBLE);

        holder.findView(R.id.talent_card_item_follow).setVisibility(View.VISIBLE);
        holder.findView(R.id.talent_image).setVisibility(View.VISIBLE);

        roleView.setVisibility(View.VISIBLE);

        layout.setVisibility(View.GONE);
        ScrollCommentQueue commentCollection = new ScrollCommentQueue();
        commentCollection.attachLayout(layout);
        commentCollection.setComments((List) null);
        commentQueues.put(holder.getLayoutPosition(), commentCollection);

        int shareNum = model.getShareNum();
        holder.findView(R.id.warmword_share_count).setVisibility(shareNum > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.warmword_share_count, shareNum + "");

        // Level, role label and tags are updated only when user info is present. The role text,
        // text colour and background all follow isAccompany. Tags are built and shown only when
        // accompany info and its teacher classify value both exist; otherwise the tags view is
        // hidden.
        if (user != null) {
            holder.setText(R.id.talent_level_tv, "达人LV" + user.getLevel());

            boolean isAccompany = user.isAccompany();
            roleView.setText(isAccompany ? "暖流甄选陪伴师" : "暖流甄选主播");
            roleView.setTextColor(Color.parseColor(isAccompany ? "#D7FF19" : "#95FF92"));
            roleView.setBackgroundResource(isAccompany ? R.drawable.warmword_bg_recommend_accompany : R.drawable.warmword_bg_recommend_live);

            AccompanyInfoModel accompanyInfoModel = user.getAccompany_info();
            if (accompanyInfoModel != null && accompanyInfoModel.getTeacherClassify() != null) {
                tagsView.setItems(AccompanyTagUtils.buildTags("", -2, accompanyInfoModel.getTeacherClassify(), accompanyInfoModel.getCity()));
                tagsView.setVisibility(View.VISIBLE);
            } else {
                tagsView.setVisibility(View.GONE);
            }
        }

        // The reason style picks which single gradient view shows the reason, and an unrecognised
        // style hides all three. The check after the switch then hides all three whenever the
        // reason is null or empty. For example, style "left" with an empty reason first shows an
        // empty left view and then hides it.
        switch (model.getReasonStyle()) {
            case "left":
                leftView.setText(TextUtils.isEmpty(model.getReason()) ? "" : model.getReason());
                leftView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.GONE);
                topView.setVisibility(View.GONE);
                break;
            case "right":
                rightView.setText(TextUtils.isEmpty(model.getReason()) ? "" : model.getReason());
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                topView.setVisibility(View.GONE);
                break;
            case "top":
                topView.setText(TextUtils.isEmpty(model.getReason()) ? "" : model.getReason());
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                topView.setVisibility(View.VISIBLE);
                break;
            default:
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                topView.setVisibility(View.GONE);
                break;
        }
        if (TextUtils.isEmpty(model.getReason())) {
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
        }

        // Hides and clears the normal text view so that text from an earlier normal-card bind on
        // this holder does not remain.
        holder.findView(R.id.warmword_list_item_text).setVisibility(View.GONE);
        holder.setText(R.id.warmword_list_item_text, "");

        holder.setText(R.id.talent_nickname, user == null ? "" : user.getUser_name());

        LivingAvatarView avatarView = holder.findView(R.id.talent_avatar);
        avatarView.createConfig()
                .setAvatarUrl(user == null ? "" : user.getAvatar())
                .setLive((user != null && user.isLiving()))
                .setClickable().setUserId(user == null ? "" : user.getId()).apply();

        boolean isFollowed = user != null && (user.getIs_followed() == 1);
        follow.setVisibility(isFollowed ? View.GONE : View.VISIBLE);

        ImageView imageView = holder.findView(R.id.talent_image);
        ImageLoadUtils.loadRounded(imageView, ImageUrlUtils.getLargeImageUrl(model.getImg()), 6);
    }

    /**
     * Removes only leading '\n' characters by counting them up to the first other character and
     * returning the substring after them. "\n\nHi" gives a count of 2 and returns "Hi", and "\n\n"
     * returns an empty string. Any other character, such as '\r' or a space, ends the count, and
     * input that does not start with '\n' is returned unchanged.
     */
    private static CharSequence stripLeadingNewlines(String input) {
        if (input.startsWith("\n")) {
            char[] charArray = input.toCharArray();
            int count = 0;
            for (char ch : charArray) {
                if ('\n' == ch) {
                    count++;
                } else {
                    break;
                }
            }
            return input.substring(count);
        } else {
            return input;
        }
    }

    /**
     * Adds the comment to the queue stored for pos and copies the queue's list back into data.
     * Returns without effect if no queue was bound at that position.
     */
    public void addComment(int pos, WarmCardModel.WarmCardListBean data, CommentModel.CommentBean commentBean) {
        if (!commentQueues.containsKey(pos)) {
            return;
        }
        ScrollCommentQueue commentCollection = commentQueues.get(pos);
        if (commentCollection == null) {
            return;
        }
        commentCollection.addComment(commentBean);
        data.setCommentList(commentCollection.getComments());
        // The list reaches exactly one comment only on a card that had none. In that case
        // commentNum is set to 1 and the position is refreshed, so the next bind finds a count
        // above zero and shows the comment layout. Later additions leave commentNum unchanged.
        if (data.getCommentList().size() == 1) {
            data.setCommentNum(1);
            refreshHolder(pos);
        }
    }

}
