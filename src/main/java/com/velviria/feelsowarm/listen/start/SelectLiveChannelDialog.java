/*
 * Shows a full-screen dialog listing live channels fetched from LiveApi.getLiveTags, where the
 * user picks one and confirms. A caller sets the host fragment and a selection listener, then
 * calls show(). onViewCreated builds the list, shows the loading state and starts the fetch.
 * onChannelsLoaded swaps in the content, an empty view or a failure view whose retry fetches
 * again; confirm hands the adapter's selected name to the listener, and cancel only dismisses.
 */
package com.velviria.feelsowarm.listen.start;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.BaseDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.api.LiveApi;
import com.velviria.feelsowarm.listen.adapter.SelectLiveChannelAdapter;
import com.velviria.feelsowarm.listen.bean.LiveChannelListBean;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectLiveChannelDialog extends BaseDialogFragment implements View.OnClickListener {

    public static SelectLiveChannelDialog newInstance() {
        return new SelectLiveChannelDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Returns before super when there is no dialog or window, so the base setup runs only when
        // a window exists.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listen_new_live_select_channel;
    }

    @Override
    protected void initViews(View rootView) {

    }

    private RecyclerView mRecyclerView;
    private SelectLiveChannelAdapter mChannelAdapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Pull-to-refresh and load-more are both off; the list is fetched once, plus on retry
        // after a failure.
        RefreshLayout refreshLayout = view.findViewById(R.id.base_list_refresh);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        mRecyclerView = view.findViewById(R.id.base_list_rv);
        mRecyclerView.setBackgroundColor(Color.WHITE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter wraps mDataList itself, so loads change that list in place and then notify
        // the adapter.
        mChannelAdapter = new SelectLiveChannelAdapter(mDataList);
        mRecyclerView.setAdapter(mChannelAdapter);

        mLoadStateView = view.findViewById(R.id.base_list_wait);
        mLoadStateView.setBackgroundColor(Color.WHITE);
        // The loading state covers the list until onChannelsLoaded picks content, empty or fail.
        mLoadStateView.showLoading(mRecyclerView);

        view.findViewById(R.id.listen_new_live_select_channel_confirm).setOnClickListener(this);
        view.findViewById(R.id.listen_new_live_select_channel_cancel).setOnClickListener(this);

        loadChannels();
    }

    @Override
    protected void setBackgroundAttrs() {
        // The window is centered and sized to match its parent in both directions, on the base
        // dialog background color.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(com.velviria.plat.base.R.color.base_dialog_color_1);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }


    private Fragment mFragment;
    /**
     * Owned by this dialog and shared with the adapter; each successful non-empty load replaces
     * its whole content.
     */
    private List<LiveChannelListBean.LiveChannelItemBean> mDataList = new ArrayList<>();
    private PlatLoadStateView mLoadStateView;
    private IOnChannelSelectListener mIOnChannelSelectListener;


    /**
     * Required before show(), which does nothing without a host fragment or its fragment manager.
     */
    public SelectLiveChannelDialog setHostFragment(Fragment fragment) {
        this.mFragment = fragment;
        return this;
    }

    public void show() {
        if (mFragment == null || mFragment.getFragmentManager() == null) {
            return;
        }
        // The class's simple name is used as the fragment tag.
        show(mFragment.getFragmentManager(), SelectLiveChannelDialog.class.getSimpleName());
    }

    private void loadChannels() {
        LiveApi.getLiveTags(getActivity(), SelectLiveChannelDialog.class.getSimpleName(), this::onChannelsLoaded);
    }

    private void onChannelsLoaded(LiveChannelListBean listBean) {
        // A null result or a request error shows the server message when there is one, then the
        // failure view with retry.
        if (listBean == null || listBean.isRequestError()) {
            if (listBean != null && !TextUtils.isEmpty(listBean.getMsg())) {
                ToastUtils.getInstance().show(getActivity(), listBean.getMsg());
            }
            mLoadStateView.showFail(mRecyclerView, this::onRetryClick);
        } else {
            // An empty or missing list shows the empty state and leaves any earlier data
            // untouched.
            if (listBean.getList() != null && listBean.getList().size() > 0) {
                mLoadStateView.showContent(mRecyclerView);
                mDataList.clear();
                mDataList.addAll(listBean.getList());
                mChannelAdapter.notifyDataSetChanged();
            } else {
                mLoadStateView.showEmpty(mRecyclerView);
            }
        }
    }

    private void onRetryClick(View view) {
        loadChannels();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.listen_new_live_select_channel_confirm) {
            String channel = mChannelAdapter.getSelectedChannelName();
            // Without a selection the dialog toasts and stays open.
            if (TextUtils.isEmpty(channel)){
                ToastUtils.getInstance().show(getActivity(),R.string.select_channel_fail);
                return;
            }
            // The listener is optional; the dialog dismisses on confirm either way.
            if (mIOnChannelSelectListener != null) {
                mIOnChannelSelectListener.onSelectChannel(channel);
            }
            dismiss();
        } else if (v.getId() == R.id.listen_new_live_select_channel_cancel) {
            dismiss();
        }
    }

    public SelectLiveChannelDialog setOnChannelSelectListener(IOnChannelSelectListener listener) {
        this.mIOnChannelSelectListener = listener;
        return this;
    }

    public interface IOnChannelSelectListener {

        void onSelectChannel(String channel);

    }
}
