/*
 * Lists one user's posts page by page, with audio playback and actions on each item. The user id
 * comes from the intent's "data" extra. initData builds the list and adapter, and initViews
 * attaches an AudioPlayController and requests the first page, so initData must have run before
 * initViews. Item clicks arrive in onClick with a code for the part that was clicked, and are
 * routed to dialogs, playback, sharing, voting or removal. EventBus messages are passed to a
 * PublicItemBinder. Playback pauses in onPause and is reset in onStop and onDestroy.
 */
package com.velviria.feelsowarm.mine.activity;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.AudioPlayController;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.PublicItemBinder;
import com.velviria.feelsowarm.base.view.SpaceDecoration;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.adapter.TalentDynamicListAdapter;
import com.velviria.feelsowarm.mine.model.UserDynamicListModel;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.warmword.WarmWordService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineDynamicActivity extends BaseWarmFeelingActivity implements LifecycleObserver, PublicItemClickListener {
    private static final String TAG = MineDynamicActivity.class.getSimpleName();


    private SwipeMenuRecyclerView dynamicListView;

    private TalentDynamicListAdapter adapter;


    /**
     * Next page to request. It advances on every request and is never stepped back.
     */
    private int pageIndex = 1;
    /**
     * Holds the most recent page reply.
     */
    private UserDynamicListModel dynamicListModel;
    /**
     * Starts true, and enableBack sets it back to true. While it is false, onBackPressed ignores
     * the back key.
     */
    private boolean backEnabled = true;
    private String userId;

    private AudioPlayController audioPlayer;

    private PublicItemBinder dynamicHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_dynamic_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // saveState is called before super.onCreate and is paired with clearState in the load
        // request's onFinish.
        saveState();
        super.onCreate(savedInstanceState);
        dynamicHelper = PublicItemBinder.create();
        // Registered here and unregistered in onDestroy. onReceiveEvent depends on this
        // registration.
        EventBusUtils.register(this);
    }

    public void enableBack() {
        backEnabled = true;
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void initViews() {
        audioPlayer = new AudioPlayController(getActivity());
        // The adapter was created in initRecyclerView, which initData calls.
        adapter.setAudioPlayerController(audioPlayer);
        loadDynamics();
    }

    private void showDynamics(List<UserDynamicListModel.ListBean> dynamicListBean) {
        adapter.addItems(dynamicListBean);
    }

    private void loadDynamics() {
        MineApi.fetchUserDynamics(this, TAG, userId, pageIndex++, 20, new JsonStreamCallback<UserDynamicListModel>() {
            @Override
            public void onSuccess(Response<UserDynamicListModel> response) {
                dynamicListModel = response.body();
                if (dynamicListModel != null && dynamicListModel.getList() != null) {
                    boolean empty = dynamicListModel.getList().isEmpty();
                    if (empty) {
                        EventMessage eventMessage = new EventMessage();
                        // An empty page adds no items and instead posts an EventMessage with code
                        // 15008 on the EventBus.
                        eventMessage.setCode(15008);
                        EventBusUtils.post(eventMessage);
                    } else {
                        showDynamics(dynamicListModel.getList());
                    }

                    // A full page of 20 keeps load-more available, while 7 items marks the last
                    // page. An empty page also marks the list as empty.
                    dynamicListView.loadMoreFinish(empty, dynamicListModel.getList().size() == 20);
                } else {
                    dynamicListView.loadMoreFinish(true, false);
                }
            }

            @Override
            public void onError(Response<UserDynamicListModel> response) {
                super.onError(response);
                // After a failure, the list is marked finished with no more pages, so load-more
                // stops.
                dynamicListView.loadMoreFinish(true, false);
            }

            @Override
            public void onCacheSuccess(Response<UserDynamicListModel> response) {
                super.onCacheSuccess(response);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                clearState();
            }
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the "data" key is missing, userId becomes "". If there are no extras at all,
            // userId stays null.
            userId = bundle.getString("data", "");
        }

        dynamicListView = findViewById(R.id.mine_dynamic_list_rv);
        findViewById(R.id.mine_dynamic_list_back).setOnClickListener(this::onBackClick);
        StatusBarUtil.setLightMode(getActivity(), true);
        StatusBarUtil.setPadding(getActivity(), findViewById(R.id.mine_dynamic_list_top));
        initRecyclerView();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void initRecyclerView() {
        adapter = new TalentDynamicListAdapter(getActivity(), this);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        // Adds 15dp of spacing between items.
        dynamicListView.addItemDecoration(new SpaceDecoration(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(15.0F), true));
        dynamicListView.setHasFixedSize(true);
        dynamicListView.setNestedScrollingEnabled(false);
        dynamicListView.setLayoutManager(manager);
        dynamicListView.setAdapter(adapter);
        // Starts in the "not empty, more available" state so the load-more listener, which reuses
        // loadDynamics, can fire.
        dynamicListView.loadMoreFinish(false, true);

        dynamicListView.setLoadMoreListener(this::loadDynamics);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayer();
        OkGo.getInstance().cancelTag(TAG);
        EventBusUtils.unregister(this);
    }

    /**
     * audioPlayer is only created in initViews, so it can still be null here.
     */
    private void stopPlayer() {
        if (audioPlayer != null) {
            audioPlayer.reset();
        }
    }

    private void pausePlayer() {
        if (audioPlayer != null) {
            audioPlayer.pausePlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
    }


    @Override
    public boolean isActionBarEnabled() {
        return false;
    }


    @Override
    public void onClick(PublicItemBaseModel item, int from, Object... extra) {
        // "from" tells which part of the list item was clicked
        switch (from) {
            case 4:
                // Code 4 plays the item's audio, code 0 opens its detail, code 1 opens a
                // more-actions dialog and code 2 praises.
                playDynamic(item, extra);
                break;
            case 0:
                ItemMoreDialog.openItemDetail(this, item);
                break;
            case 1:
                // Items with object type 4 get the warm-word dialog, and all others get the
                // general more-actions dialog.
                if (item.getObjType() == 4) {
                    ItemMoreDialog.showWarmWordMoreDialog(getActivity(), item, TAG, this);
                } else {
                    ItemMoreDialog.showItemMoreDialog(getActivity(), item, true, true, getClass().getSimpleName(), this);
                }
                break;
            case 2:
                ItemMoreDialog.praiseIfAllowed(getActivity(), item, this, extra);
                break;
            case 6:
                removeItem(item);
                break;
            case 3:
                // Binds the item and extra to dynamicHelper, which receives the EventBus messages
                // from onReceiveEvent, before the comment dialog opens.
                dynamicHelper.bind(item, extra);
                ItemMoreDialog.showCommentDialog(getSupportFragmentManager(), item);
                break;
            case 12:
                if (item.getObjType() == 4) {
                    // Only items with object type 4 can be shared.
                    shareDynamic(item);
                }
                break;
            case 13:
                // Code 13 sends 1 and code 14 sends -1 to supportOrOppose.
                ItemMoreDialog.supportOrOppose(getActivity(), 1, item, TAG, extra);
                break;
            case 14:
                ItemMoreDialog.supportOrOppose(getActivity(), -1, item, TAG, extra);
                break;
            default:
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(EventMessage eventMessage) {
        dynamicHelper.onMessage(eventMessage);
    }

    private void shareDynamic(PublicItemBaseModel item) {
        // Only this adapter's ListBean items are shared, and any other model is ignored.
        if (!(item instanceof UserDynamicListModel.ListBean)) {
            return;
        }

        WarmWordService warmWordService =
                (WarmWordService) Router.getInstance().getService(WarmWordService.class.getSimpleName());
        UserDynamicListModel.ListBean dynamicModel = (UserDynamicListModel.ListBean) item;
        warmWordService.shareWarmWord(this, dynamicModel.getId());
    }

    private void removeItem(PublicItemBaseModel item) {
        adapter.removeItem(item);
    }


    private void playDynamic(PublicItemBaseModel item, Object[] extra) {
        if (!(item instanceof UserDynamicListModel.ListBean)) {
            return;
        }
        UserDynamicListModel.ListBean model = (UserDynamicListModel.ListBean) item;

        // Passes the item's audio url and click extras to the shared player.
        audioPlayer.bind(model.getUrl(), extra);
    }


    /**
     * When a Lifecycle that this observer is added to reaches ON_DESTROY, the back key is enabled
     * again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onFragmentDestroy() {
        enableBack();
    }

}
