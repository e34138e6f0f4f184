/*
 * Shows one skill's paged companion list inside AccompanyFragment's pager, chosen by the skill_id
 * argument set by createItemFragment, where "0" is the recommend page.
 * dispatchVisibilityToChildren is the single loader for the list. With refresh=true it resets to
 * page 1, replaces the data and reports to the parent through refreshForSkill, bindRetry and
 * setLoadState. With false it appends the next page for load-more. page, noMoreData and the two
 * filter strings are shared state that fillListParams reads when each request is built. The parent
 * is reached by casting getParentFragment.
 */
package com.velviria.feelsowarm.accompany.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.adapter.AccompanyItemListAdapter;
import com.velviria.feelsowarm.accompany.model.AccompanyListV2Model;
import com.velviria.feelsowarm.accompany.util.ItemClickTouchHelper;
import com.velviria.feelsowarm.accompany.util.TagBuilder;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.user.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccompanyItemFragment extends BaseVpLazyFragment {

    private RecyclerView recyclerView;
    private AccompanyItemListAdapter listAdapter;
    private String skillId;          // 页面的标识
    private boolean isAllSkill;      // 标志着是否为第一页  目前就是推荐

    /**
     * The next page to request. It goes up only after a non-empty result: a refresh with data
     * leaves it at 2, so the next load-more asks for page 2.
     */
    private int page = 1;
    private boolean noMoreData;
    /**
     * "-1" and "0" are the "no filter" values, and fillListParams leaves them out of the query.
     */
    private String genderFilter = "-1";  // 筛选的性别 一开始为全部
    private String attributeFilter = "0";// 筛选的属性id


    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.accompany_layout_list, container, false);
    }

    @Override
    public void onFindViews(View view) {
        recyclerView = view.findViewById(R.id.base_list_rv);
        // Requires the arguments bundle set in the parent's createItemFragment.
        skillId = getArguments().getString("skill_id");
        isAllSkill = "0".equals(skillId);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        listAdapter = new AccompanyItemListAdapter(skillId);
        recyclerView.setAdapter(listAdapter);

        // Load-more calls the loader with refresh false, so page is kept and results are appended.
        listAdapter.setOnLoadMoreListener(() -> loadMore(), recyclerView);
        listAdapter.setOnItemClickListener((adapter, itemView, position) -> onItemClick(adapter, itemView, position));
    }

    private void loadMore() {
        dispatchVisibilityToChildren(false);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // Users who are not logged in are sent to login. For logged-in users, companion rows open
        // the companion's home, advertisement rows are routed through MainService, and any other
        // item type is ignored.
        if (userService.isLogin(getContext())) {

            MultiItemEntity entity = listAdapter.getItem(position);

            if (entity instanceof AccompanyListV2Model.ListBeanX) {
                MobclickAgent.onEvent(getContext(), "V090_company_owner");
                AccompanyListV2Model.ListBeanX list = ((AccompanyListV2Model.ListBeanX) entity);
                ServiceRouter.getService(AccompanyService.class).openAccompanyHomeActivity(
                        getActivity(), list.getUser_id());
            } else if (entity instanceof AdvertisementModel) {
                AdvertisementModel model = (AdvertisementModel) entity;
                ServiceRouter.getService(MainService.class).operateIMMessage(
                        getActivity(), model.getType(), model.getLink(), model.getObjId()
                );
            }
        } else {
            userService.goLogin(getActivity());
        }
    }

    @Override
    public void onBindContent() {
        // The shared touch helper is attached here and again whenever the page is shown.
        ItemClickTouchHelper.getInstance().attach(recyclerView);
        dispatchVisibilityToChildren(true);
    }

    /**
     * 加载数据
     *
     * @param refresh 是否为第一页
     */
    public void dispatchVisibilityToChildren(boolean refresh) {
        if (refresh) {
            // The refresh path calls into the parent in its callbacks, so without a parent it
            // returns before sending any request.
            if (getParentAccompanyFragment() == null) {
                return;
            }
            page = 1;
        }
        // Reset before each request and set again from the response's page metadata.
        noMoreData = false;
        HttpClient.getInstance().get(simpleName, "/company/v2/index",
                map -> fillListParams(map), false,
                new GsonCallback<AccompanyListV2Model>() {
                    @Override
                    public void handleData(AccompanyListV2Model accompanyModel) {
                        List<AccompanyListV2Model.ListBeanX> listBeanXES = accompanyModel.getList();
                        List<MultiItemEntity> itemEntities;
                        itemEntities = new ArrayList<>(listBeanXES);
                        // True when the current page is at or past the last page. For example,
                        // current 3 of total 3 gives true, and onFinish then calls loadMoreEnd.
                        noMoreData = accompanyModel.getMeta().getPage().getCurrent() >= accompanyModel.getMeta().getPage().getTotal_page();
                        boolean isEmpty = TagBuilder.isCollectionEmpty(itemEntities);
                        // A refresh replaces the list and lets the parent show content and end its
                        // refresh. An empty first page shows the parent's empty view with retry. A
                        // non-empty load-more appends its rows. An empty load-more adds nothing
                        // and leaves page unchanged.
                        if (refresh) {
                            listAdapter.setNewData(listBeanXES);
                            getParentAccompanyFragment().refreshForSkill(skillId);
                            if (isEmpty) {
                                getParentAccompanyFragment().bindRetry();
                            } else {
                                getParentAccompanyFragment().setLoadState(1);
                                page++;
                            }
                        } else if (!isEmpty) {
                            listAdapter.addData(listBeanXES);
                            recyclerView.stopScroll();
                            page++;
                        }

                        listAdapter.loadMoreComplete();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<AccompanyListV2Model> response) {
                        super.onError(response);
                        // Refresh failures are handled in onFinish instead.
                        if (!refresh) {
                            listAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure. A first-page load that ends with no
                        // items, including after an error, shows the parent's empty view with
                        // retry.
                        if (refresh) {
                            getParentAccompanyFragment().refreshForSkill(skillId);
                            if (listAdapter.getItemCount() == 0) {
                                getParentAccompanyFragment().bindRetry();
                            }
                        }
                        if (noMoreData) {
                            listAdapter.loadMoreEnd();
                        }
                    }
                });
    }


    /**
     * Reads page and both filters at request time, so a change made before the request is sent is
     * included.
     */
    private void fillListParams(Map map) {
        map.put("page", String.valueOf(page));
        map.put("skill_id", skillId);
        // The sentinel values are left out. For example, gender "-1" with attribute "7" sends only
        // attribute_id=7.
        if (!"-1".equals(genderFilter)) {
            map.put("gender", genderFilter);
        }
        if (!"0".equals(attributeFilter)) {
            map.put("attribute_id", attributeFilter);
        }
    }

    private AccompanyFragment getParentAccompanyFragment() {
        // The cast assumes the host is AccompanyFragment. With no parent the result is null.
        return (AccompanyFragment) getParentFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ItemClickTouchHelper.getInstance().attach(recyclerView);
            // Loads only when the list is still empty, so returning to a tab keeps its earlier
            // data.
            if (listAdapter != null && listAdapter.getData().isEmpty()) {
                dispatchVisibilityToChildren(true);
            }

        }
    }

    public void applyFilter(int genderId, int attributeId) {
        String gender = String.valueOf(genderId);
        String attribute = String.valueOf(attributeId);
        // A request is sent only when a value changes. For example, applying gender 1 twice in a
        // row reloads only the first time.
        if (!genderFilter.equals(gender) || !attributeFilter.equals(attribute)) {
            genderFilter = gender;
            attributeFilter = attribute;
            dispatchVisibilityToChildren(true);
        }
    }
}
