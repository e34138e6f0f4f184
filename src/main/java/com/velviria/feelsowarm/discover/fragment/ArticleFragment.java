/*
 * Shows one article inside a discovery pager: it reads an item id from the fragment arguments,
 * requests the article detail over HTTP and, on success, binds the title, tags, time, cover,
 * author info, rewards, a related-article grid and a WebView holding the body. The first
 * successful bind also attaches a comment list from the comment service and asks the hosting
 * DiscoveryBrowsingActivity to load the next article. Later binds, after a retry click or a login
 * event, only rebind the views and toast the refresh result. A scroll listener slides the bottom
 * operating bar out during scrolling and back when scrolling stops. View clicks and item clicks
 * funnel into the two onClick overloads, and an event bus subscription, active from onCreate to
 * onDestroy, refreshes rewards or reloads the article.
 */
package com.velviria.feelsowarm.discover.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.DetailModel.Article;
import com.velviria.feelsowarm.base.bean.DetailModel.ArticleDetailModel;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.ui.AbstractCommentListView;
import com.velviria.feelsowarm.base.ui.FixedHeightRecyclerView;
import com.velviria.feelsowarm.base.ui.VerticalScrollView;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.IconTextBuilder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.TextViewUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.UrlUtils;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.activity.DiscoveryBrowsingActivity;
import com.velviria.feelsowarm.discover.activity.RewardActivity;
import com.velviria.feelsowarm.discover.adapter.ArticleGuessYouLikeNewAdapter;
import com.velviria.feelsowarm.discover.ui.DiscoveryUserInfoView;
import com.velviria.feelsowarm.discover.ui.OperatingBarView;
import com.velviria.feelsowarm.discover.ui.RewardContainerView;
import com.velviria.feelsowarm.discover.util.StaggeredGridSpacingItemDecoration;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.comment.CommentService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oms.mmc.util.DensityUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发现-文章详情.
 */
public class ArticleFragment extends BaseDiscoverVpFragment implements PublicItemClickListener {

    private static final String TAG = "ArticleFragment";
    private TextView titleView;
    private TextView originIconView;
    /**
     * The three tag slots from the layout, kept in a list so TextViewUtils.bindTexts can fill them
     * from the article's tag list in one call.
     */
    private List<TextView> tagViews;
    private TextView timeView;
    private WebView contentWebView;
    private RewardContainerView rewardContainer;
    private FixedHeightRecyclerView guessYouLikeRecyclerView;
    ArticleGuessYouLikeNewAdapter guessYouLikeAdapter;
    /**
     * The last response body, null until the first response. It is replaced on every successful
     * response, even one that is then skipped for an empty content URL.
     */
    private ArticleDetailModel articleDetail;
    /**
     * Whether the bottom bar is currently slid down, so a show or hide animation starts only when
     * this state actually changes.
     */
    private boolean bottomBarHidden;
    private OperatingBarView bottomBar;
    private TextView moreCommentView;
    private ImageView coverImageView;
    private VerticalScrollView scrollView;
    private AbstractCommentListView commentListView;
    /**
     * Id from the "key_item_id" argument, used by every detail request. If it is null, onFindViews
     * never sends a request.
     */
    private String itemId;
    LinearLayout bgContainer;
    /**
     * userId and articleId are copied from the bound article so incoming reward events can be
     * matched against them.
     */
    private String userId;
    private String articleId;

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_activity_article, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onReceiveEventMessage to get events; paired with the unregister in onDestroy.
        EventBusUtils.register(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onFindViews(View parentView) {
        super.onFindViews(parentView);
        // Arguments may be absent; itemId then stays null and the article is never requested.
        Bundle arguments = getArguments();
        if (arguments != null) {
            itemId = arguments.getString("key_item_id");
        }
        scrollView = parentView.findViewById(R.id.discover_artical_container_scrollview);
        titleView = parentView.findViewById(R.id.discover_artical_title);
        originIconView = parentView.findViewById(R.id.discover_article_origin_icon);
        tagViews = new ArrayList<>();
        tagViews.add(parentView.findViewById(R.id.discover_artical_tag1));
        tagViews.add(parentView.findViewById(R.id.discover_artical_tag2));
        tagViews.add(parentView.findViewById(R.id.discover_artical_tag3));
        timeView = parentView.findViewById(R.id.discover_artical_time);
        contentWebView = parentView.findViewById(R.id.discover_artical_zhuangbi_content);
        rewardContainer = parentView.findViewById(R.id.discover_artical_reward_container);
        // The reward container forwards its children's clicks here, so the reward button reaches
        // onClick(View).
        rewardContainer.setChildClickListener(this);
        guessYouLikeRecyclerView = parentView.findViewById(R.id.artical_guess_you_like_recyclerview);
        bottomBar = parentView.findViewById(R.id.discover_comment_bottom_bar);
        moreCommentView = parentView.findViewById(R.id.discover_artical_more_comment);
        coverImageView = parentView.findViewById(R.id.discover_activity_article_cover_image);
        bgContainer = parentView.findViewById(R.id.discover_artical_container_bg);

        // The adapter must exist before any response arrives, because bindArticleData calls
        // setNewData on it.
        setupGuessYouLike();
        setupScrollListener();

        // The request is sent last, after every view and listener is set up, because the callback
        // binds straight into them.
        if (itemId != null) {
            requestArticle();
        }
    }

    private void loadCommentList() {
        // The service is looked up by its simple class name. If it is not registered, no comment
        // list is attached.
        CommentService commentService = (CommentService) Router.getInstance().getService(CommentService.class.getSimpleName());
        if (commentService == null) {
            return;
        }
        // The article id string is parsed to an int and passed with the author's user id, so the
        // list is keyed by this article.
        commentListView = commentService.getCommentListView(getActivity(),1, Integer.parseInt(articleDetail.getInfo().getId()), articleDetail.getInfo().getUserId());
        // Appended to the end of bgContainer. Because this runs only on the first bind, at most
        // one list is added per fragment.
        bgContainer.addView(commentListView);
    }

    private void requestArticle() {
        HttpApi.getArticleDetail(getActivity(), TAG, itemId, createArticleCallback());
    }

    @Override
    public void onBindContent() {
        moreCommentView.setOnClickListener(this);
    }

    private void setupScrollListener() {
        scrollView.setOnScrollListener(new VerticalScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(VerticalScrollView view, int scrollState) {
                switch (scrollState) {
                    // State 0 (idle) slides the bar back to its resting position.
                    case 0:
                        Log.d("BottomBar", "SCROLL_STATE_IDLE");
                        if (bottomBarHidden) {
                            bottomBarHidden = false;
                            bottomBar.animate().translationY(0);
                        }
                        break;
                    // States 1 and 2 (touch scroll and fling) hide the bar by translating it down
                    // by its own current height.
                    case 1:
                        Log.d("BottomBar", "SCROLL_STATE_TOUCH_SCROLL");
                        if (!bottomBarHidden) {
                            bottomBarHidden = true;
                            bottomBar.animate().translationY(bottomBar.getHeight());
                        }
                        break;
                    case 2:
                        Log.d("BottomBar", "SCROLL_STATE_FLING");
                        if (!bottomBarHidden) {
                            bottomBarHidden = true;
                            bottomBar.animate().translationY(bottomBar.getHeight());
                        }
                        break;
                }
            }

            @Override
            public void onScroll(VerticalScrollView view, boolean scrolledByUser, int x, int y, int oldx, int oldy) {
                // Every scroll callback also hides the bar, so it comes back only when the state
                // returns to idle.
                if (!bottomBarHidden) {
                    bottomBarHidden = true;
                    bottomBar.animate().translationY(bottomBar.getHeight());
                }
            }
        });
    }

    private boolean dataLoaded = false;

    private void bindArticleData() {
        // Only the first bind attaches comments and asks the activity to load the next article,
        // passing 1 and the next article id. This keeps repeated refreshes from adding duplicate
        // lists or pages.
        if (!dataLoaded) {
            loadCommentList();
            ((DiscoveryBrowsingActivity) getActivity()).loadFragment(1, articleDetail.getNext_article_id());
        }

        // Set after the first-bind block and read by dispatchVisibilityToChildren.
        dataLoaded = true;

        bottomBar.bind(getActivity(), articleDetail.getInfo(), this);

        articleId = articleDetail.getInfo().getId();
        userId = articleDetail.getInfo().getUserId();

        refreshRewardContainer();

        List<ArticleDetailModel.ListBean> list = articleDetail.getList();
        guessYouLikeAdapter.setNewData(list);
        // Reloads the content URL on every bind, so a refresh also reloads the body.
        setupWebView();

        if (articleDetail != null && articleDetail.getInfo() != null) {
            Article info = articleDetail.getInfo();
            IconTextBuilder.create(getActivity())
                    .setShowOriginal(info.isOriginal())
                    .setShowAward(info.isAward())
                    .setIconSize(20)
                    .applyTo(originIconView);
            titleView.setText(articleDetail.getInfo().getTitle());
        }
        ArrayList<String> tag = articleDetail.getInfo().getTag();
        TextViewUtils.bindTexts(tagViews, tag);

        timeView.setText(articleDetail.getInfo().getCreatedAt());

        // The user info view may be missing from the layout, so it is null-checked.
        DiscoveryUserInfoView userInfoView = (DiscoveryUserInfoView) findView(R.id.discovery_user_info_layout);
        if (userInfoView != null) {
            userInfoView.bind(getActivity(), articleDetail.getInfo(), articleDetail.getInfo().getSignature());
        }

        ImageLoadUtils.loadFitHeight(coverImageView, articleDetail.getInfo().getCoverImgUrl());
    }

    private void refreshRewardContainer() {
        // Guards calls from reward events that arrive before any article has been received.
        if (articleDetail == null) return;
        rewardContainer.loadRewards(articleDetail.getInfo());
    }

    private void setupWebView() {
        WebSettings settings = contentWebView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // This client intercepts navigation from links inside the article body.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links inside the article open in a separate web page
                openUrl(getActivity(), url, "");
                // Returning true stops the WebView from following the link, so the article stays
                // on screen while the link opens through openUrl.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        contentWebView.loadUrl(articleDetail.getInfo().getContentUrl());
    }

    public static void openUrl(Activity activity, String url, String title) {
        // A null or empty URL does nothing.
        if (TextUtils.isEmpty(url)) return;
        MineService service = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        service.goWebViewActivity(activity, title, url);
    }

    private void setupGuessYouLike() {
        guessYouLikeAdapter = new ArticleGuessYouLikeNewAdapter(getActivity());
        guessYouLikeAdapter.setItemClickListener(this);
        // A two-column vertical staggered grid with 12dp spacing, converted to pixels for the
        // decoration.
        guessYouLikeRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        guessYouLikeRecyclerView.addItemDecoration(new StaggeredGridSpacingItemDecoration(2, DensityUtils.dp2px(getContext(), 12.0F)));
        guessYouLikeRecyclerView.setAdapter(guessYouLikeAdapter);
    }

    @NonNull
    private JsonStreamCallback<ArticleDetailModel> createArticleCallback() {
        return new JsonStreamCallback<ArticleDetailModel>() {
            @Override
            public void onSuccess(Response<ArticleDetailModel> response) {
                // Responses that arrive after the activity has started finishing are ignored.
                if (DensityUtils.isActivityFinishing(getActivity())) {
                    return;
                }
                articleDetail = response.body();
                // A missing body or empty content URL binds nothing and shows no toast.
                if (articleDetail == null || TextUtils.isEmpty(articleDetail.getInfo().getContentUrl())) {
                    return;
                }
                // The toast is dispatched before bindArticleData sets dataLoaded. On the first
                // success dataLoaded is still false, so no toast appears; on later reloads the
                // success toast is shown.
                dispatchVisibilityToChildren(true);
                bindArticleData();
                // After binding, the article info is passed to
                // ItemMoreDialog.showCommentDialogForModel with the fragment manager.
                ItemMoreDialog.showCommentDialogForModel(getFragmentManager(), articleDetail.getInfo());
            }

            @Override
            public void onError(Response<ArticleDetailModel> response) {
                super.onError(response);
                if (DensityUtils.isActivityFinishing(getActivity())) {
                    return;
                }
                // A failure shows the fail toast only if an article was bound before; a failed
                // first load stays silent.
                dispatchVisibilityToChildren(false);
            }
        };
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        // Records the click for tracking before it is dispatched by view id.
        AutoDataTracker.trackViewOnClick(v);
        int id = v.getId();
        if (id == R.id.discover_artical_more_comment) {
            // Ignored until an article has been received; otherwise it opens the comment dialog
            // and logs an analytics event.
            if (articleDetail != null) {
                ItemMoreDialog.showCommentDialog(getFragmentManager(), articleDetail.getInfo());
                MobclickAgent.onEvent(getActivity(), "V080_Find_content_Morecomments_click");
            }
        } else if (id == R.id.discover_reward_btn) {
            if (articleDetail == null) return;
            RewardActivity.start(getActivity(), articleDetail.getInfo());
        }
    }

    @Override
    public void onClick(PublicItemBaseModel model, int type, Object... extras) {
        // Click types are plain ints. 5 re-requests the article, 3 opens the comment input once
        // the list exists, 12 shares, 21 opens the profile of the model's user, and 0, 1, 2 and 20
        // go to ItemMoreDialog helpers. Any other type does nothing.
        switch (type) {
            case 5:
                requestArticle();
                break;
            case 1:
                ItemMoreDialog.showDefaultMoreDialog(getActivity(), model, this);
                break;
            case 3:
                if (commentListView != null) {
                    commentListView.showCommentInput();
                }
                break;
            case 2:
                ItemMoreDialog.praiseIfAllowed(getActivity(), model, this, extras);
                break;
            case 12:
                shareArticle();
                break;
            case 0:
                ItemMoreDialog.openDiscoverDetail(getActivity(), model);
                break;
            case 20:
                ItemMoreDialog.showCommentDialog(getFragmentManager(), model);
                break;
            case 21:
                openUserInfo(model.getUserId());
                break;

        }
    }

    private void openUserInfo(String userId) {
        MineService service = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        service.openUserInfoActivity(getActivity(), userId);
    }

    private void shareArticle() {
        // Shares only when the share service is registered. The link comes from UrlUtils.getH5Url
        // with "/article/" plus the id; for example, id "42" gives the path "/article/42".
        ShareService service = ((ShareService) Router.getInstance().getService(ShareService.class.getSimpleName()));
        if (service != null) {
            service.share(getActivity(), articleDetail.getInfo().getTitle(), articleDetail.getInfo().getDigest(), UrlUtils.getH5Url("/article/" + articleDetail.getInfo().getId()),
                    articleDetail.getInfo().getAvatar(), true, 1, new PublicItemBaseModel(1, articleDetail.getInfo().getId(), articleDetail.getInfo().getUserId()));
        }
    }

    /**
     * Shows the refresh result once the article has been loaded before.
     *
     * @param isVisible 是否成功
     */
    public void dispatchVisibilityToChildren(boolean isVisible) {
        // Shows a toast only once an article has been bound, so it reports reloads rather than the
        // initial load.
        if (dataLoaded) {
            ToastUtils.getInstance().show(getActivity(), isVisible ? R.string.discover_refresh_success : R.string.discover_refresh_fail);
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage message) {
        // A reward event refreshes only when both its user id and item id match this article.
        // Objects.equals treats two nulls as equal, so an event with null ids can match before the
        // first bind, and refreshRewardContainer then returns early because articleDetail is null.
        if (PublicConstants.EVENT_TYPE_REWARD == message.getType() && Objects.equals(userId, message.getUserId()) && Objects.equals(articleId, message.getItemId())) {
            refreshRewardContainer();
        }
        // A login action string triggers a full reload, which rebinds the views and toasts the
        // result.
        if ("user_login_".equals(message.getAction())) {
            requestArticle();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The comment list, if one was attached, is refreshed before the fragment leaves the event
        // bus.
        if (commentListView != null) {
            commentListView.refreshView();
        }
        EventBusUtils.unregister(this);
    }
}
