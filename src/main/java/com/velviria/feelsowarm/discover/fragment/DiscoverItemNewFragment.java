/*
 * Shows the discover feed for one category in a two-column staggered grid with pull-to-refresh and
 * load-more, and routes item taps to other modules and analytics events. loadData zips a list of
 * cold Observables, each of which makes one network request when subscribed, emits a single
 * Optional and then completes. The first page zips friend rooms, accompany persons and
 * recommendations and merges them with mergeResults, while later pages zip only the recommendation
 * feed and unwrap it with extractFirstPage. showResult puts the result into the adapter and
 * advances pageIndex, which the feed source reads at subscription time to choose the page. Audio,
 * the event bus registration and the latest subscription are released in onPause and onDestroy.
 */
package com.velviria.feelsowarm.discover.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.bean.CompanyPersonModel;
import com.velviria.feelsowarm.base.bean.DetailModel.AccompanyRecommendModel;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.DetailModel.RecommendationModel;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomData;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.ui.ClassicsWarmFooter;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.AudioPlayController;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.PublicItemBinder;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SupplierUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.base.view.StaggeredGridSpacingItemDecorationTwoColumn;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.adapter.DiscoverNewAdapter;
import com.velviria.feelsowarm.discover.api.DiscoverApi;
import com.velviria.feelsowarm.discover.callback.IOnRefreshListener;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.main.MainService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both item-click callbacks used by the adapter and the refresh callbacks of
 * IOnRefreshListener; each callback ends either in loadData or in navigation and analytics.
 */
public class DiscoverItemNewFragment extends BaseVpLazyFragment implements PublicItemClickListener, IOnRefreshListener {
    /**
     * Request tag sent with the recommendation feed call; the room and tagged calls pass getTag()
     * instead.
     */
    private static final String fragmentTag = DiscoverItemNewFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private PlatLoadStateView loadStateView;
    private DiscoverNewAdapter adapter;

    /**
     * Next page to request, starting at 1. Refreshes reset it, only a non-empty result in
     * showResult advances it, and loadFeed reads it when the feed source is subscribed.
     */
    private int pageIndex = 1;
    /**
     * Category id from the cat_id argument, 0 when that argument is absent; sent with every feed
     * request.
     */
    private int catId;

    /**
     * Receives the item and args of a comment action, and every event bus message delivered to
     * onReceiveEvent.
     */
    private PublicItemBinder binder;

    private AudioPlayController audioPlayer;

    /**
     * Subscription from the most recent loadData call, disposed in onDestroy if it is still
     * active.
     */
    private Disposable disposable;

    /**
     * Order matters: mergeResults reads index 0 as rooms, 1 as accompany persons and 2 as
     * recommendations. The Observables are cold, so reusing this list on each refresh makes fresh
     * requests that see the current pageIndex and catId.
     */
    private List<Observable<Optional<List<? extends MultiItemEntity>>>> firstPageSources = Arrays.asList(roomSource(), taggedSource(), feedSource());

    /**
     * Used for every page after the first; extractFirstPage reads its single result at index 0.
     */
    private List<Observable<Optional<List<? extends MultiItemEntity>>>> loadMoreSources = Collections.singletonList(feedSource());

    private View.OnClickListener retryClickListener = view -> onRetryClick(view);

    /**
     * Follows hidden state from onHiddenChanged and starts out true.
     */
    private boolean visibleToUser = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioPlayer = new AudioPlayController(getActivity());
        // Paired with unregister in onDestroy, so onReceiveEvent gets messages for the whole life
        // of the fragment.
        EventBusUtils.register(this);
        binder = PublicItemBinder.create();
    }

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_layout_list_new, container, false);
    }

    @Override
    public void onFindViews(View view) {
        onPageStart();
        // getInt leaves catId at 0 when cat_id is missing; it has to be set before any load,
        // because the feed request reads it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            catId = arguments.getInt("cat_id");
        }
        recyclerView = view.findViewById(R.id.base_list_rv);
        refreshLayout = view.findViewById(R.id.base_list_refresh);
        loadStateView = view.findViewById(R.id.base_list_wait);
        // Both init calls depend on the views found above.
        initRefreshLayout();
        initRecyclerView();
    }

    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsWarmFooter(getActivity()));
        // Load-more stays off until showResult turns it on after the first result.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(layout -> handleLoadMore(layout));
        refreshLayout.setOnRefreshListener(layout -> handleRefresh(layout));
    }

    private void handleLoadMore(RefreshLayout layout) {
        onLoadMore();
    }

    private void handleRefresh(RefreshLayout layout) {
        onRefresh();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new StaggeredGridSpacingItemDecorationTwoColumn(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(13.0F), com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(7.0F)));
        adapter = new DiscoverNewAdapter(getActivity());
        // The adapter reports taps and actions back through the two onClick overloads.
        adapter.setPublicItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Unwraps a load-more result. Only index 0 is used because loadMoreSources holds one source,
     * and objType 2 entries are dropped as in extractRecommendations.
     */
    private List<? extends MultiItemEntity> extractFirstPage(Object[] results) {
        if (results == null || results.length == 0) {
            return Collections.emptyList();
        }
        List<RecommendationModel> list = extractRecommendations(results[0]);
        return list == null ? Collections.emptyList() : list;
    }

    // Slot 0: friend rooms, slot 1: accompany persons, slot 2: recommendations.
    private List<? extends MultiItemEntity> mergeResults(Object[] results) {
        // x counts the rooms kept from slot 0 so that slot 2 allows at most 2 - x objType 6
        // entries; for example, 3 rooms are cut to 2, x becomes 2 and every objType 6 entry is
        // removed.
        int x = 0;
        // Raw list that mixes room data and RecommendationModel items in display order, with rooms
        // first and recommendations after them.
        List dest = new LinkedList();
        List<CompanyPersonModel> companies = null;
        // Slots are read in index order, so x and companies are already set when slot 2 uses them.
        for (int i = 0; i < results.length; i++) {
            Object object = results[i];
            switch (i) {
                case 0: {
                    if (object instanceof Optional) {
                        List list = (List) SupplierUtils.supplyOptional(() -> asResult(object))
                                .orElseGet(Optional::empty).orElseGet(Collections::emptyList);
                        if (list.size() > 2) {
                            list = list.subList(0, 2);
                        }
                        x = list.size();
                        dest.addAll(list);
                    }
                    break;
                }
                case 1: {
                    if (object instanceof Optional) {
                        companies = (List) SupplierUtils.supplyOptional(() -> asPageResult(object))
                                .orElseGet(Optional::empty).orElseGet(Collections::emptyList);
                        // Accompany persons go to the adapter only when there are at least
                        // accompanyThreshold of them; they are never added to dest.
                        if (companies.size() >= DiscoverNewAdapter.accompanyThreshold) {
                            adapter.setCompanyPersons(companies);
                        }
                    }
                    break;
                }
                case 2: {
                    List<RecommendationModel> list = extractRecommendations(object);
                    // Slot 0 keeps at most 2 rooms, so this limit ranges from 2 down to 0.
                    list = limitLiveItems(list, 2 - x);
                    appendItems(dest, list, companies);
                    break;
                }
                default:
                    break;
            }
        }
        return dest;
    }

    private static Optional asResult(Object object) {
        return (Optional) object;
    }

    private static Optional asPageResult(Object object) {
        return Optional.class.cast(object);
    }

    @Nullable
    private List<RecommendationModel> extractRecommendations(Object result) {
        List<RecommendationModel> list = null;
        if (result instanceof Optional) {
            list = (List) SupplierUtils.supplyOptional(() -> asListResult(result))
                    .orElseGet(Optional::empty).orElseGet(Collections::emptyList);
            Iterator<RecommendationModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (2 == iterator.next().getObjType()) {
                    iterator.remove();
                }
            }
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    private static Optional asListResult(Object result) {
        return Optional.class.cast(result);
    }

    /**
     * Keeps at most maxLives entries of objType 6 and leaves other entries alone. A negative limit
     * counts as 0, null input gives an empty list, and a list without objType 6 entries comes back
     * unchanged. For example, with maxLives 1 the entries [live A, record B, live C] sort to [B,
     * A, C], the first two are removed and only C stays.
     */
    private List<RecommendationModel> limitLiveItems(List<RecommendationModel> list, int maxLives) {
        if (maxLives < 0) {
            maxLives = 0;
        }
        if (list == null) {
            return Collections.<RecommendationModel>emptyList();
        }
        List<RecommendationModel> models = new ArrayList<>();
        for (RecommendationModel model : list) {
            if (6 == model.getObjType()) {
                models.add(model);
            }
        }
        if (models.isEmpty()) {
            return list;
        }
        // Items of type "live" sort last, so the others are removed first.
        Collections.sort(models, (RecommendationModel left, RecommendationModel right) -> compareLiveFirst(left, right));
        // Removes the first size - maxLives sorted entries from the caller's list; with two or
        // fewer entries and maxLives 2, nothing is removed.
        if (models.size() > maxLives) {
            int start = 0;
            int end = models.size() - maxLives;
            list.removeAll(models.subList(start, end));
        }
        return list;
    }

    /**
     * Returns 1 when only x is live, 0 when both are live and -1 whenever x is not live, which
     * places live entries after the others.
     */
    private static int compareLiveFirst(RecommendationModel x, RecommendationModel y) {
        boolean l = Objects.equals(x.getType(), "live");
        boolean r = Objects.equals(y.getType(), "live");
        return l && r ? 0 : l ? 1 : -1;
    }

    private void appendItems(List<MultiItemEntity> target, List<RecommendationModel> models, List<CompanyPersonModel> companies) {
        if (target == null || models == null) {
            return;
        }
        target.addAll(models);
    }

    /**
     * Retry from the empty state reloads page 1 and shows the loading view.
     */
    private void onRetryClick(View v) {
        loadData(true, true, false);
    }

    /**
     * Applies a zipped result for the current pageIndex. Page 1 replaces the adapter data and
     * switches the state view between empty and content, while later pages append. An empty later
     * page leaves pageIndex unchanged, so the next load asks for the same page; a non-empty result
     * advances pageIndex by one.
     */
    private void showResult(List<? extends MultiItemEntity> data) {
        if (pageIndex == 1) {
            if (data.isEmpty()) {
                loadStateView.showEmpty(refreshLayout);
                loadStateView.setMultiClickListener(retryClickListener);
            } else if (loadStateView != null) {
                loadStateView.showContent(refreshLayout);
            }
        }
        // Load-more stays on after page 1 even if that page is empty, and turns off once a later
        // page comes back empty.
        refreshLayout.setEnableLoadMore(pageIndex == 1 || !data.isEmpty());
        if (data.isEmpty()) {
            if (pageIndex == 1) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            return;
        }
        // Copies the result into a list of the element type the adapter takes.
        List<MultiItemEntity> models = new LinkedList<>(data);
        if (pageIndex == 1) {
            adapter.setNewData(models);
            refreshLayout.finishRefresh();
        } else {
            adapter.addData(models);
            refreshLayout.finishLoadMore();
        }
        pageIndex++;
    }

    /**
     * isRefresh and isRankLevelRefresh both restart at page 1, and isFirstLoad only adds the
     * loading view. Load-more passes all false and requests the current pageIndex.
     */
    private void loadData(boolean isFirstLoad, boolean isRefresh, boolean isRankLevelRefresh) {
        if (isRefresh || isRankLevelRefresh) {
            pageIndex = 1;
        }
        if (isFirstLoad) {
            if (loadStateView != null) {
                loadStateView.showLoading(refreshLayout);
            }
        }
        // The page is chosen here before subscription, and the feed source reads pageIndex again
        // when subscribed, so the two agree.
        List<Observable<Optional<List<? extends MultiItemEntity>>>> sources = pageIndex == 1 ? firstPageSources : loadMoreSources;
        Function<Object[], List<? extends MultiItemEntity>> function = pageIndex == 1 ? (objects) -> mergeResults(objects) : (objects) -> extractFirstPage(objects);
        // zip emits once, after each source has emitted its one Optional; if any source never
        // emits, showResult is not called for this load.
        disposable = Observable.zip(sources, function).subscribe(items -> showResult(items));
    }

    @Override
    public void onBindContent() {
        loadData(true, false, false);
    }

    /**
     * The event bus delivers on the main thread, and each EventMessage is passed to the binder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(EventMessage event) {
        binder.onMessage(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses audio when the fragment leaves the foreground, but only if something is playing.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pausePlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            audioPlayer.reset();
        }
        EventBusUtils.unregister(this);
        // Disposing a pending zip keeps showResult from running after the fragment is destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onClick(PublicItemBaseModel data, int action, Object... args) {
        switch (action) {
            case 0: {
                handleItemClick(data);
                break;
            }
            case 1: {
                ItemMoreDialog.showDefaultMoreDialog(getActivity(), data, this);
                break;
            }
            case 2: {
                ItemMoreDialog.praiseIfAllowed(getActivity(), data, this, args);
                break;
            }
            case 3: {
                // The binder gets the item and args before the comment dialog opens.
                binder.bind(data, args);
                ItemMoreDialog.showCommentDialog(getFragmentManager(), data);
                break;
            }
            case 4: {
                playMedia(data, args);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(MultiItemEntity item, int action, Object... args) {
        // Handles only a plain click (action 0) on item type 13, which opens that room.
        if (action == 0 && 13 == item.getItemType()) {
            openFriendsRoom(getActivity(), item);
        }
    }

    /**
     * Routes by objType: -3 opens the accompany home page and returns without trackContentClick,
     * -1 passes the ad's type, link and id to the main service, 6 opens a live or replay page, and
     * anything else opens the detail page. Every case except -3 then goes on to trackContentClick.
     */
    private void handleItemClick(PublicItemBaseModel data) {
        if (data.getObjType() == -3) {
            AccompanyRecommendModel model = (AccompanyRecommendModel) data;
            ((AccompanyService) Router.getInstance().getService(AccompanyService.class.getSimpleName()))
                    .openAccompanyHomeActivity(getActivity(), model.getUserId());
            MobclickAgent.onEvent(getActivity(), "V090_company_discover_owner");
            return;
        } else if (data.getObjType() == -1) {
            AdvertisementModel model = (AdvertisementModel) data;
            ((MainService) Router.getInstance().getService(MainService.class.getSimpleName()))
                    .operateIMMessage(getActivity(), model.getType(), model.getLink(), model.getObjId());
            // Love-zone ads log their own event together with the ad id, and all other ads share
            // one event.
            if ("love_zone".equals(model.getType())) {
                MobclickAgent.onEvent(getActivity(), "V093_Find_Singlezone_click", model.getId());
            } else {
                MobclickAgent.onEvent(getActivity(), "V080_Find_Advertisement_click");
            }
        } else if (data.getObjType() == 6) {
            // The id has to parse as an int; the page opens as live when type is "live" and as a
            // replay otherwise.
            RecommendationModel model = (RecommendationModel) data;
            ((ListenService) Router.getInstance().getService(ListenService.class.getSimpleName()))
                    .displayLiveOrReplayPage(Integer.parseInt(model.getId()),
                            model.getType().equals("live"));
        } else {
            if (1 == data.getObjType()) {
                MobclickAgent.onEvent(getActivity(), "V093_Find_articlecontent_click");
            }
            ItemMoreDialog.openDiscoverDetail(getActivity(), data);
        }
        trackContentClick(data);
    }

    private void openFriendsRoom(Activity context, MultiItemEntity item) {
        if (item instanceof MakeFriendsRoomData) {
            ServiceRouter.getService(FriendsService.class)
                    .openFriendsRoomActivity(((MakeFriendsRoomData) item).getId());
        }
    }

    /**
     * Logs an event for the kind of content by objType, with 6 split into live and record, then
     * the general content-click event. Types without a case keep the initial event value, and data
     * that is not a RecommendationModel logs nothing.
     */
    private void trackContentClick(PublicItemBaseModel data) {
        if (!(data instanceof RecommendationModel)) {
            return;
        }
        String event = "";
        RecommendationModel model = RecommendationModel.class.cast(data);
        switch (model.getObjType()) {
            case 1:
                event = "V084_Find_articlecontent_click";
                break;
            case 2:
                event = "V084_Find_Audiocontent_click";
                break;
            case 3:
                event = "V084_Find_videocontent_click";
                break;
            case 6:
                if ("live".equals(model.getType())) {
                    event = "V084_Find_chatroomcontent_click";
                }
                if ("record".equals(model.getType())) {
                    event = "V084_Find_playbackcontent_click";
                }
                break;
        }
        MobclickAgent.onEvent(getActivity(), event);
        MobclickAgent.onEvent(getActivity(), "V080_Find_content_click");
    }

    /**
     * Only a RecommendationModel is played; the player gets its url together with the args from
     * the adapter.
     */
    private void playMedia(PublicItemBaseModel data, Object[] args) {
        if (!(data instanceof RecommendationModel)) {
            return;
        }
        RecommendationModel model = (RecommendationModel) data;
        audioPlayer.bind(model.getUrl(), args);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visibleToUser = !hidden;
    }

    @Override
    public void onRefresh() {
        loadData(false, true, false);
    }

    @Override
    public void onLoadMore() {
        loadData(false, false, false);
    }

    /**
     * Reloads page 1 without the loading view, as onRefresh does.
     */
    @Override
    public void onRankLevelRefresh() {
        loadData(false, false, true);
    }

    @Override
    public void onRankLevelFinish() {

    }

    @Override
    public void onFragmentVisible() {

    }

    /**
     * Cold source: each subscription calls loadFeed, which requests whatever page pageIndex holds
     * at that moment.
     */
    private Observable<Optional<List<? extends MultiItemEntity>>> feedSource() {
        return Observable.create((emitter) -> loadFeed(emitter));
    }

    private void loadFeed(ObservableEmitter<Optional<List<? extends MultiItemEntity>>> emitter) {
        DiscoverApi.loadRecommendations(getActivity(), fragmentTag, catId, pageIndex, (list) -> emitList(emitter, list));
    }

    /**
     * Emits exactly one Optional, empty for a null list, and then completes, which is all that zip
     * needs from each source.
     */
    private static void emitList(ObservableEmitter<Optional<List<? extends MultiItemEntity>>> emitter, List<RecommendationModel> list) {
        emitter.onNext(Optional.ofNullable(list));
        emitter.onComplete();
    }

    private Observable<Optional<List<? extends MultiItemEntity>>> taggedSource() {
        return Observable.create(e -> loadTagged(e));
    }

    private void loadTagged(ObservableEmitter<Optional<List<? extends MultiItemEntity>>> emitter) {
        // The result Optional is passed through unchanged, and mergeResults reads it as slot 1.
        DiscoverApi.loadTeacherRecommendations(getActivity(), getTag(), result -> emitResult(emitter, result));
    }

    private static void emitResult(ObservableEmitter<Optional<List<? extends MultiItemEntity>>> emitter, Optional result) {
        emitter.onNext(result);
        emitter.onComplete();
    }

    private Observable<Optional<List<? extends MultiItemEntity>>> roomSource() {
        return Observable.create(emitter -> loadMakeFriendsRooms(emitter));
    }

    private void loadMakeFriendsRooms(ObservableEmitter<Optional<List<? extends MultiItemEntity>>> emitter) {
        HttpApi.getMakeFriendsRoomList(getActivity(), getTag(), (Optional<MakeFriendsRoomModel> optional) -> emitRooms(emitter, optional));
    }

    private static void emitRooms(ObservableEmitter<Optional<List<? extends MultiItemEntity>>> emitter, Optional<MakeFriendsRoomModel> optional) {
        // Maps the room model to its room data list; an empty Optional stays empty, and
        // mergeResults turns it into an empty list.
        emitter.onNext(optional.map(MakeFriendsRoomModel::getMakeFriendsRoomDataList));
        emitter.onComplete();
    }
}
