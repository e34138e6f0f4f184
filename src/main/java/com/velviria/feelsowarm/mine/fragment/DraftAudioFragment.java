/*
 * Lists the user's audio drafts page by page, with swipe-to-delete. onBindContent builds the list
 * and loads page one. The load-more listener then requests later pages, appended through
 * setAudios, until a reply has fewer than 20 items or none at all. Deleting asks the server first
 * and removes the row only when it reports success. EventBus messages are passed to the adapter
 * while the fragment exists.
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
import com.velviria.feelsowarm.base.bean.Audio;
import com.velviria.feelsowarm.base.bean.AudioData;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.adapter.DraftAudioAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DraftAudioFragment extends DraftBaseFragment {

    private SwipeMenuRecyclerView recyclerView;
    private DelegateAdapter delegateAdapter;
    /**
     * Holds whatever adapter.getItems() returns after each page. Deletes index into it by adapter
     * position, and it is null until a non-empty page has arrived.
     */
    private List<Audio> audios;
    private DraftAudioAdapter adapter;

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
        // Unlike the article list, this relies on the userInfo that DraftBaseFragment.onCreate has
        // already read.
        initRecyclerView();
        loadAudios();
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
        adapter = new DraftAudioAdapter(getActivity());
        delegateAdapter.addAdapter(adapter);

        // Starts in the "not empty, more to load" state, so scrolling to the end calls loadAudios.
        recyclerView.loadMoreFinish(false, true);
        recyclerView.setLoadMoreListener(this::loadAudios);
    }

    public void setAudios(List<Audio> audios) {
        adapter.addItems(audios);
        this.audios = adapter.getItems();
    }

    @Override
    protected void onDeleteItem(int position) {
        deleteAudio(position);
    }

    private void deleteAudio(int position) {
        // Reads the item now, so the id sent to the server matches the swiped row.
        Audio item = audios.get(position);
        MineApi.deleteAudio(getContext(), item.getId(), getClass().getSimpleName(), (result) -> onDeleteResult(position, result));
    }

    private void onDeleteResult(int position, StateResult result) {
        if (result == null || !result.isSuccess()) {
            ToastUtils.getInstance().show(getContext(), R.string.mine_content_delete_error);
            return;
        }
        // After the removal, the range notice rebinds rows from the deleted position onward, using
        // the new size as the count. For example, deleting index 2 of 5 items gives
        // notifyItemRangeChanged(2, 4).
        audios.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, audios.size());
    }

    private void loadAudios() {
        // The post-increment sends the current page number, starting at 1, and moves the counter
        // on before the reply arrives.
        HttpApi.requestDraftAudios(getActivity(), getClass().getSimpleName(), pageIndex ++, 20,
                userInfo.getId(), (result) -> onAudiosLoaded(result));
    }

    private void onAudiosLoaded(AudioData result) {
        // A missing or empty page turns load-more off and reports no data.
        if (result == null || result.getAudios() == null || result.getAudios().isEmpty()) {
            recyclerView.loadMoreFinish(true, false);
            return;
        }
        setAudios(result.getAudios());
        // Load-more stays on only when the page came back full at 20 items.
        recyclerView.loadMoreFinish(false, result.getAudios().size() == 20);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage msg) {
        // The adapter exists only after onBindContent, so earlier messages are dropped.
        if (adapter != null) {
            adapter.handleEvent(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy, so the fragment receives events for its whole life.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }
}
