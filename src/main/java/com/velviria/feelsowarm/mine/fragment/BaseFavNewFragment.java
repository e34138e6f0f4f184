/*
 * Abstract favorites tab that shows collected items of one type in a staggered grid. Subclasses
 * supply the type, recycler view, load-state view and BaseFavNewAdapter. onBindContent sets up the
 * fields, builds the grid, then requests the first page. Later pages come from the load-more
 * listener in pages of 20. Each response stamps its items with the type and a collected flag and
 * appends them. The load-state view shows its empty state when nothing was loaded or a request
 * fails. A removal click also tells a hosting MineFavoriteActivity to lower that type's tab count.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.list.StaggeredGridSpacingItemDecoration;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.mine.activity.MineFavoriteActivity;
import com.velviria.feelsowarm.mine.adapter.BaseFavNewAdapter;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.model.CollectListModel;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.Collection;
import java.util.List;

import oms.mmc.util.DensityUtils;

public abstract class BaseFavNewFragment extends BaseVpLazyFragment implements PublicItemClickListener {

    private SwipeMenuRecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    private BaseFavNewAdapter adapter;
    /**
     * Starts at 1 and advances when each request is sent, so a failed request does not repeat the
     * same page.
     */
    private int page = 1;
    private int objType;

    @Override
    public void onBindContent() {
        // initFields must run first, because the grid setup and the request both read the fields
        // it fills.
        initFields();
        setupRecyclerView();
        loadData();
    }

    private void initFields() {
        objType = getFavType();
        recyclerView = createRecyclerView();
        loadStateView = createLoadStateView();
        adapter = createAdapter();
    }

    private void setupRecyclerView() {
        //瀑布流
        int spanCount = 2;
        // Type 4 is laid out as a single column; every other type uses two. The spacing decoration
        // below uses the same span count, with a 12dp gap converted to pixels.
        if (objType == 4){
            spanCount = 1;
        }
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        //设置item间距
        recyclerView.addItemDecoration(new StaggeredGridSpacingItemDecoration(spanCount, DensityUtils.dpToPx(getContext(), 12.0F)));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        // Starts as "not empty, more to load" so the load-more listener can fire.
        recyclerView.loadMoreFinish(false, true);
        recyclerView.setLoadMoreListener(this::loadData);
    }

    private void appendItems(List<CollectListModel.ListBean> list) {
        for (CollectListModel.ListBean listBean : list) {
            // Items are tagged with this tab's type and marked collected before being added.
            listBean.setObjType(objType);
            listBean.setCollect(true);
        }
        adapter.addData(list);
    }

    public abstract int getFavType();

    public abstract SwipeMenuRecyclerView createRecyclerView();

    public abstract PlatLoadStateView createLoadStateView();

    public abstract BaseFavNewAdapter createAdapter();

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
                    // An empty page ends paging and shows the empty state only when the list holds nothing.
                    boolean noItems = adapter.getItemCount() == 0;
                    if (noItems) {
                        loadStateView.showEmpty(recyclerView);
                    }
                    // Example: page 3 comes back empty after 40 items were shown. noItems is
                    // false, so the list stays visible and paging stops with loadMoreFinish(false,
                    // false).
                    recyclerView.loadMoreFinish(noItems, false);
                }
            }

            @Override
            public void onError(Response<CollectListModel> response) {
                super.onError(response);
                // A failed request shows the empty state and stops paging, even when items from
                // earlier pages are on screen.
                loadStateView.showEmpty(recyclerView);
                recyclerView.loadMoreFinish(true, false);
            }
        });
    }

    @Override
    public void onClick(PublicItemBaseModel model, int position, Object... args) {
        // Only position 15 triggers removal; other values are ignored.
        if (position == 15) {
            adapter.removeItem(model);
            notifyFavoriteActivity();
        }
    }

    private void notifyFavoriteActivity() {
        FragmentActivity activity = getActivity();
        // The decrease is sent only when the host is a MineFavoriteActivity, keyed by this tab's
        // type.
        if (activity != null && activity instanceof MineFavoriteActivity) {
            ((MineFavoriteActivity) activity).decreaseTabNum(objType);
        }
    }
}
