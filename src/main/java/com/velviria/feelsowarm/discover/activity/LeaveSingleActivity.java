/*
 * Shows the singles zone: a two-column staggered list of articles with pull-to-refresh and
 * load-more, plus advertisements, a friends-room banner and popularity lists that the adapter
 * shows alongside. loadPage drives all requests. A refresh resets the page counter to 1, clears
 * the list and fetches the three side sections, and every call then fetches the article page whose
 * number is held in page. onArticlesLoaded ends the refresh or load-more animation, hands the
 * results to the adapter and advances page. Item clicks are dispatched by type code, and event bus
 * messages, received because onCreate registered the activity, are passed to the PublicItemBinder.
 */
package com.velviria.feelsowarm.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.annimon.stream.Optional;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.AdvertisementData;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.PublicItemBinder;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.adapter.LeaveSingleAdapter;
import com.velviria.feelsowarm.discover.api.DiscoverApi;
import com.velviria.feelsowarm.discover.model.ArticleNewListModel;
import com.velviria.feelsowarm.discover.model.PopularityCommentListModel;
import com.velviria.feelsowarm.discover.model.PopularityCommentModel;
import com.velviria.feelsowarm.discover.util.StaggeredGridSpacingItemDecoration;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.mine.MineService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mmc.util.DensityUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeaveSingleActivity extends BaseWarmFeelingActivity
        implements PublicItemClickListener, OnLoadMoreListener, OnRefreshListener {
    private RecyclerView recyclerView;
    private LeaveSingleAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private PublicItemBinder helper;
    /**
     * Number of the next article page to request. A refresh resets it to 1, and it advances only
     * after a non-empty page arrives.
     */
    private int page = 1;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LeaveSingleActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
        helper = PublicItemBinder.create();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.discover_activity_leave_single;
    }

    @Override
    protected void initViews() {
        // Uses the adapter and the refresh layout created in initData, so initData has to run
        // before this.
        loadPage(true);
    }

    @Override
    protected void initData() {
        // 脱单恋爱专区总标题
        setCustomTitle("脱单恋爱专区", 17f, 0xFF030303);
        recyclerView = findViewById(R.id.discover_activity_out_of_single_list);
        refreshLayout = findViewById(R.id.discover_activity_out_of_single_refreshlayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        ClassicsWarmHeader header = new ClassicsWarmHeader(getActivity());
        // The header spans the full screen width and is 120 dp tall.
        refreshLayout.setRefreshHeader(header, getResources().getDisplayMetrics().widthPixels, DensityUtil.dp2px(120.0f)); // 可设定高度;
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        adapter = new LeaveSingleAdapter(this);
        adapter.setItemClickListener(this);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Adds 12 dp of spacing between the two columns, converted to pixels for this screen.
        recyclerView.addItemDecoration(new StaggeredGridSpacingItemDecoration(2, DensityUtils.dip2px(getActivity(), 12f)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(PublicItemBaseModel itemData, int type, Object... args) {
        switch (type) {
            case 0:
                itemData.setObjType(1);
                ItemMoreDialog.openItemDetail(getActivity(), itemData);
                PageLoadTracker.onEvent("V093_Singlezone_articlecontent_click");
                break;
            case 21:
                openUserInfo(itemData.getUserId());
                break;
            case 2:
                ItemMoreDialog.praiseIfAllowed(getActivity(), itemData, this, args);
                break;
            case 3:
                // Binds the item and the click arguments to the helper before the dialog opens.
                // The same helper receives every event bus message in onReceiveEvent.
                helper.bind(itemData, args);
                ItemMoreDialog.showCommentDialog(getSupportFragmentManager(), itemData);
                break;
        }
    }

    private void openUserInfo(String userId) {
        ((MineService) Router.getInstance().getService(MineService.class.getSimpleName()))
                .openUserInfoActivity(LeaveSingleActivity.this, userId);
    }

    private void requestAdvertisement() {
        HttpApi.requestAdvertisement(this, getTagName(), this::onAdvertisementLoaded);
    }

    private void onAdvertisementLoaded(AdvertisementData rst) {
        // A null result, a request error or a missing list leaves the current advertisements in
        // place.
        if (rst == null || rst.isRequestError()) {
            return;
        }
        List<AdvertisementModel> items = rst.getSingleZoneAdvertisement();
        if (items == null) {
            return;
        }
        adapter.setAdvertisements(items);
    }

    private void requestFriendsRoom() {
        HttpApi.requestMakeFriendsRoom(getActivity(), getTagName(),
                rst -> LeaveSingleActivity.this.onFriendsRoomLoaded(rst));
    }

    private void onFriendsRoomLoaded(Optional<MakeFriendsRoomModel> rst) {
        // A null Optional leaves the banner untouched. An empty Optional or a null room list
        // becomes an empty list, because map wraps a null result as empty.
        if (rst == null) {
            return;
        }
        List items = rst.map(MakeFriendsRoomModel::getMakeFriendsRoomDataList)
                .orElseGet(Collections::emptyList);
        adapter.setBannerItems(items);
    }

    private void requestPopularityComments() {
        DiscoverApi.loadPopularityComments(getActivity(), getTagName(),
                rst -> LeaveSingleActivity.this.onPopularityLoaded(rst));
    }

    private void onPopularityLoaded(Optional<PopularityCommentModel> rst) {
        if (rst == null) {
            return;
        }
        // Both lists come from the same nested model. A missing model, comment list or inner list
        // yields an empty list for that adapter setter.
        List companyPersons = rst
                .map(PopularityCommentModel::getPopularityCommentList)
                .map(PopularityCommentListModel::getCompanyPersonModelDataList)
                .orElseGet(Collections::emptyList);
        adapter.setCompanyPersons(companyPersons);
        List popularityList = rst
                .map(PopularityCommentModel::getPopularityCommentList)
                .map(PopularityCommentListModel::getPopularityModelDataList)
                .orElseGet(Collections::emptyList);
        adapter.setPopularityList(popularityList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(EventMessage event) {
        helper.onMessage(event);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadPage(false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadPage(true);
    }

    private void loadPage(boolean refresh) {
        // A refresh resets paging and clears old items before any request, so the article callback
        // sees page 1, and the side sections are reloaded as well. Load-more skips all of this and
        // reuses the current page.
        if (refresh) {
            page = 1;
            adapter.setNewData(new ArrayList<>());
            requestAdvertisement();
            requestFriendsRoom();
            requestPopularityComments();
        }
        // page is read when the request is made. For example, after the first successful load page
        // is 2, so the next load-more asks for page 2.
        DiscoverApi.loadArticleList(getActivity(), getTagName(), page,
                rst -> LeaveSingleActivity.this.onArticlesLoaded(refresh, rst));
    }

    private void onArticlesLoaded(boolean refresh, ArticleNewListModel rst) {
        // On a failed request page keeps its value, so the next load-more asks for the same page
        // again.
        if (rst == null) {
            ToastUtils.getInstance().show(getActivity(), R.string.get_date_fail_retry);
            if (refresh) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            return;
        }
        if (refresh) {
            ToastUtils.getInstance().show(getActivity(), R.string.already_update);
        }

        // An empty page only ends the animation. On page 1 it ends the refresh silently; on later
        // pages it ends load-more and shows the no-more-data toast. page is not advanced.
        if (rst.getList().isEmpty()) {
            if (page != 1) {
                refreshLayout.finishLoadMore();
                ToastUtils.getInstance().show(getActivity(), R.string.no_more_data);
            } else {
                refreshLayout.finishRefresh();
            }
            return;
        }
        // The animation to end is chosen from page: page 1 ends the refresh and any later page
        // ends load-more.
        if (page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        // Passes this page's articles to the adapter, then advances page so that the next
        // load-more asks for the following one. For example, loading page 3 moves page to 4.
        adapter.setAllItems(rst.getList());
        page++;
    }

    @Override
    public boolean isActionBarEnabled() {
        return true;
    }
}
