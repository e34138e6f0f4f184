/*
 * Lists the user's live playback records in pages of 20, with swipe-to-delete. As in the other
 * draft lists, onBindContent builds the list and loads page one, load-more fetches later pages,
 * and setModels appends each page. Deleting the record for the room the listen service is
 * currently playing is refused locally. Otherwise the server is asked first, and the row is
 * removed only on a true reply. This list makes no EventBus subscription.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.LiveListModel;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.adapter.DraftPlaybackAdapter;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DraftPlaybackFragment extends DraftBaseFragment {

    private SwipeMenuRecyclerView recyclerView;
    private DelegateAdapter delegateAdapter;
    /**
     * Holds whatever adapter.getItems() returns after each page. Deletes index into it, and it is
     * null until a non-empty page has arrived.
     */
    private List<LiveModel> models;
    private DraftPlaybackAdapter adapter;

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_draft_base_container_fragment, container, false);
    }

    @Override
    public void onFindViews(View view) {
        recyclerView = view.findViewById(R.id.mine_caogao_container_rv);

        // 添加侧滑删除
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
    }

    @Override
    public void onBindContent() {
        initRecyclerView();
        loadPlaybacks();
    }

    private void initRecyclerView() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(Objects.requireNonNull(getActivity()));
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Keeps up to 10 recycled views of view type 0 in a pool that belongs to this list only.
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);
        //禁用嵌套滑动
        recyclerView.setNestedScrollingEnabled(false);

        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        // The adapter starts with an empty list; pages are added through setModels.
        adapter = new DraftPlaybackAdapter(getActivity(), new ArrayList<>());
        delegateAdapter.addAdapter(adapter);

        // Starts in the "not empty, more to load" state, so reaching the end calls loadPlaybacks.
        recyclerView.loadMoreFinish(false, true);
        recyclerView.setLoadMoreListener(this::loadPlaybacks);
    }

    public void setModels(List<LiveModel> models) {
        adapter.addItems(models);
        this.models = adapter.getItems();
    }

    @Override
    protected void onDeleteItem(int position) {
        deletePlayback(position);
    }

    private void deletePlayback(int position) {
        LiveModel item = models.get(position);
        ListenService listenService = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
        // If the swiped record's id matches the room now playing, a toast is shown and no request
        // is sent.
        if (listenService.getCurrentPlayingRoomId() == item.getId()) {
            ToastUtils.getInstance().show(getActivity(), "正在房间中，不能删除该记录");
            return;
        }
        // The delete API takes the id as a string, so the numeric id is converted here.
        MineApi.deleteLiveRecord(getContext(), String.valueOf(item.getId()), getClass().getSimpleName(), (result) -> onDeleteResult(position, result));
    }

    private void onDeleteResult(int position, Boolean result) {
        // Both a null reply and false count as failure; only true removes the row.
        if (result == null || !(result)) {
            ToastUtils.getInstance().show(getContext(), R.string.mine_content_delete_error);
            return;
        }
        models.remove(position);
        adapter.notifyItemRemoved(position);
        // Rebinds rows from the deleted position onward, using the new size as the count. For
        // example, deleting index 0 of 3 items gives notifyItemRangeChanged(0, 2).
        adapter.notifyItemRangeChanged(position, models.size());
    }

    private void loadPlaybacks() {
        // Sends the current page number, starting at 1, and post-increments it before the reply
        // arrives.
        HttpApi.requestLiveList(getActivity(), getClass().getSimpleName(), pageIndex ++, 20,
                userInfo.getId(), (result) -> onPlaybacksLoaded(result));
    }

    private void onPlaybacksLoaded(LiveListModel result) {
        // A missing or empty page turns load-more off and reports no data.
        if (result == null || result.getList() == null || result.getList().isEmpty()) {
            recyclerView.loadMoreFinish(true, false);
            return;
        }
        setModels(result.getList());
        // Load-more stays on only when a full page of 20 items came back.
        recyclerView.loadMoreFinish(false, result.getList().size() == 20);
    }
}
