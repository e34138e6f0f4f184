/*
 * Lists the user's video drafts page by page, with swipe-to-delete. The user is read into its own
 * field in onFindViews and sent with each page request. onBindContent builds the list and loads
 * page one, load-more fetches further pages, and setVideos appends each one. A delete goes to the
 * server first and removes the row only on success. EventBus messages are forwarded to the adapter
 * between onCreate and onDestroy.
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
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.adapter.DraftVideoAdapter;
import com.velviria.feelsowarm.mine.model.video.Video;
import com.velviria.feelsowarm.mine.model.video.VideoData;
import com.velviria.feelsowarm.service.user.UserService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DraftVideoFragment extends DraftBaseFragment {
    /**
     * Passed unchanged as the first argument of every requestVideos call.
     */
    private final static String type = "";

    private SwipeMenuRecyclerView recyclerView;
    private DelegateAdapter delegateAdapter;
    /**
     * Holds whatever adapter.getItems() returns after each page. Deletes index into it, and it is
     * null until a non-empty page has arrived.
     */
    private List<Video> videos;
    private DraftVideoAdapter adapter;
    /**
     * Used by loadVideos in place of the inherited userInfo.
     */
    private UserInfo userInfo2;

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_draft_base_container_fragment, container, false);
    }

    @Override
    public void onFindViews(View view) {
        // Read here, before onBindContent, so the first loadVideos call already has a user id.
        userInfo2 = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).getUserInfo(getActivity());
        recyclerView = view.findViewById(R.id.mine_caogao_container_rv);

        // 添加侧滑删除
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
    }

    @Override
    public void onBindContent() {
        initRecyclerView();
        loadVideos();
    }

    private void initRecyclerView() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(Objects.requireNonNull(getActivity()));
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        viewPool.setMaxRecycledViews(0, 10);
        // Keeps up to 10 recycled views of view type 0 in a pool that belongs to this list only.
        recyclerView.setRecycledViewPool(viewPool);
        //禁用嵌套滑动
        recyclerView.setNestedScrollingEnabled(false);

        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        adapter = new DraftVideoAdapter(getActivity());
        delegateAdapter.addAdapter(adapter);

        // Starts in the "not empty, more to load" state, so reaching the end calls loadVideos.
        recyclerView.loadMoreFinish(false, true);
        recyclerView.setLoadMoreListener(this::loadVideos);
    }

    public void setVideos(List<Video> videos) {
        adapter.addItems(videos);
        this.videos = adapter.getItems();
    }

    @Override
    protected void onDeleteItem(int position) {
        deleteVideo(position);
    }

    private void deleteVideo(int position) {
        // Reads the item before the request, so the id sent matches the swiped row.
        Video item = videos.get(position);
        MineApi.deleteVideo(getContext(), item.getId(), getClass().getSimpleName(), (result) -> onDeleteResult(position, result));
    }

    private void onDeleteResult(int position, StateResult result) {
        // A null or unsuccessful result shows an error toast and leaves the list as it was.
        if (result == null || !result.isSuccess()) {
            ToastUtils.getInstance().show(getContext(), R.string.mine_content_delete_error);
            return;
        }
        videos.remove(position);
        adapter.notifyItemRemoved(position);
        // Rebinds rows from the deleted position onward, using the new size as the count. For
        // example, deleting index 1 of 4 items gives notifyItemRangeChanged(1, 3).
        adapter.notifyItemRangeChanged(position, videos.size());
    }

    private void loadVideos() {
        // Requests 20 items for the current page, which starts at 1, and post-increments pageIndex
        // when the call is made, before any reply.
        MineApi.requestVideos(getActivity(), type, pageIndex ++, 20, true, "", userInfo2.getId(), (result) -> onVideosLoaded(result));
    }

    private void onVideosLoaded(VideoData result) {
        // A missing or empty page ends paging and reports no data.
        if (result == null || result.getVideo() == null || result.getVideo().isEmpty()) {
            recyclerView.loadMoreFinish(true, false);
            return;
        }
        setVideos(result.getVideo());
        // Load-more stays on only when exactly 20 videos came back.
        recyclerView.loadMoreFinish(false, result.getVideo().size() == 20);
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
        // Paired with the unregister in onDestroy.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }
}
