/*
 * Lets the user pick guests to invite. It pages a remote guest list into allGuests, runs remote
 * nickname searches into searchResults, and copies whichever set applies into displayGuests, the
 * list the adapter renders. The text watcher switches between the two sources, the load-more
 * listener fetches the next page, and the adapter's item callback shows or hides the confirm
 * button. Confirming posts the adapter's selected guests on the event bus and closes the activity;
 * back closes it without posting.
 */
package com.velviria.feelsowarm.listen.start;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.adapter.InviteGuestAdapter;
import com.velviria.feelsowarm.listen.bean.invite.InviteGuestListModel;
import com.velviria.feelsowarm.listen.bean.invite.InviteGuestModel;
import com.velviria.feelsowarm.listen.request.FollowHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：邀请嘉宾一级页面
 */
public class InviteGuestFragment extends BaseWarmFeelingFragment implements TextWatcher, IOnItemClickListener, OnLoadMoreListener {
    private View backView;
    private View confirmView;
    private EditText searchEdit;
    private PlatLoadStateView loadStateView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView tipView;

    private InviteGuestAdapter guestAdapter;

    /**
     * Every guest page received so far, in arrival order; this is the source restored when the
     * search box is emptied.
     */
    private List<InviteGuestModel.ListBean> allGuests = new ArrayList<>();
    /**
     * Search hits converted to the page-list bean type; rebuilt on each accepted search response.
     */
    private List<InviteGuestModel.ListBean> searchResults = new ArrayList<>();
    /**
     * The list instance handed to the adapter, so it is refilled in place rather than replaced; a
     * new list object would not reach the adapter.
     */
    private List<InviteGuestModel.ListBean> displayGuests = new ArrayList<>();

    /**
     * Paging state taken from the server's meta after each successful page; both start at 1, so
     * onLoadMore requests nothing until the first response reports more pages.
     */
    private int currentPage=1;
    private int pageCount=currentPage;

    @Override
    protected int getLayoutId() {
        return R.layout.listen_invite_guest_main;
    }

    @Override
    protected void initData() {
        // The view fields used here are assigned in initViews, so that must have run first. The
        // reply arrives asynchronously and uses guestAdapter, which is created later in this
        // method.
        loadGuests(currentPage);

        // Refresh stays off; load-more is switched on by loadGuests only when a reply shows more
        // pages remain.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);

        VirtualLayoutManager layoutManager=new VirtualLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.RecycledViewPool recycledViewPool=new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(0,10);
        recyclerView.setRecycledViewPool(recycledViewPool);

        DelegateAdapter delegateAdapter=new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(delegateAdapter);

        // Ids already chosen by the caller, read from the "data" argument; they go to the adapter,
        // and when more than one is present the confirm button starts visible.
        List<String> guestList = null;
        if (getArguments() != null) {
            guestList = getArguments().getStringArrayList("data");
            if (guestList != null && guestList.size() > 1) {
                confirmView.setVisibility(View.VISIBLE);
            }
        }

        guestAdapter=new InviteGuestAdapter(getContext(),displayGuests,guestList);
        guestAdapter.setListener(this);
        delegateAdapter.addAdapter(guestAdapter);

        highlightTip();
    }

    /**
     * Colors characters 9 and 10 of the trimmed tip text (span end 11 is exclusive); the trimmed
     * text must be at least 11 characters long or setSpan throws.
     */
    private void highlightTip() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tipView.getText().toString().trim());
        int textColor = getResources().getColor(R.color.base_common_color5);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), 9 , 11 ,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tipView.setText(spannableStringBuilder);
    }

    /**
     * Fetches one page; the loading view is shown only for page 1. On a reply with a list, the
     * page is appended, displayGuests is reset to all loaded guests, and load-more is enabled
     * while currentPage < totalPage, e.g. page 2 of 3 enables it and 3 of 3 disables it. A null
     * reply on page 1 shows an error view whose retry reloads currentPage.
     */
    private void loadGuests(int page) {
        if (page == 1) {
            loadStateView.showLoading(recyclerView);
        }
        FollowHelper.getInviteGuestList(getActivity(), InviteGuestFragment.class.getSimpleName(), page, inviteGuestModel -> {
            if(inviteGuestModel!=null){
                // This checks the page argument. When the first page is loaded, earlier entries
                // are dropped, so reloading the first page does not duplicate
                // them.
                if(page==1&&allGuests.size()>0){
                    allGuests.clear();
                }

                if(inviteGuestModel.getList()!=null){
                    allGuests.addAll(inviteGuestModel.getList());
                    displayGuests.clear();
                    displayGuests.addAll(allGuests);
                    guestAdapter.notifyDataSetChanged();

                    currentPage=inviteGuestModel.getMeta().getPage().getCurrentPage();
                    pageCount=inviteGuestModel.getMeta().getPage().getTotalPage();
                    if(currentPage>=pageCount){
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }
                }

                loadStateView.showContent(recyclerView);
            }else if(page==1){
                loadStateView.showError(recyclerView, view -> loadGuests(currentPage));
            }

            // Load-more is finished for every later page, success or not, so the footer never
            // stays spinning.
            if(page>1){
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    protected void initViews() {
        searchEdit = (EditText) findView(R.id.listen_guest_search);
        searchEdit.addTextChangedListener(this);

        backView = findView(R.id.listen_guest_back);
        backView.setOnClickListener(this);

        loadStateView = (PlatLoadStateView) findView(R.id.base_list_wait);
        recyclerView = (RecyclerView) findView(R.id.base_list_rv);
        refreshLayout = (SmartRefreshLayout) findView(R.id.base_list_refresh);
        tipView = (TextView) findView(R.id.listen_guest_tip);
        confirmView = findView(R.id.listen_invite_guest_confirm);
        confirmView.setOnClickListener(this);
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    /**
     * Asks for the page after the last one received, and only while the server has said more
     * remain.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if(currentPage<pageCount){
            loadGuests(currentPage + 1);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backView) {
            getActivity().finish();
        } else if (view == confirmView) {
            EventBusHelper.post(guestAdapter.getSelectedGuests());
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(View view, int position, Object model, Object extraData) {
        if (position == 0) {
            if (model instanceof InviteGuestAdapter) {
                if (extraData instanceof Boolean) {
                    boolean isSelect = (boolean) extraData;
                    if (isSelect) {
                        confirmView.setVisibility(View.VISIBLE);
                    } else {
                        confirmView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            searchGuests(editable.toString());
        } else {
            displayGuests.clear();
            displayGuests.addAll(allGuests);
            guestAdapter.notifyDataSetChanged();

            if (allGuests.size() > 0) {
                loadStateView.showContent(recyclerView);
            }
        }
    }

    /**
     * Drops any reply whose query no longer matches the box text, so a slow reply to an older
     * keystroke cannot overwrite newer results. An empty hit list shows the empty view but leaves
     * displayGuests as it was; otherwise each hit is copied into a ListBean (id, avatar, name,
     * signature) and becomes the displayed list.
     */
    private void searchGuests(String nickname) {
        FollowHelper.searchInviteGuest(getActivity(), InviteGuestFragment.class.getSimpleName(), nickname, associateUserListModel -> {
            if (associateUserListModel != null && nickname.equals(searchEdit.getText().toString())) {
                if (associateUserListModel.getList() != null) {
                    if (associateUserListModel.getList().size() == 0) {
                        loadStateView.showEmpty(recyclerView);
                    } else {
                        searchResults.clear();

                        for (InviteGuestListModel.FriendBean friend : associateUserListModel.getList()) {
                            InviteGuestModel.ListBean model = new InviteGuestModel.ListBean();
                            model.setUser_id(friend.getId());
                            model.setAvatar(friend.getAvatar());
                            model.setUser_name(friend.getUser_name());
                            model.setSignature(friend.getSignature());

                            searchResults.add(model);
                        }

                        displayGuests.clear();
                        displayGuests.addAll(searchResults);
                        guestAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the held guest data when the fragment is destroyed.
        allGuests.clear();
        displayGuests.clear();
        searchResults.clear();
    }
}
