/*
 * Feeds a multi-type discovery list in which each item type is mapped to its own layout.
 * setNewData and addData merge discovery advertisements into each data set or page through
 * AdvertisementHelper. If enough companion persons were stored through setCompanyPersons
 * beforehand, setNewData also inserts one placeholder row of type -3. convert branches on each
 * row's view type: the -3 row hands the stored companion list to an EmotionalCompanionshipView,
 * type 13 goes to DiscoverItemBinder, -1 loads an ad bitmap and sizes the view to it, 6 fills a
 * live card, and the rest fill article or video cards. Taps either reach the
 * PublicItemClickListener with an action code or open a user profile through the router's
 * MineService, and the SVGA play-state callbacks rebind every row when the flag changes.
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
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.bean.CompanyPersonModel;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.DetailModel.RecommendationModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.DiscoverItemBinder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUrlUtils;
import com.velviria.feelsowarm.base.util.ImageUtils;
import com.velviria.feelsowarm.base.util.ListUtils;
import com.velviria.feelsowarm.base.util.SvgaAnimatorHelper;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.base.view.NumberPeopleView;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.ui.EmotionalCompanionshipView;
import com.velviria.feelsowarm.service.helper.AdvertisementHelper;
import com.velviria.feelsowarm.service.mine.MineService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import oms.mmc.util.DensityUtils;

/**
 * 发现Adapter
 *
 */
public class DiscoverNewAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements SvgaAnimatorHelper.ISvgaPlayState {
    /**
     * Used for the dp conversion, the companion view, DiscoverItemBinder and profile navigation.
     */
    private final Activity activity;
    /**
     * Static so the static displayImage can read it; each constructor overwrites it with 12dp in
     * pixels, roughly 36 on a 3x-density screen.
     */
    private static int itemSpacing;

    // 情感陪伴阈值（大于等于显示，否则不显示）,测试时为1，正式为3
    public static final int accompanyThreshold = BaseApplication.TEST_URL ? 1 : 3;
    //情感陪伴数据
    private List<CompanyPersonModel> companyPersons;

    /**
     * Every click handler calls this without a null check, so it must be set before the user can
     * tap a row.
     */
    private PublicItemClickListener clickListener;

    /**
     * Starts with null data; rows arrive through setNewData or addData after the item types are
     * registered.
     */
    public DiscoverNewAdapter(Activity activity) {
        super(null);
        this.activity = activity;
        itemSpacing = DensityUtils.dip2px(this.activity, 12.0F);
        registerItemTypes();
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public DiscoverNewAdapter setPublicItemClickListener(PublicItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * Pairs each item-type value with its row layout; the -3 row is built by setNewData itself
     * rather than coming from the incoming data.
     */
    private void registerItemTypes() {
        addItemType(3, R.layout.base_item_video);
        addItemType(1, R.layout.base_item_article);
        addItemType(6, R.layout.base_item_live_new);
        addItemType(-1, R.layout.base_item_ad);
        addItemType(-3, R.layout.discover_item_accompany_list);
        addItemType(13, R.layout.base_item_datingroom);
    }


    /**
     * Replaces the whole list: ads are merged in against an empty previous list (data may be
     * null), then the result is copied into an ArrayList so the companion row can be inserted.
     * With the threshold at 3, two stored persons add no module, while three add one bare
     * PublicItemBaseModel whose only content is its type.
     */
    @Override
    public void setNewData(@Nullable List<MultiItemEntity> data) {
        List<MultiItemEntity> mergedData = AdvertisementHelper.mergeAdvertisements(true, Collections.emptyList(), data, AdvertisementHelper.getDiscoveryAdvertisements());
        List<MultiItemEntity> newData = new ArrayList<>(mergedData);
        //在情感陪伴阈值以上添加情感陪伴模块,测试时为1，正式为3
        if (companyPersons != null && companyPersons.size() >= accompanyThreshold) {
            List<Integer> integerList = Arrays.asList(6, 13);
            int liveItemPosition = ListUtils.findTypePosition(newData, integerList);
            // List.add accepts indexes up to size, and an index equal to size appends the module
            // at the end.
            if (liveItemPosition <= newData.size()) {
                PublicItemBaseModel publicItemBaseModel = new PublicItemBaseModel();
                publicItemBaseModel.setItemType(-3);
                newData.add(liveItemPosition, publicItemBaseModel);
            }
        }
        // The base adapter receives the merged, possibly extended list, not the caller's list.
        super.setNewData(newData);
    }

    /**
     * Later pages get ads placed relative to the rows already shown, and no companion module is
     * added here.
     */
    @Override
    public void addData(@NonNull Collection<? extends MultiItemEntity> newData) {
        List<MultiItemEntity> mergedData = AdvertisementHelper.mergeAdvertisements(false, getData(), newData, AdvertisementHelper.getDiscoveryAdvertisements());
        super.addData(new ArrayList<MultiItemEntity>(mergedData));
    }

    /**
     * Binds one row; the type is read from the adapter at the holder's layout position and chosen
     * before any cast, so each branch may assume its entity class.
     */
    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity rawItem) {

        int itemType = getItemViewType(helper.getLayoutPosition());
        /*
        discover_item_accompany_list为情感陪伴列表
         */
        if (itemType == -3) {
            // Reads the current companyPersons on every bind, so a list set later shows on the
            // next rebind of this row.
            EmotionalCompanionshipView emotionalCompanionshipView = helper.getView(R.id.discover_item_accompany_list);
            emotionalCompanionshipView.setData(activity, companyPersons);
            return;
        }

        // Type 13 returns before the generic whole-row click below and uses the two-argument
        // listener overload instead.
        if (13 == itemType) {
            DiscoverItemBinder.bindItem(activity, helper, rawItem);
            SvgaAnimatorHelper.bind(this, helper.getView(R.id.base_item_numberpeopleview));
            helper.itemView.setOnClickListener(v -> onEntityClick(rawItem, v));
            return;
        } else if (rawItem instanceof PublicItemBaseModel) {
            // Rows whose entity is a PublicItemBaseModel report a whole-row tap as action 0.
            helper.itemView.setOnClickListener(v -> onPublicItemClick(rawItem, v));
        }

        if (itemType == -1) {
            // The cast throws ClassCastException if a -1 row is not an AdvertisementModel.
            AdvertisementModel advertisementModel = AdvertisementModel.class.cast(rawItem);
            ImageView target = helper.getView(R.id.discover_item_ad_img);
            String imageUrl = advertisementModel.getImageUrl();
            loadImage(target, imageUrl);
            return;
        }

        // Every remaining type, 6, 1 or 3, must carry a RecommendationModel or this cast throws.
        RecommendationModel model = RecommendationModel.class.cast(rawItem);
        if (itemType == 6) {

            // getType must be non-null; the value "live" shows the playing view, anything else the
            // replay label.
            boolean playingVisible = model.getType().equals("live");
            helper.setVisible(R.id.base_item_live_playing_view, playingVisible);
            helper.setVisible(R.id.base_item_live_playing_img_replay, !playingVisible);

            helper.setText(R.id.base_item_live_title, model.getTheme());
            helper.setText(R.id.base_item_live_user_name, model.getUserName());

            // A join base of 0 is treated as 3, so 40 listens with base 0 display 120, and with
            // base 2 display 80.
            if (model.getExtend() != null) {
                int join_base = model.getExtend().getJoin_base();
                join_base = join_base == 0 ? 3 : join_base;
                if (playingVisible) {
                    NumberPeopleView view = helper.getView(R.id.base_item_numberpeopleview);
                    view.setNumber(model.getExtend().getListened_num() * join_base);
                    SvgaAnimatorHelper.bind(this, helper.getView(R.id.base_item_numberpeopleview));
                } else {
                    Random random = new Random();
                    helper.setText(R.id.base_item_live_playing_img_replay,
                            String.format("回放 %1$s 听过", (model.getExtend().getListened_num() * join_base) + random.nextInt(1)));
                }
            }

            // The live cover uses the medium image URL and the avatar the small one.
            MsgThumbImageView itemImage = helper.getView(R.id.base_item_live_image);
            itemImage.setBlendDrawable(R.drawable.base_image_placeholder_radius_6);
            ImageLoadUtils.loadImage(itemImage, ImageUrlUtils.getMediumImageUrl(model.getImage_url()));
            ImageLoadUtils.loadAvatar(helper.getView(R.id.base_item_live_user_head), ImageUrlUtils.getSmallImageUrl(model.getAvatar()));
            // Tapping the live host's avatar opens that user's profile.
            helper.getView(R.id.base_item_live_user_head).setOnClickListener(v -> onAvatarClick(model, v));
        } else {
            ((ImageView) helper.getView(R.id.warm_discover_item_zan))
                    .setImageResource(model.isPraise() ? R.drawable.base_ic_like_pre : R.drawable.base_ic_like);
            // Article and video cards share this branch; the comment icon and its count share one
            // listener, as do the like icon and its count.
            ImageLoadUtils.loadAvatar(helper.getView(R.id.warm_discover_item_head), model.getAvatar());
            helper.setOnClickListener(R.id.warm_discover_item_head, v -> onUserClick(model, v));
            // The count view is handed over so the listener can update the shown number.
            View.OnClickListener commentListener = v -> onCommentClick(model, helper, v);
            helper.setOnClickListener(R.id.warm_discover_item_comment, commentListener);
            helper.setOnClickListener(R.id.warm_discover_item_comment_number, commentListener);
            View.OnClickListener likeClick = v -> onLikeClick(model, helper, v);
            helper.setOnClickListener(R.id.warm_discover_item_zan, likeClick);
            helper.setOnClickListener(R.id.warm_discover_item_zan_number, likeClick);
            helper.setOnClickListener(R.id.discover_item_more, v -> onMoreClick(model, v));

            TextView titleView = helper.getView(R.id.warm_discover_item_title);
            // Only articles show a tag, and only the first one; a null, empty or blank-string
            // first tag hides the tag view.
            if (itemType == 1) {
                String tagString = "";
                List<String> tags = model.getTag();
                if (tags != null && !tags.isEmpty()) {
                    tagString = tags.get(0);
                }
                if (TextUtils.isEmpty(tagString)) {
                    helper.setVisible(R.id.warm_discover_item_user_tag, false);
                } else {
                    helper.setVisible(R.id.warm_discover_item_user_tag, true);
                    helper.setText(R.id.warm_discover_item_user_tag, tagString);
                    // The empty listener makes the tag clickable, so a tap on it is consumed by
                    // the tag instead of reaching the whole-row click.
                    helper.getView(R.id.warm_discover_item_user_tag).setOnClickListener(v -> ignoreView(v));
                }
            }

            helper.setText(R.id.warm_discover_item_title, model.getTitle());
            // The boolean is the visible flag: the signature line shows when it has text and is
            // GONE otherwise.
            helper.setGone(R.id.warm_discover_item_user_des, !TextUtils.isEmpty(model.getSignature()));
            helper.setText(R.id.warm_discover_item_user_des, model.getSignature());
            helper.setText(R.id.warm_discover_item_username, model.getUserName());

            helper.setText(R.id.warm_discover_item_comment_number, String.valueOf(model.getCommentNum()));
            helper.setText(R.id.warm_discover_item_zan_number, String.valueOf(model.getPraiseNum()));

            // Article covers get their height from the image's aspect ratio once the view knows
            // its width; video covers keep their layout size.
            switch (itemType) {
                case 1:
                    MsgThumbImageView itemImage = helper.getView(R.id.warm_discover_item_article_image);
                    // Runs when the view reports its measured width, because the height cannot be
                    // derived before that.
                    itemImage.setWidthListener(width -> applyImageRatio(itemImage, model, width));
                    itemImage.setBlendDrawable(R.drawable.base_image_placeholder_radius_6);
                    ImageLoadUtils.loadImage(itemImage, ImageUrlUtils.getMediumImageUrl(model.getCover_img_url()));
                    break;
                case 3:
                    MsgThumbImageView videoImage = helper.getView(R.id.warm_discover_item_video);
                    videoImage.setBlendDrawable(R.drawable.base_image_placeholder_radius_6);
                    ImageLoadUtils.loadImage(videoImage, ImageUrlUtils.getMediumImageUrl(model.getCover_img_url()));
                    break;
            }
        }
    }

    /**
     * No-op target whose only job is to make the tag view consume its taps.
     */
    private static void ignoreView(View v) {
    }

    /**
     * Action 0 through the two-argument listener overload, used only by type-13 rows.
     */
    private void onEntityClick(MultiItemEntity onItemClick, View view) {
        clickListener.onClick(onItemClick, 0);
    }

    /**
     * Action 0 with an empty extras array.
     */
    private void onPublicItemClick(MultiItemEntity onItemClick, View view) {
        clickListener.onClick((PublicItemBaseModel) onItemClick, 0, new Object[0]);
    }

    private void onAvatarClick(RecommendationModel model, View view) {
        openUserProfile(model.getUserId());
    }

    private void onUserClick(RecommendationModel model, View view) {
        openUserProfile(model.getUserId());
    }

    /**
     * Action 3, passing the comment count view.
     */
    private void onCommentClick(RecommendationModel model, BaseViewHolder helper, View v) {
        clickListener.onClick(model, 3,
                helper.getView(R.id.warm_discover_item_comment_number));
    }

    /**
     * 点赞
     *
     * @param model 内容 item 数据
     */
    private void onLikeClick(RecommendationModel model, BaseViewHolder helper, View v) {
        // Action 2, passing the like icon and like count so the listener can toggle both.
        clickListener.onClick(model, 2,
                helper.getView(R.id.warm_discover_item_zan),
                helper.getView(R.id.warm_discover_item_zan_number));
    }

    /**
     * Action 1 with no extra views.
     */
    private void onMoreClick(RecommendationModel model, View v) {
        clickListener.onClick(model, 1, new Object[0]);
    }

    /**
     * Assumes the image sits in a ConstraintLayout, or the cast throws; the height comes from
     * ImageUtils.scaleHeight using the model's stored image size and the measured width.
     */
    private static void applyImageRatio(MsgThumbImageView itemImage, RecommendationModel model, int realWidth) {
        ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) itemImage.getLayoutParams();
        imageLayoutParams.width = realWidth;
        imageLayoutParams.height = ImageUtils.scaleHeight(model.getImageWidth(), model.getImageHeight(), realWidth);
        itemImage.setLayoutParams(imageLayoutParams);
    }

    /**
     * The bitmap arrives asynchronously, and sizing happens in the callback once the real
     * dimensions are known.
     */
    private void loadImage(ImageView imageView, String url) {
        ImageLoadUtils.loadBitmap(imageView.getContext(), url, false, resource -> displayImage(imageView, url, resource));
    }

    /**
     * The height is scaled for the screen width minus twice the item spacing, one gap per side.
     * The static image gets rounded corners of radius 10, and a URL ending in .gif (any case) is
     * then also loaded as an animated GIF into the same view.
     */
    private static void displayImage(ImageView imageView, String imageUrl, Bitmap bitmap) {
        int maxHeight = ImageUtils.scaleHeightForScreen(bitmap, itemSpacing * 2);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = maxHeight;
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(ImageUtils.roundCorners(bitmap,10));
        imageView.setVisibility(View.VISIBLE);
        if (imageUrl.toUpperCase().endsWith(".GIF")) {
            ImageLoadUtils.loadGif(imageView, imageUrl);
        }
    }

    /**
     * The service is looked up by its simple class name, and the result is used without a null
     * check.
     */
    private void openUserProfile(String userId) {
        MineService service = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        service.openUserInfoActivity(activity, userId);
    }

    /**
     * 设置情感陪伴数据
     */
    public void setCompanyPersons(List<CompanyPersonModel> companyPersons) {
        // Only stored: the module is inserted at the next setNewData, and the list reaches the
        // view when the -3 row is next bound.
        this.companyPersons = companyPersons;
    }

    /**
     * Ad and companion rows span every column of a StaggeredGridLayoutManager; the instanceof
     * check also rules out null params and other layout managers.
     */
    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        if (type == -1 || type == -3) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;
                params.setFullSpan(true);
            }
        }
    }

    /**
     * Only a real change triggers notifyDataSetChanged, so repeated reports of the same state cost
     * nothing.
     */
    @Override
    public void setSvgaPlayState(boolean playing) {
        if (playing != svgaPlaying) {
            svgaPlaying = playing;
            notifyDataSetChanged();
        }
    }

    /**
     * Starts as playing until the helper reports otherwise.
     */
    private boolean svgaPlaying = true;

    @Override
    public boolean isSvgaPlaying() {
        return svgaPlaying;
    }
}
