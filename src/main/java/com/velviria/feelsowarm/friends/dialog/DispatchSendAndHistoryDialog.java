/*
 * Hosts two swipeable pages in one dialog: a form that posts a dispatch order for a lobby, and a
 * list of that lobby's past orders. Both pages get the dialog's arguments, from which each reads
 * lobby_id. Each also gets a reference to the dialog, used to switch pages through its viewPager
 * and, after a successful send, to dismiss it. Page 0 is the send form and page 1 is the history,
 * and the buttons that move between them depend on that order.
 */
package com.velviria.feelsowarm.friends.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.velviria.core.action.view.FlowLayout;
import com.velviria.core.action.view.TagAdapter;
import com.velviria.core.action.view.TagFlowLayout;
import com.velviria.feelsowarm.base.adpter.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.MessageCallback;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.ViewPagerHelper;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.friends.R;
import com.velviria.feelsowarm.friends.adapter.DispatchHistoryAdapter;
import com.velviria.feelsowarm.friends.model.AttributeModel;
import com.velviria.feelsowarm.friends.model.CategoryLabelModel;
import com.velviria.feelsowarm.friends.model.DispatchHistoryModel;
import com.qiyukf.unicorn.widget.ViewPagerFixed;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 派单 - 历史
 */
public class DispatchSendAndHistoryDialog extends BaseGestureFragmentDialog {
    private ViewPagerFixed viewPager;

    @Override
    protected void initContent(View view) {
        // The view is the one built by createContentView, so the cast holds; list order sets the
        // page indices, with the send form at 0 and the history at 1.
        viewPager = (ViewPagerFixed) view;
        List list = new ArrayList<>();
        list.add(SendDispatchNotifyFragment.newInstance(this, getArguments()));
        list.add(DispatchHistoryFragment.newInstance(this, getArguments()));
        viewPager.setAdapter(new BaseFragmentAdapter(getChildFragmentManager(), list));
        ViewPagerHelper.configure(viewPager);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // The pager itself is the dialog's whole content view, with no layout file.
        return new ViewPagerFixed(parent.getContext());
    }

    /**
     * Send form: a free-text description plus single-choice companion type and gender tags,
     * checked on click and posted as one order.
     */
    public static class SendDispatchNotifyFragment extends BaseVpLazyFragment {
        private DispatchSendAndHistoryDialog parentDialog;
        private EditText describeEdit;

        private TagFlowLayout genderLayout;
        private TagFlowLayout typeLayout;
        String lobbyId;
        TagAdapter<AttributeModel> genderAdapter;
        TagAdapter<AttributeModel> typeAdapter;

        /**
         * Filled from the tag layouts on each send click, not when a tag is tapped.
         */
        AttributeModel selectedGender = null;
        AttributeModel selectedType = null;

        /**
         * Stores the parent dialog directly on the fragment; the same bundle object is also handed
         * to the history page.
         */
        private static SendDispatchNotifyFragment newInstance(DispatchSendAndHistoryDialog parentDialog,
                                                              Bundle bundle) {
            SendDispatchNotifyFragment fragment = new SendDispatchNotifyFragment();
            fragment.parentDialog = parentDialog;
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        @Override
        public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.friends_dialog_dispatch_send_notify, container, false);
        }

        @Override
        public void onFindViews(View view) {
            // Checks run in the order description, type, gender; the first one that fails shows
            // its toast and stops the send.
            view.findViewById(R.id.friends_dialog_dispatch_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed text must have at least 5 characters; e.g. "  abcd  " trims to 4
                    // and is rejected, so leading or trailing spaces don't count.
                    String describeStr = describeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(describeStr) || describeStr.length() < 5) {
                        showToast("派单描述不能少于5个字");
                        return;
                    }

                    Set<Integer> selectedTypeSets = typeLayout.getSelectedList();
                    if (selectedTypeSets.isEmpty()) {
                        showToast("请选择陪伴师类型");
                        return;
                    }
                    // Both tag layouts allow one selection, so only the first selected position is
                    // taken and mapped to its model through the adapter.
                    Iterator<Integer> typeIterator = selectedTypeSets.iterator();
                    if (typeIterator.hasNext()) {
                        selectedType = typeAdapter.getItem(typeIterator.next());
                    }

                    Set<Integer> selectedGenderSets = genderLayout.getSelectedList();
                    if (selectedGenderSets.isEmpty()) {
                        showToast("请选择陪伴师性别");
                        return;
                    }
                    Iterator<Integer> genderIterator = selectedGenderSets.iterator();
                    if (genderIterator.hasNext()) {
                        selectedGender = genderAdapter.getItem(genderIterator.next());
                    }
                    // The skill is sent as a JSON object keyed by type id with its name as the
                    // value; picking the type tag "全部" sends id 0.
                    Map skillsMap = new HashMap();
                    skillsMap.put(String.valueOf(selectedType.getId()), selectedType.getName());

                    HttpClient.getInstance().post(simpleName, "/live/lobby/send/order", (params) -> {
                        params.put("lobby_id", lobbyId);
                        params.put("skill", GsonHolder.toJson(skillsMap));
                        // Gender id -1 is the "全部" option, so no gender parameter is sent for it;
                        // ids 0 and 1 are sent as they are.
                        if (selectedGender.getId() != -1) {
                            params.put("gender", String.valueOf(selectedGender.getId()));
                        }
                        params.put("content", describeStr);
                    }, new MessageCallback() {
                        @Override
                        public void handleMessage(String message) {
                            // The dialog is dismissed only once the server accepts the order.
                            ToastUtils.getInstance().show(R.string.send_success);
                            if (parentDialog != null)
                                parentDialog.dismiss();
                        }
                    });
                }
            });
            view.findViewById(R.id.friends_dialog_dispatch_history).setOnClickListener(this::onHistoryClick);
            typeLayout = view.findViewById(R.id.friends_dialog_dispatch_type);
            genderLayout = view.findViewById(R.id.friends_dialog_dispatch_gender);
            describeEdit = view.findViewById(R.id.friends_dialog_dispatch_describe);
        }

        private void onHistoryClick(View view) {
            // Index 1 is the history page, as set up in initContent.
            parentDialog.viewPager.setCurrentItem(1);
        }

        @Override
        public void onBindContent() {
            // Read here rather than in onFindViews; the send click uses it later.
            lobbyId = getArguments().getString("lobby_id");
            genderLayout.setOnTagClickListener((View view, int position, FlowLayout parent) ->
                    onTagClick(view, position, parent));
            // Single choice, which the send click relies on when it reads only the first selected
            // position.
            genderLayout.setMaxSelectCount(1);
            List<AttributeModel> genderList = new ArrayList<>();
            // Fixed gender choices; ids -1, 0 and 1 are the values the send click checks and
            // posts.
            genderList.add(new AttributeModel(-1, "全部"));
            genderList.add(new AttributeModel(0, "女生"));
            genderList.add(new AttributeModel(1, "男生"));
            genderAdapter = new TagAdapter<AttributeModel>(genderList) {
                @Override
                public View getView(FlowLayout parent, int position, AttributeModel attribute) {
                    return createTagView(parent, attribute.getName());
                }
            };
            genderLayout.setAdapter(genderAdapter);

            // Skill types come from a cached JSON copy under the "AttributeModel" key when it
            // parses to a non-empty list; otherwise they are fetched from the server, and the
            // response is cached before it is shown.
            String attributeStr = SpUtils.getString("AttributeModel");
            CategoryLabelModel model = null;
            if (!TextUtils.isEmpty(attributeStr)) {
                model = GsonHolder.fromJson(attributeStr, CategoryLabelModel.class);
            }
            if (model != null && model.getList() != null && model.getList().size() > 0) {
                showTypeTags(model.getList());
            } else {
                HttpClient.getInstance().get(simpleName, "/company/index/skill", null, false, new GsonCallback<CategoryLabelModel>() {
                    @Override
                    public void handleData(CategoryLabelModel model) {
                        // Cached before showTypeTags inserts "全部", so the stored copy lacks that
                        // entry and each load adds it once.
                        SpUtils.putString("AttributeModel", GsonHolder.toJson(model));
                        showTypeTags(model.getList());
                    }
                });
            }
        }

        /**
         * Returns false for every tap and does nothing else.
         */
        private static boolean onTagClick(View view, int position, FlowLayout parent) {
            return false;
        }

        /**
         * Inserts a "全部" entry with id 0 at the front of the given list itself before building the
         * adapter, so positions from typeLayout index into this extended list.
         */
        private void showTypeTags(List<AttributeModel> list) {
            typeLayout.setMaxSelectCount(1);
            list.add(0, new AttributeModel(0, "全部"));

            typeAdapter = new TagAdapter<AttributeModel>(list) {
                @Override
                public View getView(FlowLayout parent, int position, AttributeModel attribute) {
                    return createTagView(parent, attribute.getName());
                }
            };
            typeLayout.setAdapter(typeAdapter);
        }

        private View createTagView(ViewGroup parent, String name) {
            // Both tag layouts share this one tag resource and differ only in the text.
            TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_dialog_dispatch_tag_view, parent, false);
            tv.setText(name);
            return tv;
        }
    }

    /**
     * History page: lists the orders already sent for the lobby, with pull-to-refresh and a back
     * button to the send form.
     */
    public static class DispatchHistoryFragment extends BaseVpLazyFragment {
        private DispatchSendAndHistoryDialog dialog;
        private SmartRefreshLayout refreshLayout;
        private PlatLoadStateView loadStateView;
        private DispatchHistoryAdapter historyAdapter;

        private RecyclerView recyclerView;
        private View tipsView;
        /**
         * Placeholder until onBindContent reads the real id from the arguments.
         */
        private String lobbyId = "0";

        @NonNull
        @Override
        public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.friends_dialog_dispatch_history, container, false);
        }

        @Override
        public void onFindViews(View view) {
            view.findViewById(R.id.dialog_back).setOnClickListener(this::onBackClick);
            loadStateView = view.findViewById(R.id.base_list_wait);
            refreshLayout = view.findViewById(R.id.base_list_refresh);
            recyclerView = view.findViewById(R.id.base_list_rv);
            tipsView = view.findViewById(R.id.dialog_tips);
            refreshLayout.setRefreshHeader(new ClassicsWarmHeader(getContext()));
            // The whole list comes in one request with no page number, so only refresh is enabled.
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    loadData(true);
                }
            });
            historyAdapter = new DispatchHistoryAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(historyAdapter);
        }

        private void onBackClick(View view) {
            // Index 0 is the send form.
            dialog.viewPager.setCurrentItem(0);
        }

        @Override
        public void onBindContent() {
            lobbyId = getArguments().getString("lobby_id");
            // The first load is not a refresh, so there is no refresh header to finish.
            loadData(false);
        }

        private void onRetryClick(View view) {
            loadData(true);
        }

        /**
         * Android recreates fragments through a public no-argument constructor, which newInstance
         * also uses.
         */
        public DispatchHistoryFragment() {

        }

        private static DispatchHistoryFragment newInstance(DispatchSendAndHistoryDialog dialog, Bundle bundle) {
            DispatchHistoryFragment fragment = new DispatchHistoryFragment();
            fragment.dialog = dialog;
            fragment.setArguments(bundle);
            return fragment;
        }

        private void loadData(boolean isRefresh) {
            // The params lambda sends only lobby_id.
            HttpClient.getInstance().get(simpleName, "/live/lobby/send/order/index", (params) -> putRequestParams(params), false,
                    new GsonCallback<List<DispatchHistoryModel>>(new TypeToken<List<DispatchHistoryModel>>() {
                    }.getType()) {
                        @Override
                        public void onStart(Request<List<DispatchHistoryModel>, ? extends Request> request) {
                            super.onStart(request);
                            // The loading view appears only when nothing is shown yet, so a
                            // pull-to-refresh over existing rows keeps them visible.
                            if (historyAdapter.getItemCount() == 0) {
                                loadStateView.showLoading(refreshLayout);
                            }
                        }

                        @Override
                        public void handleData(List<DispatchHistoryModel> data) {
                            boolean isEmpty = data == null || data.isEmpty();
                            if (isRefresh) {
                                refreshLayout.finishRefresh();
                            }
                            // Content is shown first and then swapped for the empty view when
                            // there is no data; a non-empty result replaces all rows.
                            loadStateView.showContent(refreshLayout);
                            if (isEmpty) {
                                loadStateView.showEmpty(refreshLayout);
                            } else {
                                historyAdapter.setNewData(data);
                                // The tips view is shown once more than 3 orders come back: e.g. 4
                                // orders show it and 3 don't; this method only ever makes it
                                // visible.
                                if (data.size() > 3) {
                                    tipsView.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                        @Override
                        public void onError(Response<List<DispatchHistoryModel>> response) {
                            super.onError(response);
                            if (isRefresh) {
                                refreshLayout.finishRefresh();
                            }
                            // A failed load shows the fail view with a retry only when the list is
                            // empty; otherwise the existing rows stay.
                            if (historyAdapter.getItemCount() == 0) {
                                loadStateView.showFail(refreshLayout, retryListener);
                            }
                        }
                    });
        }

        private void putRequestParams(Map params) {
            params.put("lobby_id", lobbyId);
        }

        /**
         * A retry from the fail view runs as a refresh, which also finishes the refresh header
         * when the reply arrives.
         */
        private View.OnClickListener retryListener = (view) -> {
            onRetryClick(view);
        };
    }
}
