/*
 * Shows a two-column staggered list of live rooms loaded from /live/home/live, with
 * pull-to-refresh and load-more paging. Each load goes through dispatchVisibilityToChildren, which
 * zips the source observables into one flat list and passes it to renderList. The page field is
 * shared state: callers set it before a load, putPageParam reads it when the request is built, and
 * renderList reads it to choose between replacing and appending. Clicks lead to a friends room, a
 * paid-live check through LivePayingPresenter, live entry, or advertisement handling. EventBus
 * messages trigger reloads or show or hide the start-live button.
 */
package com.velviria.feelsowarm.listen.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsAltDialog;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.MultiEmptyModel;
import com.velviria.feelsowarm.base.bean.protocol.ILiveBean;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.core.api.RemoteApi;
import com.velviria.feelsowarm.base.core.helper.ListRefreshHelper;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpRequests;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.route.RouteHelper;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.SupplierUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingHeader;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.base.view.StaggeredGridSpacingItemDecorationTwoColumn;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen_component.bean.ListenDataModel;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingPresenter;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingProtocol;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.interf.ISwipeToTopListener;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class ListenFragment extends BaseVpLazyFragment implements PublicItemClickListener, TabLayout.OnTabSelectedListener, ISwipeToTopListener {
    private static final String  TAG = "ListenFragment";

    private              SmartRefreshLayout refreshLayout;
    private              PlatLoadStateView  loadStateView;
    private              RecyclerView       recyclerView;
    private              ListenAdapter      adapter;
    private              LivePayingPresenter livePayingPresenter;

    /**
     * One-based page number sent as the "page" request parameter. Refresh, tab selection and event
     * 10009 set it back to 1, and load-more increments it.
     */
    private              int page    = 1;
    private              int tabPage = 1;
    private              int tabIndex = 0;
    /**
     * Created once in onFindViews and reused whenever the first page comes back empty.
     */
    private              MultiEmptyModel emptyModel;
    /**
     * Holds only the latest load's subscription, since every dispatch overwrites it. onDestroy
     * disposes whatever is current.
     */
    private              Disposable      dataDisposable;
    private              CompositeDisposable               disposables = new CompositeDisposable();
    private View releaseLiveView;
    /**
     * Built during field initialisation. Observable.create is lazy, so each zip subscription runs
     * fetchLiveList again with the page value current at that moment. That lets one observable
     * serve every load.
     */
    private final List<Observable<Optional<List<? extends MultiItemEntity>>>> sourceObservables = Collections
            .singletonList(createSourceObservable());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so messages can arrive before
        // views exist. onEventMessage checks adapter for that reason.
        EventBusUtils.register(this);
    }

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listen_list, container, false);
    }

    @Override
    public void onFindViews(View parentView) {
        onPageStart();
        recyclerView = parentView.findViewById(R.id.listen_content);
        refreshLayout = parentView.findViewById(R.id.listen_refresh_layout);
        loadStateView = parentView.findViewById(R.id.listen_state_view);
        releaseLiveView = parentView.findViewById(R.id.listen_release_live);
        refreshLayout.setRefreshHeader(new LoadingHeader(getActivity()));
        // This card is shown below the header when page 1 returns no items.
        emptyModel = new MultiEmptyModel(R.drawable.base_emptystate_all, "主播们正在休憩，可以浏览最新的动态哦~");
    }

    @Override
    public void onBindContent() {
        // Must run before the first dispatch, because renderList uses adapter and refreshLayout.
        initListView();
        // First load, shown with the full loading state.
        dispatchVisibilityToChildren(true);
        onPageEnd();
        // Both an already-paid result and a payment success end in openLive. A failure shows the
        // error as a toast. onAlreadyPaidLive casts to LiveModel directly, while onPaidLive checks
        // the type first.
        livePayingPresenter = new LivePayingPresenter(new LivePayingProtocol.View() {
            @Override
            public void onLiveHasPaid(Object o) {
                onAlreadyPaidLive((ILiveBean) o);
            }

            @Override
            public void onLivePayingSuccess(Object o) {
                onPaidLive((ILiveBean) o);
            }

            public void onPaidLive(ILiveBean model) {
                if (model instanceof LiveModel) {
                    openLive((LiveModel) model);
                }
            }

            @Override
            public void onLivePayingFailure(@NotNull String error) {
                ToastUtils.getInstance().show(error);
            }

            public void onAlreadyPaidLive(ILiveBean model) {
                openLive((LiveModel) model);
            }
        }, getActivity());
    }


    private void dispatchVisibilityToChildren(boolean isNeedLoadState) {
        if (isNeedLoadState) {
            // Only the first load and tab changes show the loading view. Refresh and load-more
            // rely on their own indicators.
            loadStateView.showLoading(refreshLayout);
        }

        // With one source, zip emits once for each value that source emits. Each value is expected
        // to be an Optional holding a list. A non-Optional value, an empty result from
        // supplyOptional, or an empty Optional adds nothing. For example, a page with 10 lives
        // yields a list of 10 items.
        dataDisposable = Observable.zip(sourceObservables, objects -> {
            List<MultiItemEntity> items = new LinkedList<>();
            for (Object object : objects) {
                if (object instanceof Optional) {
                    Optional<List<? extends MultiItemEntity>> result = SupplierUtils.supplyOptional(
                            () -> (Optional<List<? extends MultiItemEntity>>) object).orElseGet(Optional::empty);
                    items.addAll(result.orElseGet(Collections::emptyList));
                }
            }
            return items;
        }).subscribe(this::renderList);
    }

    private void initListView() {
        // Two vertical columns. The adapter makes the header and the empty card span both of them.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Two spacing values given in dp are converted to pixels for the item decoration.
        recyclerView.addItemDecoration(new StaggeredGridSpacingItemDecorationTwoColumn(
                com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(13f), com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(7f), true));
        adapter = new ListenAdapter(getActivity());
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // The refresh layout's own load-more is off. Paging is driven by the adapter's load-more
        // listener, which is bound to recyclerView.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                // Incremented before the dispatch so that putPageParam sends the next page. For
                // example, after page 1 is shown, reaching the bottom requests page 2.
                page++;
                dispatchVisibilityToChildren(false);
            }
        }, recyclerView);

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Setting page back to 1 makes renderList replace the data instead of appending to
                // it.
                page = 1;
                dispatchVisibilityToChildren(false);
            }
        });
    }

    private void renderList(final @NotNull List<? extends MultiItemEntity> items) {
        boolean areQuiteEmpty = items.isEmpty();

        // An empty page after the first ends paging and appends nothing. For example, if page 3
        // returns [], the footer switches to its end state and page stays 3.
        if (page > 1 && areQuiteEmpty) {
            adapter.loadMoreComplete();
            adapter.loadMoreEnd();
        } else {
            // A copy is made because adapter.setNewData(List) inserts the header into the list it receives.
            // Passing `items` directly would change the caller's list.
            List<MultiItemEntity> copyItems = new LinkedList<>(items);
            if (page == 1) { // 此处检查是否已经是第一页
                if (areQuiteEmpty) { //如果第一页时没有数据，也就是空结果
                    // With the adapter's header, an empty first page shows as [header, empty
                    // card].
                    copyItems.add(emptyModel);
                }
                adapter.setNewData(copyItems);
                // finishRefresh runs on every first-page render, including the first load, where
                // no refresh is in progress.
                refreshLayout.finishRefresh();
                if (areQuiteEmpty) {
                    // Stops further load-more requests when the first page is empty.
                    adapter.loadMoreEnd(true);
                }
                if (loadStateView != null) {
                    loadStateView.showContent(refreshLayout);
                }
            } else {
                // addData does not add a header, because only setNewData inserts one. Later pages
                // therefore append cards only.
                adapter.addData(copyItems);
                adapter.loadMoreComplete();
            }
        }
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent keyEvent) {
        // With no activity attached, the key is not consumed.
        if (getActivity() == null) {
            return false;
        }
        // The live fragment is found by a tag equal to its class name from ListenService. The key
        // is forwarded only when that fragment exists and is not hidden.
        Fragment mFragment = getActivity().getSupportFragmentManager().findFragmentByTag(ServiceRouter.getService(ListenService.class).getLiveFragmentClass().getName());
        if (mFragment == null || mFragment.isHidden()) {
            return false;
        } else {
            return ((BaseWarmFeelingFragment) mFragment).onFragmentKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    public void onClick(MultiItemEntity data, int subItemType, Object... extra) {
        // The adapter always passes 0, so every card click reaches this branch.
        if (subItemType == 0) {
            if (data instanceof LiveModel) {
                LiveModel liveModel = (LiveModel) data;
                // Type-13 items are LiveModels too, but they open a friends room instead of a
                // live.
                if (13 == data.getItemType()) {
                    openFriendsRoom(getActivity(), liveModel);
                } else {
                    boolean isPayLive = liveModel.isPay();
                    // Only live-type rooms that require payment go through the presenter. Its
                    // callbacks above either open the live or show a toast.
                    if (liveModel.isTypeLive() && isPayLive) {
                        livePayingPresenter.checkHasPaid(liveModel);
                    } else {
                        openLive(liveModel);
                    }
                }
            } else if (data instanceof AdvertisementModel) {
                MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
                AdvertisementModel item1 = (AdvertisementModel) data;
                mainService.operateIMMessage(getActivity(), item1.getType(), item1.getLink(), item1.getObjId());
                // Records the click with the advertisement's id as the label.
                PageLoadTracker.onEventWithLabel("V093_Listen_Shufflingfigure_click", item1.getId());
            }
        }
    }

    private void openFriendsRoom(Activity activity, LiveModel liveModel) {
        FriendsService friendsService = ServiceRouter.getService(FriendsService.class);
        friendsService.openFriendsRoomActivity(liveModel.getId());
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tabIndex = tab.getPosition();
        // A tab change restarts paging from the first page and shows the loading view.
        tabPage = 1;
        page = 1;
        dispatchVisibilityToChildren(true);
        trackClassificationClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage message) {
        // Code 10009 reloads page 1 without the loading view. It is ignored until initListView has
        // created the adapter.
        if (message.getCode() == 10009) {
            if (adapter != null) {
                page = 1;
                dispatchVisibilityToChildren(false);
            }
        } else if (message.getCode() == 35003) {
            UserInfo userInfo = (UserInfo) message.getData();
            if (userInfo != null && userInfo.isTalent()) {
                releaseLiveView.setVisibility(View.VISIBLE);
                // A new listener replaces the old one each time this message arrives, so only one
                // auth check runs per click.
                releaseLiveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @AutoDataInstrumented
                    public void onClick(View v) {
                        AutoDataTracker.trackViewClick(v);
                        // The live-auth check runs on every click. Both onNext and any error other
                        // than code 403 open the start-live fragment. Code 403 shows a dialog
                        // whose content is read from SpUtils under "LiveAuthNotice".
                        RemoteApi.instance.getLiveAuth().subscribe(new ResultObserver<Void>() {
                            @Override
                            public void onNext(Void data) {
                                startLive(data);
                            }

                            @Override
                            public void onError(final int code, int subCode, String message) {
                                // A null context means the fragment is detached, so neither the
                                // dialog nor the navigation happens.
                                if (getContext() == null) {
                                    return;
                                }
                                if (code == 403) {
                                    new AccompanyCloseTipsAltDialog(getContext())
                                            .setTexts("直播权限通知", "", "知道了")
                                            .setContent(SpUtils.getString("LiveAuthNotice"))
                                            .hideCancelButton()
                                            .showDialog();
                                } else {
                                    startLive(null);
                                }
                            }

                            private void startLive(Void data) {
                                FragmentActivity activity = getActivity();
                                // The activity can already be gone when the request finishes.
                                if (activity != null) {
                                    RouteHelper.openFragment(activity, ServiceRouter.getService(ListenService.class).getStartLiveFragmentClass(), null);
                                }
                            }
                        });
                    }
                });
            } else {
                releaseLiveView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Disposing an in-flight load keeps renderList from running after the fragment is
        // destroyed.
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }
        disposables.dispose();
    }

    private void trackClassificationClick() {
        MobclickAgent.onEvent(getContext(), "V080_Listen_Recommendedclassification_click");
    }

    private Observable<Optional<List<? extends MultiItemEntity>>> createSourceObservable() {
        // Nothing is requested until the observable is subscribed. Each zip subscription in
        // dispatchVisibilityToChildren starts a fresh request.
        return Observable.create(this::fetchLiveList);
    }

    private void fetchLiveList(@NotNull ObservableEmitter<Optional<List<? extends MultiItemEntity>>> emitter) {
        // putPageParam runs when the parameters are built, so it reads page as it stands at
        // subscription time. getTag() ties the request to this fragment.
        HttpRequests.request(getTag(), "/live/home/live", ListenDataModel.class, this::putPageParam,
                result -> emitLiveList(emitter, result));
    }

    private static void emitLiveList(@NotNull ObservableEmitter<Optional<List<? extends MultiItemEntity>>> emitter,
                                     @NotNull Optional<ListenDataModel> result) {
        // An absent result or a null live list both become an empty list, so renderList never
        // receives null. A single value followed by completion means zip emits exactly once per
        // load.
        emitter.onNext(Optional.ofNullable(result.map(ListenDataModel::getLiveModel).orElseGet(Collections::emptyList)));
        emitter.onComplete();
    }

    private void putPageParam(HttpParams params) {
        params.put("page", page);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        if (adapter != null) {
            // Visibility drives animation: visible starts SVGA playback, and invisible stops it.
            // The adapter rebinds only when the state actually changes.
            adapter.setSvgaPlayState(true);
        }
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        if (adapter != null) {
            adapter.setSvgaPlayState(false);
        }
    }

    private void openLive(LiveModel liveModel) {
        RoomEntryManager.enterLive(liveModel.getId(), liveModel.isTypeLive());
        MobclickAgent.onEvent(getContext(), "V084_Listen_Recommended_content_click");
    }

    @Override
    public void swipeToTop() {
        ListRefreshHelper.instance.autoRefreshIfExceeds(refreshLayout, recyclerView, 8);
    }
}
