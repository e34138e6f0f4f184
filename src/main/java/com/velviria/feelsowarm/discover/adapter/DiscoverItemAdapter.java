/*
 * Drives the discovery feed, a multi-type list in which advertisements are merged into each page
 * of recommendations before the base adapter stores it. setNewData and addData route incoming
 * pages through AdvertisementHelper. bindItem then sends ads to the cover loader and
 * recommendations to the shared text and button binding plus a type-specific image step. Row taps
 * reach the PublicItemClickListener with an action code, avatar taps open a profile through
 * MineService, and ad rows are set to full span once attached to a staggered grid.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.DetailModel.RecommendationModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUrlUtils;
import com.velviria.feelsowarm.base.util.ImageUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.service.helper.AdvertisementHelper;
import com.velviria.feelsowarm.service.mine.MineService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DiscoverItemAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Static, so shared by all instances; applyCoverBitmap scales ad covers for twice this width.
     */
    private static int itemWidth;
    /**
     * Read only as the launch context for the profile screen.
     */
    private Activity activity;
    private PublicItemClickListener itemClickListener;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindItem(baseViewHolder, (MultiItemEntity) o);
    }

    protected void bindItem(BaseViewHolder helper, MultiItemEntity item) {
        // The type is looked up from the row's layout position, and -1 marks an advertisement row
        // throughout this method.
        int viewType = getItemViewType(helper.getLayoutPosition());

        // The row-wide click and the log view name are set only for PublicItemBaseModel items,
        // which is what lets onItemClick cast without a check.
        if (item instanceof PublicItemBaseModel) {
            if (viewType == -1) {
                LogPickHelper.setViewName(helper.itemView, "发现-BANNER位");
            }

            helper.itemView.setOnClickListener(v -> onItemClick(item, v));
        }

        if (viewType == -1) {// Advertisement
            // A row of type -1 must hold an AdvertisementModel; any other object here throws
            // ClassCastException.
            final AdvertisementModel ad = AdvertisementModel.class.cast(item);
            ImageView img = helper.getView(R.id.discover_item_ad_img);

            loadCoverImage(img, ImageUrlUtils.getLargeImageUrl(ad.getImageUrl()));
            // 广告投放监听
            if ("love_zone".equals(ad.getType())) {
                EventMessage msg = new EventMessage();
                msg.setCode(60001);
                msg.setData(helper.itemView);
                EventBusUtils.post(msg);
            }
            return;
        } else if (!(item instanceof RecommendationModel)) {
            return;
        }

        final RecommendationModel model = (RecommendationModel) item;
        bindRecommendation(helper, model);

        // Type 1 adds the tag and the article cover, type 3 the video cover, and other types keep
        // only the shared fields.
        switch (viewType) {
            case 1:
                bindTags(helper, model);
                break;
            case 3:
                MsgThumbImageView video = helper.getView(R.id.warm_discover_item_video);
                bindVideo(video, model);
                break;
            default:
                break;
        }
    }

    public DiscoverItemAdapter setItemClickListener(PublicItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    private void onItemClick(MultiItemEntity item, View v) {
        itemClickListener.onClick((PublicItemBaseModel) item, 0);
    }

    @Override
    public void setNewData(@Nullable List data) {
        super.setNewData(new ArrayList<>(AdvertisementHelper.mergeAdvertisements(
                true, Collections.emptyList(), data,
                AdvertisementHelper.getDiscoveryAdvertisements())));
    }

    @Override
    public void addData(@NonNull Collection newData) {
        super.addData(new ArrayList<>(AdvertisementHelper.mergeAdvertisements(
                false, getData(), newData,
                AdvertisementHelper.getDiscoveryAdvertisements())));
    }

    private void bindRecommendation(BaseViewHolder helper, final RecommendationModel item) {
        helper.setText(R.id.warm_discover_item_title, item.getTitle());

        ((ImageView) helper.getView(R.id.warm_discover_item_zan)).
                setImageResource(item.isPraise() ? R.drawable.base_ic_like_pre : R.drawable.base_ic_like);

        ImageLoadUtils.loadUserCircle(helper.getView(R.id.warm_discover_item_head),
                ImageUrlUtils.getSmallImageUrl(item.getAvatar()));

        //头像
        helper.setOnClickListener(R.id.warm_discover_item_head, v -> onAvatarClick(item, v));
        //评论点击
        helper.setOnClickListener(R.id.warm_discover_item_comment, v -> onCommentClick(item, helper, v));
        helper.setOnClickListener(R.id.warm_discover_item_comment_number, v -> onCommentClick(item, helper, v));
        //赞按钮
        helper.setOnClickListener(R.id.warm_discover_item_zan, v -> onPraiseClick(item, helper, v));
        helper.setOnClickListener(R.id.warm_discover_item_zan_number, v -> onPraiseClick(item, helper, v));
        //更多
        helper.setOnClickListener(R.id.discover_item_more, v -> onMoreClick(item, v));

        // setGone shows the description when the signature has text and removes it from layout
        // when the signature is null or empty.
        helper.setGone(R.id.warm_discover_item_user_des, !TextUtils.isEmpty(item.getSignature()));
        helper.setText(R.id.warm_discover_item_user_des, item.getSignature());

        helper.setText(R.id.warm_discover_item_username, item.getUserName());

        helper.setText(R.id.warm_discover_item_comment_number, String.valueOf(item.getCommentNum()));
        helper.setText(R.id.warm_discover_item_zan_number, String.valueOf(item.getPraiseNum()));
    }

    private void onAvatarClick(RecommendationModel item, View v) {
        ((MineService) Router.getInstance().getService(MineService.class.getSimpleName()))
                .openUserInfoActivity(activity, item.getUserId());
    }

    /**
     * Comment taps send code 3 in this feed, while the audio list sends 20 for its comment views.
     */
    private void onCommentClick(RecommendationModel item, BaseViewHolder helper, View v) {
        itemClickListener.onClick(item, 3,
                helper.getView(R.id.warm_discover_item_comment_number));
    }

    private void onPraiseClick(RecommendationModel item, BaseViewHolder helper, View v) {
        itemClickListener.onClick(item, 2,
                helper.getView(R.id.warm_discover_item_zan),
                helper.getView(R.id.warm_discover_item_zan_number));
    }

    private void onMoreClick(RecommendationModel item, View v) {
        this.itemClickListener.onClick(item, 1);
    }

    private void loadCoverImage(final ImageView view, final String coverUrl) {
        // The bitmap arrives in a callback, so the view's size, image and visibility change only
        // once loading has produced a bitmap.
        ImageLoadUtils.loadBitmap(view.getContext(), coverUrl, false, bitmap ->
                applyCoverBitmap(view, coverUrl, bitmap));
    }

    private static void applyCoverBitmap(final ImageView view, final String coverUrl, final Bitmap bitmap) {
        // The height is derived from the bitmap for a target width of twice itemWidth and written
        // into the layout params before the image is set.
        final int height = ImageUtils.scaleHeightForScreen(bitmap, itemWidth * 2);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;

        view.setLayoutParams(params);
        view.setImageBitmap(ImageUtils.roundCorners(bitmap, 10));
        view.setVisibility(View.VISIBLE);

        // The check ignores case: a URL ending in "cover.gif" becomes "COVER.GIF" and matches, so
        // loadGif is called on the same view after the still bitmap.
        if (coverUrl.toUpperCase().endsWith(".GIF")) {
            ImageLoadUtils.loadGif(view, coverUrl);
        }
    }

    private static void placeholderClick(final View v) {
    }

    private void bindTags(BaseViewHolder helper, final RecommendationModel item) {

        String tag = "";
        List<String> stringList = item.getTag();
        // Only the first tag is shown; a null or empty list, or an empty first tag, hides the
        // label with setVisible, which keeps its space in the layout.
        if (stringList != null && !stringList.isEmpty()) {
            tag = stringList.get(0);
        }
        if (TextUtils.isEmpty(tag)) {
            helper.setVisible(R.id.warm_discover_item_user_tag, false);
        } else {
            helper.setVisible(R.id.warm_discover_item_user_tag, true);
            helper.setText(R.id.warm_discover_item_user_tag, tag);
            // The empty listener makes the label clickable, so a tap on it is handled there rather
            // than by the row's click listener.
            helper.getView(R.id.warm_discover_item_user_tag).setOnClickListener(DiscoverItemAdapter::placeholderClick);
        }

        final MsgThumbImageView image = helper.getView(R.id.warm_discover_item_article_image);
        // Sizing waits until the view reports its width; meanwhile the placeholder drawable is set
        // and the cover is requested through resizeImageUrl with 300.
        image.setWidthListener(x -> resizeCover(image, item, x));
        image.setBlendDrawable(R.drawable.base_image_placeholder_radius_6);
        ImageLoadUtils.load(image, (Object) ImageUrlUtils.resizeImageUrl(item.getCover_img_url(), 300));
    }

    private static void resizeCover(final MsgThumbImageView image, final RecommendationModel item, final int width) {
        // Requires the cover to sit in a ConstraintLayout; the height is derived from the item's
        // stored image width and height for the reported width.
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) image.getLayoutParams();

        params.width = width;
        params.height = ImageUtils.scaleHeight(item.getImageWidth(), item.getImageHeight(), width);

        image.setLayoutParams(params);
    }

    private void bindVideo(final MsgThumbImageView image, final RecommendationModel item) {
        // Video rows get the same placeholder and resized cover as articles but no width listener,
        // so their size comes from the layout alone.
        image.setBlendDrawable(R.drawable.base_image_placeholder_radius_6);
        ImageLoadUtils.load(image, (Object) ImageUrlUtils.resizeImageUrl(item.getCover_img_url(), 300));
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Ad rows span every column of a staggered grid; a holder without layout params yet, or
        // under another layout manager, is left unchanged.
        if (holder.getItemViewType() == -1) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params == null) {
                return;
            } else if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    /**
     * Starts with null data; rows arrive through setNewData or addData, which both merge in the
     * discovery ads.
     */
    protected DiscoverItemAdapter() {
        super(null);
    }
}
