/*
 * Shows a single item's detail: the author header, title and content, red and blue vote shares,
 * reward avatars and a two-column list of view points that loads more pages as the user scrolls.
 * onCreate registers with EventBus and initParams keeps the window attributes. initData reads
 * item_id, finds the views and fires the detail, avatar and first comment-page requests, then
 * initViews attaches the click listeners. Request callbacks bind results only while the activity
 * is not finishing. A bound detail triggers the user-side lookup, which swaps the vote buttons for
 * the comment button. Every request uses TAG, which onDestroy cancels while unregistering from
 * EventBus.
 */
package com.velviria.feelsowarm.pingli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.DetailModel.ViewPointModel;
import com.velviria.feelsowarm.base.callback.CommentListener;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.ui.RedBlueLine;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.base.util.ShareUrlBuilder;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.api.CommentApi;
import com.velviria.feelsowarm.pingli.adapter.DetailItemSpaceDecoration;
import com.velviria.feelsowarm.pingli.adapter.IPingliCommentListListener;
import com.velviria.feelsowarm.pingli.adapter.PingliDetailAdapter;
import com.velviria.feelsowarm.pingli.model.PingliAvatarListModel;
import com.velviria.feelsowarm.pingli.model.PingliDetailModel;
import com.velviria.feelsowarm.pingli.model.StandListModel;
import com.velviria.feelsowarm.pingli.ui.RewardUserIconsLayout;
import com.velviria.feelsowarm.service.action.ItemActionHelper;
import com.velviria.feelsowarm.service.user.FollowHelper;
import com.velviria.feelsowarm.service.user.LoginChecker;
import com.velviria.feelsowarm.service.comment.CommentService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.share.ShareService;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import oms.mmc.util.UiUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PingliDetailActivity extends BaseWarmFeelingActivity
        implements
        View.OnClickListener,
        CommentListener,
        PublicItemClickListener,
        IPingliCommentListListener,
        OnLoadMoreListener {

    private static final String TAG = PingliDetailActivity.class.getSimpleName();
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private ImageView userAvatar;
    private TextView userNickname;
    private TextView userDescription;
    private TextView followButton;
    private ImageView moreButton;
    private RecyclerView recyclerView;
    private PingliDetailAdapter adapter;
    private TextView fanduiPercent;
    private TextView zhichiPercent;
    private TextView joinNumText;
    private RedBlueLine redBlueLine;
    private LinearLayout voteButtonsLayout;
    private TextView fanduiButton;
    private TextView zanchengButton;
    private TextView createTimeText;
    private TextView doCommentButton;
    private RewardUserIconsLayout rewardUsers;
    private PingliAvatarListModel avatarList;
    private PingliDetailModel detailModel;
    private TextView contentText;
    private PopupWindow popupWindow;
    /**
     * Window attributes captured in initParams; dismissPopup writes alpha 1 back through them.
     */
    private WindowManager.LayoutParams windowParams;

    ArrayList<Integer> idList = new ArrayList<>();

    private int itemId;

    /**
     * Next page to request: loadComments sends the current value and then increments it, so after
     * a request it is one past the page in flight.
     */
    int page = 1;
    int pageSize = 20;
    private boolean initialized = false;
    /**
     * Index 0 holds the scroll view's height and index 1 its content child's height; both are
     * refreshed on every layout pass and used by the scroll trigger.
     */
    private int[] scrollHeights = new int[2];
    /**
     * hasMore is true only when the last page came back full; loading is true from a request until
     * its onFinish; both gate the scroll trigger.
     */
    private boolean hasMore = false;
    private boolean loading = false;
    /**
     * True while the popup counts as open, so a back press closes it first.
     */
    private boolean popupShowing = false;


    /**
     * Opens the detail screen with the id stored under item_id, the key initData reads.
     */
    public static void start(Activity act, int itemId) {
        Intent intent = new Intent(act, PingliDetailActivity.class);
        intent.putExtra("item_id", itemId);
        act.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pingli_detail_activity;
    }

    @Override
    protected void initParams() {
        // Kept so dismissPopup can restore the window alpha later.
        windowParams = getWindow().getAttributes();
    }


    @Override
    protected void initViews() {
        // Runs after initData has assigned these views, so none of them is null here.
        fanduiButton.setOnClickListener(this);
        zanchengButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        rewardUsers.setOnClickListener(this);
        doCommentButton.setOnClickListener(this);
    }

    public void loadSideInfo() {
        // Asks for the current user's side on this item and updates the vote area; a null model
        // leaves it unchanged.
        CommentApi.getUserSide(getActivity(), TAG, itemId, model -> {
                    if (model != null) {
                        updateVoteState(model.getSide());
                    }
                }
        );
    }

    @Override
    // The base runs initData before initViews, so the views are looked up here and bound in initViews.
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Stays -1 when item_id is absent, and that value is then sent in every request.
            itemId = intent.getIntExtra("item_id", -1);
        }
        collapsingToolbar    = findViewById(R.id.collapsing_toolbar_layout);
        toolbar              = findViewById(R.id.pingli_detail_toolbar);
        userAvatar           = findViewById(R.id.pingli_detail_user_iv);
        userAvatar.setOnClickListener(this);
        userNickname         = findViewById(R.id.pingli_detail_user_nickname);
        userDescription      = findViewById(R.id.pingli_detail_user_description);
        contentText          = findViewById(R.id.pingli_detail_content);
        followButton         = findViewById(R.id.pingli_detail_follow_button);
        moreButton           = findViewById(R.id.pingli_detail_more);
        rewardUsers          = findViewById(R.id.pingli_detail_reward_users);
        recyclerView         = findViewById(R.id.pingli_detail_rv);
        fanduiPercent        = findViewById(R.id.pingli_detail_fandui_percent);
        zhichiPercent        = findViewById(R.id.pingli_detail_zhichi_percent);
        joinNumText          = findViewById(R.id.pingli_detail_join_num);
        redBlueLine          = findViewById(R.id.pingli_detail_redblueline);
        voteButtonsLayout    = findViewById(R.id.pingli_detail_fandui_or_zancheng);
        fanduiButton         = findViewById(R.id.pingli_detail_fandui);
        zanchengButton       = findViewById(R.id.pingli_detail_zancheng);
        createTimeText       = findViewById(R.id.pingli_detail_create_time);
        doCommentButton      = findViewById(R.id.pingli_detail_do_comment);


        toolbar       = findViewById(R.id.pingli_detail_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbar.setExpandedTitleColor(Color.parseColor("#ff333333"));
        collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor("#ff333333"));
        

        followButton.setOnClickListener(this);

        // The list adapter and scroll listener are set up before the requests below, so the
        // comment callback finds the adapter ready.
        setupRecyclerView();
        setupScrollLoading();

        loadDetailData();
        loadComments(true);
    }

    private void loadDetailData() {
        // Both requests carry TAG so onDestroy can cancel them; vote calls this again to refresh
        // the counts.
        CommentApi.getDetail(this, TAG, itemId, detailCallback());
        CommentApi.getRewardAvatars(this, TAG, itemId, avatarListCallback());
    }

    public void loadComments(boolean isRefresh) {
        // A refresh resets to page 1. The post-increment sends the current page: a refresh
        // requests page 1 and leaves page at 2, and the next scroll load sends 2 and leaves 3.
        if(isRefresh) page = 1;
        loading = true;
        CommentApi.getViewpointList(this, TAG, itemId, page++, pageSize, commentListCallback());
    }

    // Loads the next page when scrolling down near the bottom of the content.
    private void setupScrollLoading() {
        NestedScrollView scrollView = findViewById(R.id.pingli_detail_scrollview);

        // Extra distance before the bottom at which loading starts: 25dp, for example 75px on a 3x
        // density screen.
        final int ADVANCED = UiUtils.dipToPx(getActivity(), 25.0F);

        scrollView.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(
                ()->{
                    // Heights are read after layout because they are not known earlier and change
                    // as appended items grow the content.
                    scrollHeights[0] =
                            scrollView.getMeasuredHeight();
                    scrollHeights[1] =
                            scrollView.getChildAt(0).getMeasuredHeight();
                }
        );

          scrollView.setOnScrollChangeListener(
                (NestedScrollView.OnScrollChangeListener) (view, x, y, oldx, oldy)->{
                    if(!loading && hasMore) {
                        // Fires only when scrolling down past content height minus viewport height
                        // minus the margin; with a 1000px viewport, 3000px of content and a 75px
                        // margin, that is y above 1925.
                        if (y > oldy && y > scrollHeights[1] - scrollHeights[0] - ADVANCED) {
                            loadComments(false);
                        }
                    }
                }
        );
    }

    @NonNull
    private JsonStreamCallback<StandListModel> commentListCallback() {
        return new JsonStreamCallback<StandListModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<StandListModel> response) {
                if (!UiUtils.isActivityFinishing(getActivity())) {
                    StandListModel data = response.body();
                    if (data != null) {
                        List<ViewPointModel> list = data.getList();
                        // A full page means more may follow: 20 items keeps loading on, and 7
                        // stops it.
                        hasMore = list.size() == pageSize;
                        // page has already been incremented, so page-1 is the page this response
                        // answers; page 1 replaces the list and later pages append to it.
                        if(page-1==1) adapter.setItems(list);
                        else adapter.appendItems(list);
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<StandListModel> response) {
                super.onError(response);
                // An error stops further scroll loads until a refresh returns a full page.
                hasMore = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cleared on both success and failure so the scroll trigger can request again.
                loading = false;
            }
        };
    }

    @NonNull
    private JsonStreamCallback<PingliAvatarListModel> avatarListCallback() {
        return new JsonStreamCallback<PingliAvatarListModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<PingliAvatarListModel> response) {
                if (!UiUtils.isActivityFinishing(getActivity())) {
                    // Kept in a field; only the network result is bound here, since onCacheSuccess
                    // just calls the base.
                    avatarList = response.body();
                    if(avatarList != null) {
                        List<PingliAvatarListModel.ListBean> list = avatarList.getList();
                        rewardUsers.setImageUrls(list);
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<PingliAvatarListModel> response) {
                super.onError(response);
                if (UiUtils.isActivityFinishing(getActivity())) {
                }
            }

            @Override
            public void onCacheSuccess(com.lzy.okgo.model.Response<PingliAvatarListModel> response) {
                super.onCacheSuccess(response);
                if (UiUtils.isActivityFinishing(getActivity())) {
                }
            }
        };
    }

    /**
     * Needs detailModel to be set. It fills the header and vote counters, then fetches the user's
     * side, which reads detailModel for the side labels.
     */
    private void bindDetail() {
        FollowHelper.initFollowState(followButton, detailModel.getUserId());

        loadSideInfo();

        mmc.image.ImageLoader.getInstance().loadImage(
                this, detailModel.getAvatar(), userAvatar, R.drawable.base_default_user_circle
        );

        userNickname.setText(detailModel.getUserName());

        collapsingToolbar.setTitle(detailModel.getTitle());
        contentText.setText(detailModel.getContent());

        fanduiButton.setText(detailModel.getRed_opinion());
        zanchengButton.setText(detailModel.getBlue_opinion());
        joinNumText.setText(String.valueOf(detailModel.getJoin_num()));

        createTimeText.setText(detailModel.getCreated_at());
        userDescription.setText(detailModel.getSignature());

        int red = detailModel.getRed_num();
        int blue = detailModel.getBlue_num();
        int sum = red + blue;
        // Without votes, both sides are shown as 50%.
        if(sum == 0) {
            sum = 2;
            red=blue=1;
        }
        // Integer division truncates each share: red 1 and blue 2 give 33% and 66%, and red 3 and
        // blue 1 give 75% and 25%.
        fanduiPercent   .setText(String.format(Locale.CHINA, "%d%%", red  * 100 / sum));
        zhichiPercent   .setText(String.format(Locale.CHINA, "%d%%",blue * 100 / sum));
        // Line length is the red fraction as a float between 0 and 1, for example 0.25 for 1 of 4
        // votes.
        redBlueLine     .setLineLength(red*1f/sum);
    }

    private void setupRecyclerView() {
        // Two staggered vertical columns; nested scrolling is turned off so the outer
        // NestedScrollView scrolls the list and drives paging.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DetailItemSpaceDecoration(
                com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(15.0F)
        ));

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new PingliDetailAdapter(getActivity());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @NonNull
    private JsonStreamCallback<PingliDetailModel> detailCallback() {
        return new JsonStreamCallback<PingliDetailModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<PingliDetailModel> response) {
                if (!UiUtils.isActivityFinishing(getActivity())) {
                    detailModel = response.body();
                    if (detailModel != null) {
                        bindDetail();
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<PingliDetailModel> response) {
                super.onError(response);
                if (UiUtils.isActivityFinishing(getActivity())) {
                }
            }

            @Override
            public void onCacheSuccess(com.lzy.okgo.model.Response<PingliDetailModel> response) {
                super.onCacheSuccess(response);
                if (UiUtils.isActivityFinishing(getActivity())) {
                    
                } else {
                    // Cached bodies are bound too, so a cached detail can appear first and
                    // bindDetail may run again when the network result arrives.
                    detailModel = response.body();
                    if (detailModel != null) {
                        bindDetail();
                        
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unregistering in onDestroy; it lets onReceiveEventMessage receive follow
        // changes.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still running under TAG, so callbacks stop arriving after destroy.
        OkGo.getInstance().cancelTag(TAG);
        EventBusHelper.unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pingli_toolbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share and more are consumed here; any other item, such as navigation home, goes to the
        // base class.
        boolean ret = true;

        int itemId = item.getItemId();
        if (itemId == R.id.toolbar_action_share) {
            shareDetail();
        } else if (itemId == R.id.toolbar_action_more) {
            showMoreMenu();
        }else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void showMoreMenu() {
        // Does nothing until the detail has loaded.
        if(detailModel != null)
            ItemActionHelper.showMoreDialog(getActivity(), detailModel, false, true, TAG, this);
    }

    private void shareDetail() {
        if(detailModel != null) {
            ShareService shareService = (ShareService) Router.getInstance().getService(ShareService.class.getSimpleName());
            // The link uses the screen's itemId, with title and content taken from the loaded
            // detail.
            shareService.share(
                    getActivity(),
                    detailModel.getTitle(), detailModel.getContent(),
                    ShareUrlBuilder.build("/judge?id=" + itemId),
                    R.mipmap.warm_launcher
            );
        }
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the back press; otherwise back behaves normally.
        if(popupWindow != null && popupShowing) {
            dismissPopup();
        }else {
            super.onBackPressed();
        }
    }

    public void dismissPopup() {
        popupWindow.dismiss();
        popupShowing = false;
        // Restores full window opacity once the popup closes.
        windowParams.alpha = 1f;
        getWindow().setAttributes(windowParams);
    }

    // Makes the icons of overflow menu items visible.
    @SuppressLint("RestrictedApi")
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            // Only an exact MenuBuilder is changed; reflection failures are printed and ignored.
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    private void vote(int opinion) {
        // On success it reloads the detail and avatars so the counts refresh, and switches the
        // vote area to the chosen side at once rather than waiting for the side lookup.
        CommentApi.vote(getActivity(), TAG, itemId, opinion,
                model -> {
                    if (model != null) {
                        if (model.isSuccess()) {
                            loadDetailData();
                            updateVoteState(opinion);
                        }
                        if (model.isSupported()) {

                        }
                    }
                }
        );
    }

    // opinion: 0 = not voted yet, -1 = red side, 1 = blue side
    private void updateVoteState(int opinion) {
        // Does nothing before the detail loads. Any nonzero opinion other than -1 or 1 shows the
        // comment button with an empty side label.
        if(detailModel != null) {
            if(opinion == 0) {
                voteButtonsLayout.setVisibility(View.VISIBLE);
                doCommentButton.setVisibility(View.GONE);
            }else {
                voteButtonsLayout.setVisibility(View.GONE);
                doCommentButton.setVisibility(View.VISIBLE);

                String side = "";
                if(opinion == -1) side = detailModel.getRed_opinion();
                if(opinion == 1) side = detailModel.getBlue_opinion();

                // The tip string is formatted with the chosen side's label.
                String content = String.format(Locale.CHINA, getString(R.string.pingli_comment_tips), side);
                doCommentButton.setText(content);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Both vote buttons require login; fandui sends -1 and zancheng sends 1.
        if (id == R.id.pingli_detail_fandui) {
            if (LoginChecker.checkLogin(this)) {
                vote(-1);
            }
        } else if (id == R.id.pingli_detail_zancheng) {
            if (LoginChecker.checkLogin(this)) {
                vote(1);
            }
        } else if (id == R.id.pingli_detail_reward_users || id == R.id.pingli_detail_more) {
            // The avatars row and the more icon both open the rank list for this item.
            Intent intent = new Intent(this, PingliRankListActivity.class);
            intent.putExtra("rank_item_id", itemId);
            startActivity(intent);
        } else if (id == R.id.pingli_detail_do_comment) {
            if (LoginChecker.checkLogin(this)){
                CommentService commentService = (CommentService) Router.getInstance().getService(CommentService.class.getSimpleName());
                // The editor reports its text back through onReceiveComment, since this activity
                // is passed as its listener.
                if(commentService != null) commentService.showCommentEditorDialog(getActivity(), this);
            }
        } else if(id == R.id.pingli_detail_follow_button) {
            if(detailModel != null) {
                // Follow needs the detail loaded for the author's user id.
                FollowHelper.follow(this, followButton, detailModel.getUserId());
            }
        } else if(id == R.id.pingli_detail_user_iv) {
            if(detailModel != null) {
                MineService service = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
                service.openUserInfoActivity(getActivity(), detailModel.getUserId());
            }
        }

    }

    @Override
    public void onItemClick(View v, int type) {
        // The adapter's type value is passed on as the answer item id.
        if(detailModel != null) PingliAnswerActivity.start(getActivity(), type);
    }



    @Override
    public void upClick(ViewPointModel model, ImageView up, TextView upCount) {
        if (LoginChecker.checkLogin(this)) {
            // After the login check, up sends 1 and down sends -1 for that view point, with its
            // icon and count views passed along for updating.
            ItemActionHelper.updateVote(getActivity(), 1, model, this, up, upCount);
        }
    }

    @Override
    public void downClick(ViewPointModel model, ImageView down, TextView downCount) {
        if (LoginChecker.checkLogin(this)) {
            ItemActionHelper.updateVote(getActivity(), -1, model, this, down, downCount);
        }
    }

    @Override
    public void onClick(PublicItemBaseModel statusBaseModel, int i, Object... objects) {

    }

    @Override
    public void onReceiveComment(String content) {
        // On an active result the list is refreshed from page 1, and the new view point opens in
        // the answer screen by its returned id.
        CommentApi.postComment(this, TAG, itemId, content,
                model -> {
                    if (model != null
                            && model.isStateActive()) {
                        loadComments(true);
                        if(detailModel != null) {
                            detailModel.getTitle();
                            detailModel.getJoin_num();

                            PingliAnswerActivity.start(getActivity(), model.getData().getId());
                        }
                    }
                }
        );
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage msg) {
        // Only follow-change events for this detail's author update the button; the event data is
        // read as a Boolean, and null leaves the button unchanged.
        if(PublicConstants.EVENT_FOLLOW_CHANGED == msg.getType()) {
            if(detailModel != null && Objects.equals(detailModel.getUserId(), msg.getTargetId())) {
                Boolean following = (Boolean)msg.getData();
                if(following != null) FollowHelper.setFollowState(followButton, following);
            }
        }
    }

}
