/*
 * Abstract favorites tab that pages through the user's collected items of one type. Subclasses
 * supply the type, the SwipeMenuRecyclerView and the BaseFavAdapter. onBindContent sets up the
 * fields, then the list, then requests the first page. Each response stamps its items with the
 * type and a collected flag before appending them. The load-more listener requests further pages
 * of 20 until a short, empty or failed page. Removing an item also tells a hosting
 * MineFavoriteActivity to lower that type's tab count.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.activity.MineFavoriteActivity;
import com.velviria.feelsowarm.mine.adapter.BaseFavAdapter;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.model.CollectListModel;
import com.velviria.feelsowarm.service.user.UserService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;
import java.util.Objects;

public abstract class BaseFavFragment extends BaseVpLazyFragment implements PublicItemClickListener {

    private SwipeMenuRecyclerView recyclerView;
    private BaseFavAdapter adapter;
    /**
     * Starts at 1 and is advanced when each request is sent, not when it succeeds, so a failed
     * request still moves on to the next page.
     */
    private int page = 1;
    private int objType;

    private UserService userService;
    private UserInfo userInfo;

    @Override
    public void onBindContent() {
        // The order matters: setupRecyclerView needs the recycler view and adapter from
        // initFields, and loadData needs objType.
        initFields();
        setupRecyclerView();
        loadData();
    }

    private void initFields() {
        objType = getFavType();
        recyclerView = createRecyclerView();
        adapter = createAdapter();
        userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(getActivity());
    }

    private void setupRecyclerView() {
        // requireNonNull throws if the fragment is no longer attached to an activity.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(Objects.requireNonNull(getActivity()));
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Keeps up to 10 recycled views of view type 0.
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);
        recyclerView.setNestedScrollingEnabled(false);

        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        adapter.setListener(this);
        delegateAdapter.addAdapter(adapter);
        // Starts in the "not empty, more to load" state, so the load-more listener set next can
        // fire.
        recyclerView.loadMoreFinish(false, true);
        recyclerView.setLoadMoreListener(this::loadData);
    }

    private void appendItems(List<CollectListModel.ListBean> list) {
        for (CollectListModel.ListBean listBean : list) {
            // Every item gets the tab's type and is marked as collected before it reaches the
            // adapter.
            listBean.setObjType(objType);
            listBean.setCollect(true);
        }
        adapter.addItems(list);
    }

    public abstract int getFavType();

    public abstract SwipeMenuRecyclerView createRecyclerView();

    public abstract BaseFavAdapter createAdapter();

    private void loadData() {
        MineApi.getCollectList(getActivity(), getClass().getSimpleName(),
                objType, page++, 20, new JsonStreamCallback<CollectListModel>() {
            @Override
            public void onSuccess(Response<CollectListModel> response) {
                CollectListModel output = response.body();
                List<CollectListModel.ListBean> list = output.getList();
                if (list != null && !list.isEmpty()) {
                    appendItems(list);
                    // a full page means more may follow
                    recyclerView.loadMoreFinish(false, list.size() == 20);
                } else {
                    // An empty or missing list reports the list as empty with no more pages, even
                    // when earlier pages added items.
                    recyclerView.loadMoreFinish(true, false);
                }
            }

            @Override
            public void onError(Response<CollectListModel> response) {
                super.onError(response);
                // After the base error handling, a failure stops paging in the same way as an
                // empty page.
                recyclerView.loadMoreFinish(true, false);
            }
        });
    }

    @Override
    public void onClick(PublicItemBaseModel model, int position, Object... args) {
        // Only a call with position 15 removes the model; any other value is ignored here.
        if (position == 15) {
            adapter.removeItem(model);
            notifyFavoriteActivity();
        }
    }

    private void notifyFavoriteActivity() {
        FragmentActivity activity = getActivity();
        // The tab count is decreased only when the host is a MineFavoriteActivity, and it is keyed
        // by this tab's type.
        if (activity != null && activity instanceof MineFavoriteActivity) {
            ((MineFavoriteActivity) activity).decreaseTabNum(objType);
        }
    }
}
