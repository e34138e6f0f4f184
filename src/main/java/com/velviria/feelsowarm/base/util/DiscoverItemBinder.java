/*
 * Fills RecyclerView row views for discovery lists from several model types: room entries, live or
 * replay entries, and article entries. Room entries pass through bindEntity, which picks the
 * fields of each model type and hands them to bindRoomInfo, so both room types share one layout.
 * The binders set each optional view to shown or hidden in both branches, because a holder's views
 * are reused for other rows and would otherwise keep the previous row's state. Images go through
 * ImageUrlUtils for URL formatting and ImageLoadUtils for loading.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.LiveItemModel;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomData;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.base.view.NumberPeopleView;
import com.velviria.plat.base.R;

import java.util.List;

/**
 * 列表项视图绑定
 */
public class DiscoverItemBinder {

    /**
     * The activity argument is not used; binding goes straight to bindEntity.
     */
    public static void bindItem(Activity activity, BaseViewHolder vh, MultiItemEntity multiItemEntity) {
        bindEntity(vh, multiItemEntity);
    }

    public static void bindEntity(BaseViewHolder vh, MultiItemEntity multiItemEntity) {
        // Entities of any other type leave the holder unchanged.
        if (multiItemEntity instanceof MakeFriendsRoomData) {
            MakeFriendsRoomData makeFriendsRoomData = (MakeFriendsRoomData) multiItemEntity;
            bindRoomInfo(vh, makeFriendsRoomData.getName(), makeFriendsRoomData.getCoverUrl(),
                    makeFriendsRoomData.getOnlinePeopleShowNum(),
                    makeFriendsRoomData.getPresenterName(),
                    makeFriendsRoomData.getPresenterAvatar());
        } else if (multiItemEntity instanceof LiveModel) {
            LiveModel liveModel = (LiveModel) multiItemEntity;
            // The hall label falls back in order: the lobby label when present, "派单厅" when the
            // type is exactly "sendOrder", otherwise "交友厅".
            if (!TextUtils.isEmpty(liveModel.getLobby_label())) {
                vh.setText(R.id.discover_item_datingroom_text, liveModel.getLobby_label());
            } else if (!TextUtils.isEmpty(liveModel.getType()) && liveModel.getType().equals("sendOrder")) {
                vh.setText(R.id.discover_item_datingroom_text, "派单厅");
            } else {
                vh.setText(R.id.discover_item_datingroom_text, "交友厅");
            }
            bindRoomInfo(vh, liveModel.getTheme(), liveModel.getImageUrl(), liveModel.getOnlinePeopleShowNum(),
                    liveModel.getUserName(),
                    liveModel.getAvatar());
        }
    }

    /**
     * Binds the online count, cover, title and optional presenter row of a room card; whether the
     * presenter name is empty decides the layout.
     */
    public static void bindRoomInfo(BaseViewHolder vh, String theme, String imageUrl, int onlinePeopleShowNum, String presenterName, String presenterAvatar) {
        // 在线人数
        NumberPeopleView numberPeopleView = vh.getView(R.id.base_item_numberpeopleview);
        numberPeopleView.setNumber(onlinePeopleShowNum);

        MsgThumbImageView thumbImageView = vh.getView(R.id.discover_item_datingroom_cover);
        thumbImageView.setBlendDrawable(R.drawable.base_image_placeholder_radius_6);
        com.velviria.feelsowarm.base.util.ImageLoadUtils.loadImage(thumbImageView, ImageUrlUtils.formatImageUrl(imageUrl));

        vh.setText(R.id.discover_item_datingroom_title, theme);

        // Without a presenter name, the name and avatar views are hidden and the title may use two
        // lines; with one, both are shown and the title is held to a single line so it fits beside
        // them.
        if (TextUtils.isEmpty(presenterName)) {
            TextView textView = vh.getView(R.id.discover_item_datingroom_title);
            textView.setMaxLines(2);
            vh.setGone(R.id.base_item_live_user_name, false);
            vh.setGone(R.id.discover_item_live_user_head, false);
        } else {
            vh.setGone(R.id.base_item_live_user_name, true);
            vh.setGone(R.id.discover_item_live_user_head, true);

            TextView textView = vh.getView(R.id.discover_item_datingroom_title);
            textView.setMaxLines(1);

            vh.setText(R.id.base_item_live_user_name, presenterName);
            ImageView headView = vh.getView(R.id.discover_item_live_user_head);
            ImageLoadUtils.loadAvatar(headView, ImageUrlUtils.formatAvatarUrl(presenterAvatar));
        }
    }

    public static void bindLiveItem(BaseViewHolder vh, LiveItemModel itemModel) {
        // Live entries show the playing badge and replays show the replay badge; each branch also
        // hides the other badge.
        if (itemModel.isTypeLive()) {
            vh.getView(R.id.base_item_live_playing_view).setVisibility(View.VISIBLE);
            vh.getView(R.id.base_item_live_replay_view).setVisibility(View.GONE);
        } else {
            vh.getView(R.id.base_item_live_playing_view).setVisibility(View.GONE);
            vh.getView(R.id.base_item_live_replay_view).setVisibility(View.VISIBLE);
        }
        vh.setText(R.id.base_item_live_title, itemModel.getTheme());
        vh.setText(R.id.base_item_live_user_name, itemModel.getUserName());
        // Live entries show the number as an online count, while replays put it into text, e.g.
        // 120 gives "回放 120 人听过".
        if (itemModel.isTypeLive()) {
            NumberPeopleView numberPeopleView = vh.getView(R.id.base_item_numberpeopleview);
            numberPeopleView.setNumber(itemModel.getPersonNum());
        } else {
            vh.setText(R.id.base_item_live_playing_img_replay, String.format("回放 %1$s 人听过", itemModel.getPersonNum()));
        }

        MsgThumbImageView thumbImageView = vh.getView(R.id.base_item_live_image);
        thumbImageView.setBlendDrawable(R.drawable.base_image_placeholder_radius_6);
        ImageView headImg = vh.getView(R.id.base_item_live_user_head);
        ImageLoadUtils.loadAvatar(headImg, ImageUrlUtils.formatAvatarUrl(itemModel.getAvatar()));
        ImageLoadUtils.loadImage(vh.getView(R.id.base_item_live_image), ImageUrlUtils.formatImageUrl(itemModel.getImageUrl()));

        TextView roomTagText = vh.getView(R.id.tv_live_room_tag);
        roomTagText.setText(itemModel.getCompereTag());

        TextView micTagText = vh.getView(R.id.tv_lian_mai_tag);

        TextView payTagText = vh.getView(R.id.tv_pay_room_tag);
        // The paid tag needs the type to be exactly "live" and isPay() to be true; a null or empty
        // type is compared as an empty string, so it never matches.
        if (TextUtils.equals("live", TextUtils.isEmpty(itemModel.getType()) ? "" : itemModel.getType()) && itemModel.isPay()) {
            payTagText.setVisibility(View.VISIBLE);
        } else {
            payTagText.setVisibility(View.GONE);
        }

        // The mic tag shows only for a positive mic id; zero or a negative id hides it.
        if (itemModel.getMicId() > 0) {
            micTagText.setVisibility(View.VISIBLE);
        } else {
            micTagText.setVisibility(View.GONE);
        }
        // The room tag text was already set above; here it is hidden when that text is empty.
        if (TextUtils.isEmpty(itemModel.getCompereTag())) {
            roomTagText.setVisibility(View.GONE);
        } else {
            roomTagText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds an article card: image sized to its aspect ratio, title with optional icons, author
     * row, first label, and comment and praise counters, with each clickable area reporting to
     * listener with its own action code.
     */
    public static void bindArticleItem(Activity activity,
                                       BaseViewHolder vh,
                                       PublicItemClickListener listener,
                                       PublicItemBaseModel itemModel,
                                       String imgUrl,
                                       Pair<Integer, Integer> imageSize,
                                       boolean isOriginal,
                                       boolean isMmcVideo,
                                       String roleName,
                                       List<String> lables) {

        MsgThumbImageView thumbImageView = vh.getView(R.id.warm_discover_item_article_image);
        // 按图片宽高比例计算显示高度
        thumbImageView.setWidthListener(width -> {
            // Runs once the view reports its width; the height comes from ImageUtils.scaleHeight
            // with the source width and height in imageSize, and both values are written back into
            // the ConstraintLayout params.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) thumbImageView.getLayoutParams();
            params.width = width;
            params.height = ImageUtils.scaleHeight(imageSize.first, imageSize.second, width);
            thumbImageView.setLayoutParams(params);
        });

        thumbImageView.setBlendDrawable(R.drawable.base_image_placeholder_radius_6);
        ImageLoadUtils.loadImageWithPlaceholder(thumbImageView, ImageUrlUtils.formatImageUrl(imgUrl),
                R.drawable.base_image_placeholder_radius_6);

        // Action code 0 is sent for the image, 21 for the avatar, 3 for comments and 2 for praise;
        // the comment and praise callbacks also pass the views that show those counts.
        vh.setOnClickListener(R.id.warm_discover_item_article_image, v -> listener.onClick(itemModel, 0));

        TextView titleView = vh.getView(R.id.warm_discover_item_title);

        // The title gets optional original and award icons at size 16 through IconTextBuilder.
        IconTextBuilder.create(activity)
                .setShowOriginal(isOriginal)
                .setShowAward(isMmcVideo)
                .setText(itemModel.getTitle())
                .setIconSize(16)
                .applyTo(titleView);

        vh.setText(R.id.warm_discover_item_user_des, roleName);

        vh.setText(R.id.warm_discover_item_comment_number, String.valueOf(itemModel.getCommentNum()));
        vh.setText(R.id.warm_discover_item_zan_number, String.valueOf(itemModel.getPraiseNum()));
        ImageView headView = vh.getView(R.id.warm_discover_item_head);
        ImageLoadUtils.loadAvatar(headView, ImageUrlUtils.formatAvatarUrl(itemModel.getAvatar()));
        vh.setOnClickListener(R.id.warm_discover_item_head, v -> listener.onClick(itemModel, 21));

        vh.setText(R.id.warm_discover_item_username, itemModel.getUserName());

        // Only the first label is shown; a null or empty list, or an empty first label, hides the
        // tag.
        String label = "";
        if (lables != null && !lables.isEmpty()) {
            label = lables.get(0);
        }

        if (TextUtils.isEmpty(label)) {
            vh.setVisible(R.id.warm_discover_item_user_tag, false);
        } else {
            vh.setVisible(R.id.warm_discover_item_user_tag, true);
            vh.setText(R.id.warm_discover_item_user_tag, label);
        }

        ImageView zanImageView = vh.getView(R.id.warm_discover_item_zan);
        // The praise icon uses the pressed drawable when the item is already praised.
        zanImageView.setImageResource(itemModel.isPraise() ? R.drawable.base_ic_like_pre : R.drawable.base_ic_like);

        // The comment icon and its count share one listener, so tapping either does the same
        // thing; the praise pair below works the same way.
        View.OnClickListener commentClickListener = v -> listener.onClick(itemModel, 3, vh.getView(R.id.warm_discover_item_comment_number));
        vh.setOnClickListener(R.id.warm_discover_item_comment, commentClickListener);

        vh.setOnClickListener(R.id.warm_discover_item_comment_number, commentClickListener);

        View.OnClickListener zanClickListener = v -> listener.onClick(itemModel, 2, vh.getView(R.id.warm_discover_item_zan), vh.getView(R.id.warm_discover_item_zan_number));
        vh.setOnClickListener(R.id.warm_discover_item_zan, zanClickListener);

        vh.setOnClickListener(R.id.warm_discover_item_zan_number, zanClickListener);
    }


}
