/*
 * Shows the signed-in user's article drafts in a paged list with swipe-to-delete, and keeps that
 * list in step with server-side edits. onBindContent reads the user, builds the list and requests
 * page one. Each page reply is appended through setArticles, and the load-more listener asks for
 * the next page while the last reply held a full 20 items. A delete calls the server first and
 * removes the row only on success. An instant-messaging custom notification triggers a detail
 * fetch whose result either replaces the adapter's selected row or removes it, and EventBus
 * messages are forwarded to the adapter between onCreate and onDestroy.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.DetailModel.Article;
import com.velviria.feelsowarm.base.bean.DetailModel.ArticleDetailModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.activity.ArticleEditingScanCodeActivity;
import com.velviria.feelsowarm.mine.adapter.DraftArticleAdapter;
import com.velviria.feelsowarm.mine.model.article.ArticleDraft;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftArticleFragment extends DraftBaseFragment {

    private SwipeMenuRecyclerView recyclerView;
    private DelegateAdapter delegateAdapter;
    private DraftArticleAdapter adapter;
    /**
     * Holds whatever adapter.getItems() returns after each page, and deletes index into it by
     * adapter position. It stays null until the first non-empty page arrives.
     */
    private List<Article> articles;
    /**
     * Created once in registerNotification and kept so that onDestroy can unregister the same
     * instance.
     */
    private Observer<CustomNotification> notificationObserver;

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
        // Reads the current user again from the router's UserService so that loadArticles can send
        // its id; DraftBaseFragment.onCreate also sets this field.
        userInfo = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).getUserInfo(getActivity());
        initRecyclerView();
        loadArticles();
    }

    private void initRecyclerView() {
        // requireNonNull throws if the fragment is not attached to an activity when the list is
        // built.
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
        adapter = new DraftArticleAdapter(getActivity(), this);
        // The draft adapter is the only sub-adapter, so delegate positions and adapter positions
        // are the same.
        delegateAdapter.addAdapter(adapter);

        // Starts in the "not empty, more to load" state, so reaching the end of the list calls
        // loadArticles through the listener set below.
        recyclerView.loadMoreFinish(false, true);
        recyclerView.setLoadMoreListener(this::loadArticles);
    }

    public void setArticles(List<Article> articles) {
        // Appends the new page to the adapter, then refreshes the local reference that deletes
        // read from.
        adapter.addItems(articles);
        this.articles = adapter.getItems();
    }

    @Override
    protected void onDeleteItem(int position) {
        deleteArticle(position);
    }

    private void deleteArticle(int position) {
        // The item is read before the request, so the id sent is the one for the swiped row.
        Article item = articles.get(position);
        MineApi.deleteArticleDraft(getContext(), item.getId(), getClass().getSimpleName(), (result) -> onDeleteResult(position, result));
    }

    private void onDeleteResult(int position, StateResult result) {
        // A null or unsuccessful result shows an error toast and leaves the list untouched.
        if (result == null || !result.isSuccess()) {
            ToastUtils.getInstance().show(getContext(), R.string.mine_content_delete_error);
            return;
        }
        removeArticle(position);
    }

    private void removeArticle(int position) {
        // Removes the entry and animates only that row out. onArticleDetailLoaded also uses this
        // when a synced article is no longer a draft.
        articles.remove(position);
        adapter.notifyItemRemoved(position);
    }

    private void loadArticles() {
        // pageIndex starts at 1 in the base class and is post-incremented, so the first call asks
        // for page 1, the next for page 2, and so on, 20 items each. The index moves on when the
        // request is sent, before any reply.
        MineApi.requestArticleDrafts(getActivity(), getClass().getSimpleName(), pageIndex ++, 20, "", null,
                userInfo.getId(), (result) -> onArticlesLoaded(result));
    }

    private void onArticlesLoaded(ArticleDraft result) {
        // A missing or empty page ends paging: loadMoreFinish(true, false) reports no data and no
        // more pages.
        if (result == null || result.getList() == null || result.getList().isEmpty()) {
            recyclerView.loadMoreFinish(true, false);
            return;
        }
        setArticles(result.getList());
        // Only a full page keeps load-more on. For example, 20 items means another page may exist,
        // while 7 items means this was the last.
        recyclerView.loadMoreFinish(false, result.getList().size() == 20);
    }

    public void editArticle(int tag) {
        // Opens the editor for the row the adapter reports as selected; onArticleDetailLoaded
        // later writes the synced result back to that same row.
        Article article = (Article) adapter.getItems().get(adapter.getSelectedPosition());
        ArticleEditingScanCodeActivity.start(getActivity(), article);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registrations happen here and are undone in onDestroy, so they last for the
        // fragment's whole life rather than its view's.
        EventBusUtils.register(this);
        registerNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage msg) {
        // The adapter is created only in onBindContent, so messages that arrive before the list is
        // built are dropped.
        if (adapter != null) {
            adapter.handleEvent(msg);
        }
    }

    /**
     * 注册
     */
    private void registerNotification() {
        // The null check means repeated calls register at most one observer.
        if (notificationObserver == null) {
            notificationObserver = (customNotification) -> onCustomNotification(customNotification);
            // true registers the observer; onDestroy passes false with the same instance to
            // unregister it.
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, true);
        }
    }

    /**
     * 自定义通知
     */
    private void onCustomNotification(CustomNotification notification) {
        String content = notification.getContent();
        fetchArticleDetail(content);
    }

    private void fetchArticleDetail(String content) {
        JSONObject jsonObject;
        try {
            // Content that is not valid JSON is logged and ignored, and no request is made.
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String articleId = jsonObject.optString("");
        // Only onSuccess is overridden, and within it only a successful response passes its body
        // on.
        HttpApi.requestArticleDetail(getActivity(), getClass().getSimpleName(), articleId, new JsonStreamCallback<ArticleDetailModel>() {
            @Override
            public void onSuccess(Response<ArticleDetailModel> response) {
                if (response != null && response.isSuccessful()) {
                    ArticleDetailModel result = response.body();
                    onArticleDetailLoaded(result);
                }
            }
        });
    }

    private void onArticleDetailLoaded(ArticleDetailModel result) {
        if (result == null) {
            return;
        }
        // The detail is applied to the adapter's selected row, not to a row found by id. A
        // negative position means nothing is selected, so nothing changes.
        int position = adapter.getSelectedPosition();
        if (position < 0) {
            return;
        }
        // A result still marked as a draft replaces the row in place; any other result removes the
        // row from the drafts list.
        if (result.getInfo().isDraft()) {
            // 没发布的
            adapter.getItems().set(position, result.getInfo());
            adapter.notifyItemChanged(position);
        } else {
            // 已经发布的
            removeArticle(position);
        }
        // The toast is shown only after one of the two branches has updated the list.
        ToastUtils.getInstance().show(getActivity(), "同步编辑内容成功");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        if (notificationObserver != null) {
            // Skipped if registerNotification never ran, so there is no observer to remove.
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
        }
    }
}
