/*
 * Builds the single-zone discovery list as one multi-type adapter whose rows are either data items
 * or placeholders that only carry a type. Setters such as setAdvertisements, setPopularityList and
 * setCompanyPersons store a list in a field, then insert a PublicItemBaseModel whose type tells
 * bindItem which stored list to hand to a custom view at bind time. Each insert index comes from
 * passing the current data and a list of types to ListUtils.getInsertPosition. Banner, popularity
 * and companion rows are made full-span on attach under a staggered grid, and tapping a
 * friends-room row opens that room and closes the activity.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.bean.CompanyPersonModel;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomData;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.DiscoverItemBinder;
import com.velviria.feelsowarm.base.util.ListUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.model.ArticleNewListModel;
import com.velviria.feelsowarm.discover.model.PopularityModel;
import com.velviria.feelsowarm.discover.ui.BannerView;
import com.velviria.feelsowarm.discover.ui.EmotionalCompanionshipView;
import com.velviria.feelsowarm.discover.ui.PopularityListView;
import com.velviria.feelsowarm.service.friends.FriendsService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LeaveSingleAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Minimum list size the popularity and companion setters accept: 1 when
     * BaseApplication.TEST_URL is true, else 3, so outside that mode a list of 2 adds no row.
     */
    private static final int minItemCount = BaseApplication.TEST_URL ? 1 : 3;

    /**
     * Context for every binder, view and service call, and the activity finished after a
     * friends-room tap.
     */
    private Activity activity;

    /**
     * Read at bind time for article rows, so a listener set later only reaches rows bound after
     * that.
     */
    private PublicItemClickListener itemClickListener;

    /**
     * Backing lists for the placeholder rows of type -1, 103 and 102; each changes only through a
     * setter call whose list passes its check.
     */
    private List<AdvertisementModel> advertisements;
    private List<CompanyPersonModel> companyPersons;
    private List<PopularityModel> popularityList;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Binding goes through bindItem, which switches on the holder's view type rather than on
        // the item.
        bindItem(helper, (MultiItemEntity) item);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        BaseViewHolder helper = (BaseViewHolder) holder;
        onViewAttachedToWindow(helper);
    }

    public LeaveSingleAdapter(Activity activity) {
        super(null);
        this.activity = activity;
        registerItemTypes();
        // Every row tap goes to onItemClicked, but only friends-room rows react; itemClickListener
        // is only handed to the article binder.
        setOnItemClickListener(this::onItemClicked);
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        MultiItemEntity item = (MultiItemEntity) getItem(position);
        onFriendsRoomClick(item);
    }

    public void setItemClickListener(PublicItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // Item types: -1 banner, 13 friends room, 102 popularity list, 103 companion list, 104 article
    private void registerItemTypes() {
        addItemType(-1, R.layout.discover_activity_leavesingle_banner_view);
        addItemType(13, R.layout.base_item_datingroom);
        addItemType(102, R.layout.discover_item_popularity_list);
        addItemType(103, R.layout.discover_item_accompany_list);
        addItemType(104, R.layout.base_item_article);
    }

    /**
     * Placeholder rows carry no data of their own, so types -1, 102 and 103 bind the stored field
     * lists, while types 13 and 104 bind the item itself.
     */
    protected void bindItem(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case -1:
                BannerView bannerView = helper.getView(R.id.discover_activity_leavesingle_banner_view);
                bannerView.setData(activity, advertisements);
                break;

            case 13:
                DiscoverItemBinder.bindItem(activity, helper, item);
                break;

            case 102:
                PopularityListView popularityListView = helper.getView(R.id.discover_item_popularity_list_a);
                popularityListView.bindData(activity, popularityList, "V093_Singlezone_Popularpeople_click");
                break;

            case 103:
                EmotionalCompanionshipView emotionalCompanionshipView = helper.getView(R.id.discover_item_accompany_list);
                emotionalCompanionshipView.setDataWithTitle(activity, companyPersons, "V093_Singlezone_Emotioncompany_click");
                break;

            case 104:
                // Any type-104 item must be an ArticleList, or this cast fails.
                ArticleNewListModel.ArticleList article = (ArticleNewListModel.ArticleList) item;
                DiscoverItemBinder.bindArticleItem(activity,
                        helper,
                        itemClickListener,
                        article,
                        article.getCover_img_url(),
                        Pair.create(article.getCover_img_width(), article.getCover_img_height()),
                        article.isOriginal(),
                        false,
                        "",
                        article.getTag());
                break;
        }
    }

    /**
     * Acts only on type-13 items that are MakeFriendsRoomData: it opens the room by id through
     * FriendsService, logs the click event, then finishes this activity; any other row, or a null
     * item, is ignored.
     */
    private void onFriendsRoomClick(MultiItemEntity item) {
        if (item == null) {
            return;
        }

        if (13 == item.getItemType()) {
            if (item instanceof MakeFriendsRoomData) {
                MakeFriendsRoomData dating = (MakeFriendsRoomData) item;
                ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(dating.getId());
                PageLoadTracker.onEvent("V093_Singlezone_friendshiphall_click");
                activity.finish();
            }
        }
    }

    /**
     * Example: with minItemCount 3, a list of 5 is stored and a new type-103 row is inserted; a
     * list of 2 or null leaves both the field and the rows unchanged. Each passing call inserts
     * another row.
     */
    public void setCompanyPersons(List<CompanyPersonModel> companyPersons) {
        if (companyPersons == null || companyPersons.size() < minItemCount) {
            return;
        }
        this.companyPersons = companyPersons;
        PublicItemBaseModel publicItemBaseModel = new PublicItemBaseModel();
        publicItemBaseModel.setItemType(103);

        final int position = findPositionOfType(Arrays.asList(
                -1,
                13,
                102));

        addData(position, publicItemBaseModel);
    }

    /**
     * Same flow as setCompanyPersons, with type 102 and a lookup over types -1 and 13 only.
     */
    public void setPopularityList(List<PopularityModel> popularityList) {
        if (popularityList == null || popularityList.size() < minItemCount) {
            return;
        }
        this.popularityList = popularityList;
        PublicItemBaseModel publicItemBaseModel = new PublicItemBaseModel();
        publicItemBaseModel.setItemType(102);

        final int position = findPositionOfType(Arrays.asList(
                -1,
                13));

        addData(position, publicItemBaseModel);
    }

    /**
     * Needs at least one advertisement rather than minItemCount, and places the banner row at
     * index 0, ahead of every row already added.
     */
    public void setAdvertisements(List<AdvertisementModel> advertisements) {
        if (advertisements == null || advertisements.isEmpty()) {
            return;
        }
        this.advertisements = advertisements;
        PublicItemBaseModel publicItemBaseModel = new PublicItemBaseModel();
        publicItemBaseModel.setItemType(-1);

        addData(0, publicItemBaseModel);
    }

    /**
     * Inserts the whole list as one batch at the index computed over all five registered types; a
     * null or empty list adds nothing.
     */
    public void setAllItems(List<? extends MultiItemEntity> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        final int position = findPositionOfType(Arrays.asList(
                -1,
                13,
                102,
                103,
                104));

        addData(position, items);
    }

    /**
     * Like setAllItems, but the lookup is given only the banner type.
     */
    public void setBannerItems(List<? extends MultiItemEntity> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        final int position = findPositionOfType(Collections.singletonList(
                -1));

        addData(position, items);
    }

    /**
     * getData is the adapter's current list, so the index reflects rows already inserted by
     * earlier setter calls.
     */
    private int findPositionOfType(List<Integer> itemTypes) {
        List itemList = getData();
        return ListUtils.getInsertPosition(itemList, itemTypes);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder helper) {
        super.onViewAttachedToWindow(helper);
        // Only the staggered grid's layout params carry a full-span flag, so under any other
        // layout manager this does nothing.
        if (isFullSpanType(helper.getItemViewType())) {
            ViewGroup.LayoutParams lp = helper.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                sglp.setFullSpan(true);
            }
        }
    }

    /**
     * Banner (-1), popularity (102) and companion (103) rows span all columns; friends-room (13),
     * article (104) and any other type take one column.
     */
    private boolean isFullSpanType(int type) {
        switch (type) {
            case -1:
                return true;

            case 13:
                return false;

            case 102:
            case 103:
                return true;

            case 104:
                return false;

            default:
                break;
        }
        return false;
    }
}
