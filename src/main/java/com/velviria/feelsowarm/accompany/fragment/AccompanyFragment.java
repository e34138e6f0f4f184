/*
 * Shows the companion-list screen. On content bind it fetches the skill categories and puts a
 * local "推荐" entry with id "0" in front of them. It then builds one tab and one
 * AccompanyItemFragment per entry and shows them in a ViewPager that moves only when a tab is
 * selected. Each child page loads its own list and reports back through refreshForSkill, bindRetry
 * and setLoadState, which drive the shared load-state view and end the pull-to-refresh.
 * selectedTab is the shared index into skillModels and itemFragments. The filter drop-down, the
 * floating order button with its badge and the top dispatch banner are loaded and refreshed
 * alongside.
 */
package com.velviria.feelsowarm.accompany.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.request.base.Request;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.adapter.AccompanyPageAdapter;
import com.velviria.feelsowarm.accompany.dialog.AccompanyMoreDialogFragment;
import com.velviria.feelsowarm.accompany.dialog.FilterDialog;
import com.velviria.feelsowarm.accompany.model.AttributeModel;
import com.velviria.feelsowarm.accompany.model.CategoryLabelModel;
import com.velviria.feelsowarm.accompany.model.SkillModel;
import com.velviria.feelsowarm.accompany.util.AccompanyDialogManager;
import com.velviria.feelsowarm.accompany.util.AccompanyNavigator;
import com.velviria.feelsowarm.accompany.util.ItemClickTouchHelper;
import com.velviria.feelsowarm.accompany.util.TagBuilder;
import com.velviria.feelsowarm.accompany.widget.AccompanyTopView;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.TeacherOrderCountModel;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomData;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.ExoPlayerManager;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.view.BadgeView;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.base.view.SlidingViewPager;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.bean.DispatchModel;
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oms.mmc.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccompanyFragment extends BaseVpLazyFragment implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private AccompanyTopView topView;
    private TabLayout tabLayout;
    private TextView filterView;
    private PlatLoadStateView loadStateView;
    private SlidingViewPager contentViewPager;
    private View floatContainer;
    private ImageView floatButton;
    private BadgeView orderCountBadge;
    private AccompanyPageAdapter pageAdapter;
    /**
     * Child pages keyed by tab index, using the same index as skillModels. This same instance is
     * handed to the page adapter in onFindViews.
     */
    private SparseArray<AccompanyItemFragment> itemFragments;

    /**
     * Starts at -1 and is replaced by the dialog's getSexId() on each confirm. It is passed into
     * every new FilterDialog, so the gender choice is kept across pages and dialog openings.
     */
    private int selectedGender = -1;
    private List<SkillModel> skillModels;

    /**
     * Registered with MiniFloatManager in onFindViews and cleared in onDestroy. It hides the float
     * container when given true and shows it when given false.
     */
    private BaseCallBack<Boolean> loginCallback = b -> floatContainer.setVisibility(b ? View.GONE : View.VISIBLE);

    /**
     * 指定技能页加载完成时，若为当前页则显示内容并结束刷新
     *
     * @param skillId 技能id
     */
    public void refreshForSkill(String skillId) {
        // skillModels stays null until the skill request succeeds, so early calls are ignored.
        // Only the page of the currently selected tab reveals content and ends the refresh. For
        // example, with tab 2 selected, a finished load for the skill at index 0 does nothing.
        if (skillModels != null && skillModels.size() > 0) {
            SkillModel current = skillModels.get(selectedTab);
            if (current.getId().equals(skillId)) {
                setLoadState(1);
                refreshLayout.finishRefresh();
            }
        }
    }

    // 标签的列表
    private void setupTabs(List<SkillModel> skills) {

        // Each tab carries its SkillModel as its tag. Analytics names are applied before the tab
        // is added.
        for (SkillModel skillModel : skills) {
            TabLayout.Tab tab = tabLayout.newTab()
                    .setText(skillModel.getName())
                    .setTag(skillModel);
            applyTabTag(tab);
            tabLayout.addTab(tab);
        }
        // Drops pages from any earlier build before one page is created per index, so
        // itemFragments indices line up with skillModels.
        itemFragments.clear();
        for (int i = 0; i < skillModels.size(); i++) {
            createItemFragment(i);
        }
        // Resets to the first entry, the local "推荐" page, which showFilterDialog treats as the
        // all-skills tab.
        selectedTab = 0;

        contentViewPager.setVisibility(View.VISIBLE);
        loadStateView.setVisibility(View.GONE);

        pageAdapter.notifyDataSetChanged();
        // The limit equals the page count, so the pager keeps every page alive and each list keeps
        // its data across tab switches.
        contentViewPager.setOffscreenPageLimit(skillModels.size());

        // The listener is registered only after all tabs are added.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                SkillModel model = skillModels.get(tabIndex);
                MobclickAgent.onEvent(getContext(), "V090_company_main_tab", model.getName());
                AccompanyItemFragment itemFragment = itemFragments.get(tabIndex);
                if (itemFragment != null) {
                    // In the child, onHiddenChanged(false) re-attaches the shared touch helper and
                    // starts a first-page load only if that page's list is still empty.
                    itemFragment.onHiddenChanged(false);
                }
                // Swiping is disabled in onFindViews, so this jump is the only way the pager
                // changes page. It runs without animation.
                contentViewPager.setCurrentItem(tab.getPosition(), false);
                selectedTab = tabIndex;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        LogPickHelper.setViewName(filterView, "陪伴-筛选按钮");
    }

    /**
     * 为tab的视图设置埋点名称
     *
     * @param tab
     */
    private void applyTabTag(TabLayout.Tab tab) {
        // Only the five known tab texts get an analytics view name. Tabs with any other text, or
        // with no text, are left untagged.
        if (tab == null || tab.getText() == null) {
            return;
        }
        switch (tab.getText().toString()) {
            case "推荐":
                LogPickHelper.setViewName(tab.getView(), "陪伴-推荐");
                break;

            case "声优聊天":
                LogPickHelper.setViewName(tab.getView(), "陪伴-声优聊天");
                break;
            case "游戏":
                LogPickHelper.setViewName(tab.getView(), "陪伴-游戏陪玩");
                break;
            case "恋爱达人":
                LogPickHelper.setViewName(tab.getView(), "陪伴-恋爱达人");
                break;
            case "情感星球":
                LogPickHelper.setViewName(tab.getView(), "陪伴-情感星球");
                break;
        }
    }

    /**
     * skill_id is read back in the child's onFindViews, where "0" marks the recommend page.
     * page_title carries the tab name.
     */
    private synchronized void createItemFragment(int index) {
        SkillModel skillModel = skillModels.get(index);
        AccompanyItemFragment itemFragment = new AccompanyItemFragment();
        itemFragments.put(index, itemFragment);
        Bundle bundle = new Bundle();
        bundle.putString("page_title", skillModel.getName());
        bundle.putString("skill_id", skillModel.getId());
        itemFragment.setArguments(bundle);
    }

    /**
     * Stays -1 until setupTabs sets it to 0. After that it is updated on every tab selection.
     */
    private int selectedTab = -1;


    @Override
    public void onClick(View v) {
        if (v == filterView) {
            // The selected state acts as an "open" flag, so a second tap while the drop-down is
            // showing does nothing. dismissListener clears it.
            if (!filterView.isSelected()) {
                filterView.setSelected(true);
                MobclickAgent.onEvent(getContext(), "V090_company_choose");
                showFilterDialog();
            }
        } else if (v == floatContainer) {
            // Continues only when AccompanyNavigator.showNoNetworkTip returns false. Missing user
            // info or a missing label stops here with a toast.
            if (!AccompanyNavigator.showNoNetworkTip(v)) {
                UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
                UserInfo userInfo = userService.getUserInfo(getContext());
                if (userInfo == null || userInfo.getLabel() == null) {
                    showToast("获取用户信息失败,前往我的页面刷新用户信息");
                    return;
                }

                // A label flag of 1 opens the order web page. Any other value shows the more
                // dialog with margins 0 and 45.
                if (userInfo.getLabel().getIsAccompany() == 1) {
                    ServiceRouter.getService(MineService.class).goWebViewActivity(getActivity(),
                            "", HttpApi.getCompanyOrderUrl());
                } else {
                    AccompanyMoreDialogFragment accompanyMoreDialogFragment = new AccompanyMoreDialogFragment();
                    BaseGestureFragmentDialog.showWithMargins(getActivity(), accompanyMoreDialogFragment, "", 0, 45);
                }
            }
        }
    }

    private void showFilterDialog() {
        FilterDialog filterDialog = new FilterDialog(getContext(), selectedGender);
        // Index 0 is the locally added recommend entry. On that tab the property section is made
        // visible and the attributes of every other skill are merged. With three server skills,
        // the list is the attributes of indices 1, 2 and 3 in order. Any other tab offers only its
        // own attributes.
        boolean isAllTab = selectedTab == 0;
        filterDialog.setPropertyVisible(isAllTab);
        List<AttributeModel> list = new ArrayList<>();
        if (isAllTab) {
            for (int i = 0; i < skillModels.size(); i++) {
                if (i != 0) {  // 过滤掉推荐
                    list.addAll(skillModels.get(i).getAttribute());
                }
            }
        } else {
            list.addAll(skillModels.get(selectedTab).getAttribute());
        }
        filterDialog.setPropertyItems(list);
        // The dialog reports confirmation through this callback.
        filterDialog.setCallback(confirmed -> onFilterConfirmed(filterDialog, (Boolean) confirmed));
        filterDialog.setOnDismissListener(this.dismissListener);
        filterDialog.showAsDropDown(tabLayout);
    }

    private void onFilterConfirmed(FilterDialog filterDialog, Boolean confirmed) {
        // Only the gender is stored at fragment level. The attribute id goes straight to the
        // current page.
        selectedGender = filterDialog.getSexId();
        AccompanyItemFragment itemFragment = itemFragments.get(selectedTab);
        // applyFilter reloads the page only when the gender or the attribute actually changed.
        itemFragment.applyFilter(selectedGender, filterDialog.getPropertyId());
    }

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            filterView.setSelected(false);
        }
    };

    /**
     * 列表为空时显示空页面并绑定点击重试
     */
    public void bindRetry() {
        // Called by a child when its first page comes back empty. Tapping the empty view shows
        // loading and runs refreshAll.
        loadStateView.showEmpty(contentViewPager).setEmptyClickListener(view -> onRetry(view));
    }

    private void onRetry(View view) {
        loadStateView.showLoading(contentViewPager);
        // Reloads the banner, the order state and the current page, but not the skill tabs.
        refreshAll();
    }

    /**
     * 设置页面的数据状态，1 为显示内容
     *
     * @param state
     */
    public void setLoadState(int state) {
        // Only state 1 is handled. Any other value leaves the view as it is.
        if (state == 1) {
            loadStateView.showContent(contentViewPager);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so onEventChat can receive login events
        // during that span.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Clears callbacks and references held by shared singletons, so they no longer point at
        // this fragment's views.
        MiniFloatManager.getInstance().setVisibilityCallback(null);
        AccompanyDialogManager.getInstance().release();
        ItemClickTouchHelper.getInstance().detach();
    }

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.accompany_fragment_main, container, false);
    }

    @Override
    public void onFindViews(View view) {
        // Created here because setupTabs and refreshAll both read it after the skills load.
        itemFragments = new SparseArray<>();
        refreshLayout = view.findViewById(R.id.accompany_refresh_layout);
        topView = view.findViewById(R.id.top_dispatch_view);
        tabLayout = view.findViewById(R.id.accompany_main_tl);
        floatContainer = view.findViewById(R.id.accompany_main_float_container);
        contentViewPager = view.findViewById(R.id.accompany_main_content_container);
        filterView = view.findViewById(R.id.accompany_main_filter);
        loadStateView = view.findViewById(R.id.accompany_main_load_state);
        floatButton = view.findViewById(R.id.accompany_main_float_btn);
        orderCountBadge = view.findViewById(R.id.accompany_main_company_order_count);

        floatContainer.setOnClickListener(this);
        filterView.setOnClickListener(this);
        MiniFloatManager.getInstance().setVisibilityCallback(loginCallback);
        // Stays disabled until handleData fills skillModels and sets selectedTab, which
        // showFilterDialog needs.
        filterView.setEnabled(false);                 // 初始化时禁用筛选

        contentViewPager.setEnableScrollable(false);  // 禁止ViewPager左右滑动

        // Child pages are nested fragments, so each child's getParentFragment returns this
        // fragment.
        pageAdapter = new AccompanyPageAdapter(getChildFragmentManager(), itemFragments);

        contentViewPager.setAdapter(pageAdapter);
        // 派单
        topView.setTopDispatchListener(new AccompanyTopView.ClickMoreListener() {
            @Override
            public void clickMore() {

                ServiceRouter.getService(FriendsService.class).showDispatchDialog(
                        AccompanyFragment.this.getActivity());
            }
        });

        // Pull-to-refresh is configured without load-more.
        initRefresh();
    }

    private void initRefresh() {
        refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getActivity()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
    }

    private void onRefresh(RefreshLayout layout) {
        refreshAll();
    }

    private void refreshAll() {
        loadDispatch();
        refreshOrderState();
        // Before the tabs exist, only the banner and the order state refresh. Otherwise the
        // current page reloads from page 1.
        if (itemFragments == null || itemFragments.size() == 0) return;
        AccompanyItemFragment itemFragment = itemFragments.get(selectedTab);
        if (itemFragment != null) {
            itemFragment.dispatchVisibilityToChildren(true);
        }
    }

    @Override
    public void onBindContent() {
        showLoadingDialog();
        // Loads the skill categories. onStart shows loading in the state view, and onFinish always
        // hides the loading dialog, whether the request succeeded or failed.
        HttpClient.getInstance().get(AccompanyFragment.class.getSimpleName(), "/company/index/skill", null, true,
                new GsonCallback<CategoryLabelModel>() {

                    @Override
                    public void onStart(Request<CategoryLabelModel, ? extends Request> request) {
                        super.onStart(request);
                        loadStateView.showLoading(contentViewPager);
                    }

                    @Override
                    public void handleData(CategoryLabelModel model) {
                        // The recommend entry, with id "0", is always first. So even an empty
                        // server list yields one tab.
                        skillModels = new ArrayList<>(); // 把推荐页面加进来
                        skillModels.add(new SkillModel("0", "推荐"));
                        if (!TagBuilder.isCollectionEmpty(model.getList())) {
                            skillModels.addAll(model.getList());
                        }
                        filterView.setEnabled(true);
                        setupTabs(skillModels);
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<CategoryLabelModel> response) {
                        LogUtil.log("feelsowarmLog", "错误：" + response.code() + ", ex => " + (response.getException() == null ? "null" : response.getException().getMessage()));
                        super.onError(response);
                        // A failure retry reruns all of onBindContent, so skills, banner and order
                        // state are requested again.
                        loadStateView.showFail(contentViewPager, view -> onRetry(view));
                    }

                    private void onRetry(View view) {
                        AccompanyFragment.this.onBindContent();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        AccompanyFragment.this.hideLoadingDialog();
                    }
                });

        // These start alongside the skill request and do not wait for it.
        loadDispatch();
        refreshOrderState();
    }

    private void loadDispatch() {
        // On success the banner is shown with the returned rooms. On error it is hidden.
        HttpClient.getInstance().get(simpleName, "/live/lobby/index",
                map -> fillDispatchParams(map), false,
                new GsonCallback<DispatchModel>() {
                    @Override
                    public void handleData(DispatchModel dispatchModel) {
                        topView.setVisibility(View.VISIBLE);
                        List<MakeFriendsRoomData> list = dispatchModel.getData();
                        topView.setNewData(list);
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<DispatchModel> response) {
                        super.onError(response);
                        topView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fixed query values that always request page 1 of the dispatch list for this page.
     */
    private static void fillDispatchParams(Map map) {
        map.put("type", "sendOrder");
        map.put("which_page", "company");
        map.put("page", "1");
    }

    /**
     * With no user, the button shows the issue icon and the badge is hidden. A label flag of 1
     * shows the order-list icon and loads the count. Anything else shows the issue icon.
     */
    private void refreshOrderState() {
        UserService userService = ServiceRouter.getService(UserService.class);
        UserInfo userInfo = userService.getUserInfo(getContext());
        if (userInfo == null) {
            floatButton.setVisibility(View.VISIBLE);
            floatButton.setImageResource(R.drawable.accompany_ic_issue);
            orderCountBadge.setVisibility(View.GONE);

        } else {
            Label label = userInfo.getLabel();
            floatButton.setVisibility(View.VISIBLE);
            if (label != null && label.getIsAccompany() == 1) {
                floatButton.setImageResource(R.drawable.accompany_ic_order_list);
                // The badge is updated later by this request.
                loadOrderCount();
            } else {
                floatButton.setImageResource(R.drawable.accompany_ic_issue);
                orderCountBadge.setVisibility(View.GONE);
            }
        }
    }

    private void loadOrderCount() {
        HttpClient.getInstance().get(simpleName, "/company/teacher/order/count",
                null, false,
                new GsonCallback<TeacherOrderCountModel>() {
                    @Override
                    public void handleData(TeacherOrderCountModel teacherOrderCountModel) {
                        // A count of 5 shows "5" and 150 shows "99+". Zero or a negative count
                        // hides the badge, as does a request error.
                        if (teacherOrderCountModel.getCount() > 0) {
                            orderCountBadge.setText(teacherOrderCountModel.getCount() > 99 ?
                                    "99+" :
                                    String.valueOf(teacherOrderCountModel.getCount()));
                            orderCountBadge.setVisibility(View.VISIBLE);
                        } else {
                            orderCountBadge.setVisibility(View.GONE);

                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<TeacherOrderCountModel> response) {
                        super.onError(response);
                        orderCountBadge.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 登录状态变化
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventChat(EventMessage event) {
        // Only the "user_login_" type triggers an update, and it refreshes just the float button
        // and badge.
        if ("user_login_".equals(event.getType())) {
            refreshOrderState();
        }
    }

    /**
     * 隐藏时
     */
    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        // Releases the shared player whenever this screen becomes invisible.
        ExoPlayerManager.getInstance().release();
    }

    private void showLoadingDialog() {
        LoadingUtils.showLoading(getActivity());
    }

    private void hideLoadingDialog() {
        LoadingUtils.dismissLoading(getActivity());
    }
}
