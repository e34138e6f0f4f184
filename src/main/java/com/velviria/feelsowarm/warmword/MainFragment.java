/*
 * Paged feed of warm-word cards in a VerRecyclerView. Loading page 1 replaces the list, and later
 * pages append to it. Each response updates the current and total page counts that decide whether
 * load-more sends a request. Adapter callbacks drive load-more, pull-to-refresh and onItemClick,
 * which picks an action by an integer type code. A WarmCardHelper remembers the card being shared,
 * so a later EventBus "share_call_back" message can raise that card's share count. Requests are
 * tagged so they can be cancelled when the view is destroyed.
 */
package com.velviria.feelsowarm.warmword;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.alert.TipDialog;
import com.velviria.feelsowarm.base.bean.RewardInfoModel;
import com.velviria.feelsowarm.base.bean.WarmCardModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingHeader;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.comment.CommentService;
import com.velviria.feelsowarm.service.helper.FollowHelper;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.warmword.api.WarmWordApi;
import com.velviria.feelsowarm.warmword.card.WarmCardAdapter;
import com.velviria.feelsowarm.warmword.detail.ContentDetailFragment;
import com.velviria.feelsowarm.warmword.launcher.ContentDetailLauncher;
import com.velviria.feelsowarm.warmword.view.VerRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import oms.mmc.permissionshelper.PermissionHelper;
import oms.mmc.permissionshelper.model.StringPair;
import oms.mmc.permissionshelper.callback.PermissionCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseWarmFeelingFragment implements View.OnClickListener, IOnItemClickListener {
    /**
     * Also the OkGo request tag, so onDestroyView can cancel every card-list request this fragment
     * started.
     */
    private final String TAG = MainFragment.class.getSimpleName();
    private VerRecyclerView recyclerView;
    private PlatLoadStateView loadStateView;
    /**
     * page is 1-based. totalPage starts at 1, so loadMore refuses to fetch until a response
     * reports more pages.
     */
    private int page = 1;
    private int totalPage = 1;
    private WarmCardAdapter adapter;
    private LoadingHeader loadingHeader;
    private ImageView floatButton;
    private ImageView backButton;

    /**
     * Created in onCreate, before any card can be clicked. It holds the last shared card and its
     * position.
     */
    private WarmCardHelper shareHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not only the view's, and paired with
        // unregister in onDestroy.
        EventBusUtils.register(this);
        shareHelper = new WarmCardHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.warmword_fm_main_list;
    }

    @Override
    protected void initData() {
        // loadData touches loadStateView and recyclerView, so the base class must call initViews
        // before initData.
        loadData(true);
    }

    @Override
    protected void initViews(View rootView) {
        recyclerView = (VerRecyclerView) findView(R.id.base_list_rv);
        loadStateView = (PlatLoadStateView) findView(R.id.base_list_wait);
        floatButton = (ImageView) findView(R.id.warm_word_float_btn);
        floatButton.setOnClickListener(this);
        loadingHeader = (LoadingHeader) findView(R.id.lottieAnimationView);

        backButton = (ImageView) findView(R.id.warm_word_back_iv);
        backButton.setOnClickListener(this);
        // Creates the adapter that onDataLoaded, onEvent and onItemClick all use.
        setUpAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending card requests so their callbacks do not run against a destroyed view.
        OkGo.getInstance().cancelTag(TAG);
    }

    private void loadData(boolean isFrist) {
        if (isFrist) {
            // Only the first load shows the full-screen loading state. Refresh uses the header
            // animation instead, and load-more shows no extra state here.
            loadStateView.showLoading(recyclerView);
        }

        // Requests whatever page currently holds; loadMore and refresh set it before calling.
        WarmWordApi.getWarmCardList(getActivity(), TAG, null, page, (model) -> {
            onDataLoaded(model);
        });
    }

    private void onDataLoaded(WarmCardModel model) {
        clearState();
        if (model != null) {
            // The empty view appears only when the response has no items and nothing is shown yet.
            // For example, a later page with zero items while cards are already listed goes to the
            // content branch instead.
            if ((model.getList() == null || model.getList().size() == 0)
                    && adapter.getItemCount() == 0) {

                loadStateView.showEmpty(recyclerView);
            } else {
                loadStateView.showContent(recyclerView);
                // Page 1 means a first load or a refresh. It stops the header, scrolls to the top,
                // shows a toast, replaces the data and may schedule the new-user guide.
                if (page == 1) {
                    loadingHeader.stopLoading();
                    recyclerView.smoothScrollToTop();
                    ToastUtils.getInstance().show(getActivity(), R.string.already_update);
                    adapter.setData(model.getList());
                    scheduleGuideIfNeeded();
                } else {
                    adapter.appendData(model.getList());
                }

                // Server values overwrite the local counters. Without page info, page keeps the
                // value set by loadMore or refresh.
                if (model.getPage() != null) {
                    page = model.getPage().getCurrent();
                    totalPage = model.getPage().getTotal_page();
                }
            }
        } else {
            // Captured before the failure view is shown. If nothing is listed, the retry brings
            // back the full-screen loading state.
            boolean empty = adapter.getItemCount() <= 0;
            loadStateView.showFail(recyclerView, (view) -> {
                retryLoad(empty, view);
            });
        }
    }

    private void retryLoad(boolean empty, View view) {
        // Retries the same page. After a failed load-more, page is already incremented, so for
        // example page 3 is requested again.
        loadData(empty);
    }

    private void setUpAdapter() {
        adapter = new WarmCardAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        adapter.setListener(this);

        adapter.setOnLoadMoreListener(() -> {
            loadMore();
        });
        adapter.setOnRefreshListener(() -> {
            refresh();
        });
        // Maps a touch point inside a holder's item view to the child view it hit.
        adapter.setClickViewFinder(new VerRecyclerView.FindClickViewCallBack() {
            @Override
            public <VH extends VerRecyclerView.ViewHolder> View find(VH holder, int x, int y) {
                return VerRecyclerView.findClickView(holder.getItemView(), x, y);
            }
        });
    }

    private void loadMore() {
        // For example, page=3 and totalPage=3 shows the toast and sends no request. With page=2
        // and totalPage=3, page becomes 3 and loads, and the response then overwrites it with the
        // server's current page.
        if (page >= totalPage) {
            ToastUtils.getInstance().show(getActivity(), R.string.warm_card_no_more_data);
            return;
        }
        page++;

        loadData(false);
    }

    private void refresh() {
        // Resetting to 1 makes onDataLoaded replace the list. false keeps the full-screen loading
        // state off while the header animates.
        page = 1;
        loadingHeader.startLoading();
        loadData(false);
    }

    private void scheduleGuideIfNeeded() {
        // The guide is only scheduled for a signed-in user, when a user info is returned, and
        // while the "new_guide_warm_word" preference is false. That flag is not set here.
        UserInfo userInfo = ServiceRouter.getService(UserService.class).getUserInfo(ApplicationHolder.getContext());
        if (userInfo == null) {
            return;
        }

        if (!SpUtils.getBooleanOrDefault("new_guide_warm_word", false)) {
            Handler handler = new Handler();
            // Two 500 ms steps: the first resets the recycler view and the second shows the guide,
            // so it appears about one second after the list is filled.
            handler.postDelayed(() -> scheduleGuide(handler), 500);
        }
    }

    private void scheduleGuide(Handler handler) {
        recyclerView.reset();
        handler.postDelayed(() -> showNewUserGuide(), 500);
    }

    private void showNewUserGuide() {
        ServiceRouter.getService(UserService.class).showNewUserGuide(getFragmentManager(), 4, null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        // Only a String payload equal to "share_call_back" counts. Any other EventMessage is
        // ignored.
        if (event.getData() instanceof String && TextUtils.equals((String) event.getData(), "share_call_back")) {
            if (shareHelper != null && adapter != null) {
                // Raises the share count of the card bound in doShare and redraws that row.
                shareHelper.increaseShareCount();
                adapter.refreshHolder(shareHelper.getPosition());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Compared by identity against the views cached in initViews.
        if (v == floatButton) {
            PageLoadTracker.onEvent("V100_Warmwords_releasebutton_clicks");

            // Looked up by simple class name, the same key convention WarmAppLike uses when
            // registering.
            MineService service = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
            service.openReleaseWarmWordActivity(getActivity());
        } else if (v == backButton) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onItemClick(View view, int type, Object viewHoder, Object data) {
        // Only handles clicks that WarmCardAdapter reports with an Integer position. type selects
        // the action: 0 detail, 1 reward, 2 private letter, 3 comment, 4 share, 5 profile, 188
        // follow.
        if (viewHoder instanceof WarmCardAdapter && data instanceof Integer) {
            int position = (int) data;
            WarmCardModel.WarmCardListBean bean = adapter.getItem(position);
            if (type == 0) {
                // open the content detail
                postRefreshEvent();
                // The detail page is opened only while the fragment is attached to an activity;
                // the event before it is posted either way.
                if (getActivity() != null) {
                    MobclickAgent.onEvent(getActivity(), "V093_Warmwords_content_Turnthepage_click");
                    ContentDetailLauncher.showContentDetail(getActivity(), bean, null);
                }
            } else if (type == 4) {
                // share
                MobclickAgent.onEvent(getActivity(), "V084_Warmwords_content_share_click");
                shareWithPermission(bean, position);
            } else if (type == 1) {
                // reward
                MobclickAgent.onEvent(getActivity(), "V084_Warmwords_content_givealike_click");
                WarmCardModel.WarmCardListBean.UserInfoBean userInfo = bean.getUserInfo();
                RewardInfoModel rewardInfoModel = new RewardInfoModel();
                if (userInfo != null) {
                    rewardInfoModel.setAvatar(userInfo.getAvatar());
                    rewardInfoModel.setUserName(userInfo.getUser_name());
                    rewardInfoModel.setUserId(userInfo.getId());
                }
                // The card id is always set, while the author fields stay unset when the card has
                // no user info.
                rewardInfoModel.setId(bean.getId());
                rewardInfoModel.setObjType("22");
                rewardInfoModel.setType("22");

                ServiceRouter.getService(ListenService.class).showRewardDialog(rewardInfoModel);
            } else if (type == 2) {
                // private letter
                WarmCardModel.WarmCardListBean.UserInfoBean userInfo = bean.getUserInfo();
                // Nothing happens when the card has no author info.
                if (userInfo != null) {
                    String wf_id = userInfo.getWf_id() + "";
                    String nick = userInfo.getUser_name();
                    String avatar = userInfo.getAvatar();
                    ServiceRouter.getService(MsgCenterService.class).goInnerLetterActivity(getActivity(), nick, wf_id, avatar);
                }
            } else if (type == 3) {
                // comment
                ServiceRouter.getService(CommentService.class).showCommentEditorDialog(getContext(),
                        content -> postComment(bean, position, view, content));
            } else if (type == 5) {
                // author's profile
                WarmCardModel.WarmCardListBean.UserInfoBean userInfo = bean.getUserInfo();
                if (userInfo == null) {
                    // Returning here is safe: with type 5, the follow check below cannot match.
                    return;
                }

                MineService service = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
                service.openUserInfoActivity(getActivity(), userInfo.getId());
            }

            // follow the author
            if (type == 188) {
                // This is a separate if rather than an else-if, but since type is one value, at
                // most one action runs.
                WarmCardModel.WarmCardListBean.UserInfoBean userInfo = bean.getUserInfo();
                if (userInfo == null) {
                    return;
                }

                // The follow-status result comes back asynchronously and is applied to the row at
                // the captured position.
                FollowHelper.queryFollowStatus(getContext(), userInfo.getId(), (onFollow) -> {
                    onFollowResult(userInfo, position, onFollow);
                });
            }
        }
    }

    private void postComment(WarmCardModel.WarmCardListBean bean, int position, View view, String content) {
        // Passes along the clicked view so the helper can raise the comment count shown on it once
        // the post succeeds.
        shareHelper.postComment(getActivity(), bean, content, position, adapter, view);
    }

    private void onFollowResult(WarmCardModel.WarmCardListBean.UserInfoBean userInfo, int position, Boolean onFollow) {
        // The same toast appears whatever the result. is_followed is set to 1 or 0 and the row is
        // redrawn.
        ToastUtils.getInstance().show(getContext(), R.string.focus_success);
        userInfo.setIs_followed(onFollow ? 1 : 0);
        adapter.refreshHolder(position);
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Acts only on key-down of BACK. If a ContentDetailFragment is found by its class-name
        // tag, it handles the press and the event is consumed; otherwise the base class decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (getActivity() != null) {
                Fragment findFragment = getActivity().getSupportFragmentManager().findFragmentByTag(ContentDetailFragment.class.getName());
                if (findFragment instanceof BaseWarmFeelingFragment) {
                    ((BaseWarmFeelingFragment) findFragment).handleBackPress();
                    return true;
                }
            }
            return super.onFragmentKeyDown(keyCode, event);
        } else {
            return super.onFragmentKeyDown(keyCode, event);
        }
    }

    private void shareWithPermission(WarmCardModel.WarmCardListBean bean, int position) {
        // Sharing needs storage write permission. The already-granted path and the
        // granted-after-request path both reach doShare, and a final denial shows a tip dialog.
        boolean denied = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
        if (denied) {
            StringPair[] pairs = {new StringPair(getActivity(), R.string.base_storage_permission, R.string.base_storage_permission_intro)};
            PermissionHelper.requestPermissions(getActivity(), new PermissionCallback(getActivity(), pairs) {
                @Override
                public void onGranted() {
                    doShare(bean, position);
                }

                @Override
                public void onFinalDeniedAfter(List<String> denyList) {
                    TipDialog.create(MainFragment.this.getActivity())
                            .setContentText("没有相关权限")
                            .show();
                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

        } else {
            doShare(bean, position);
        }
    }

    private void doShare(WarmCardModel.WarmCardListBean bean, int position) {
        // The card is bound before the share page opens, so a later "share_call_back" event raises
        // the count on this card.
        shareHelper.bindCard(bean, position);
        Bundle args = new Bundle();
        args.putSerializable("ext_data", bean);
        // The card is passed serialized under "ext_data" to the share page opened by URI.
        UIRouter.getInstance().openUri(getActivity(), "NL://warmword/share", args);
    }

    private void postRefreshEvent() {
        EventMessage msg = new EventMessage();
        // The same code is posted before opening a detail page and in onStop.
        msg.setCode(55001);
        EventBusUtils.post(msg);
    }


    @Override
    public void onStop() {
        super.onStop();
        postRefreshEvent();
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}
