/*
 * Requests the gift list from the server as soon as the view is constructed and shows it as a
 * paged grid of 2 columns by 3 rows, with a circle indicator tracking page count and current page.
 * The state view shows loading first, then content when gifts arrive, or a fail state whose retry
 * repeats the request. Tapping a gift marks it selected in the adapter, and getSelectItem returns
 * that selection to the caller.
 */
package com.velviria.feelsowarm.discover.ui;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.adpter.GiftNewAdapter;
import com.velviria.feelsowarm.base.bean.NcoinGiftListModel;
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;
import com.velviria.feelsowarm.base.http.AsyncErrorCallback;
import com.velviria.feelsowarm.base.ui.CircleIndicatorView;
import com.velviria.feelsowarm.base.ui.pager_layout_manager.PagerGridLayoutManager;
import com.velviria.feelsowarm.base.ui.pager_layout_manager.PagerGridSnapHelper;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.UrlHelper;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.discover.R;

public class RewardingItemsViewNew extends ConstraintLayout {

    private RecyclerView giftList;
    private GiftNewAdapter adapter;
    private PlatLoadStateView stateView;
    private CircleIndicatorView indicator;

    /**
     * columns * rows gives the 6 gifts per page used by both the layout manager and the page-count
     * calculation in setupData, so the two stay in step only through these fields.
     */
    private int columns = 2;
    private int rows = 3;


    public RewardingItemsViewNew(Context context) {
        super(context);
        initViews();
    }

    public RewardingItemsViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RewardingItemsViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.discover_rewarding_items_view_new, this, true);

        giftList = root.findViewById(R.id.listen_reward_gif_list);
        stateView = root.findViewById(R.id.listen_reward_state_view);
        // Shown before the request starts so the list is covered until a result arrives.
        stateView.showLoading(giftList);

        indicator = root.findViewById(R.id.listen_reward_circle);

        setupGiftList();
        loadGifts();
    }

    private void setupGiftList() {
        // grid list
        giftList.setHasFixedSize(true);
        PagerGridLayoutManager manager = new PagerGridLayoutManager(columns, rows, 1);
        giftList.setLayoutManager(manager);
        // The layout manager reports page count and page changes, keeping the indicator in step as
        // the user swipes.
        manager.setPageListener(new PagerGridLayoutManager.PageListener() {
            @Override
            public void onPageSizeChanged(int pageSize) {
                indicator.setMaxCircleCount(pageSize);
            }

            @Override
            public void onPageSelect(int pageIndex) {
                indicator.setCurrentSelected(pageIndex);
            }
        });
        // Snaps scrolling to whole pages.
        PagerGridSnapHelper snapHelper = new PagerGridSnapHelper();
        snapHelper.attachToRecyclerView(giftList);

        // view adapter
        adapter = new GiftNewAdapter(0xFF333333, 0xFF333333, R.drawable.base_item_discovery_gift_bg);
        giftList.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> onGiftClick(adapter, view, position));
    }

    private void onGiftClick(BaseQuickAdapter adapter, View view, int position) {
        // Only records the position; the adapter decides how the selection is drawn and what
        // getSelectItem returns.
        this.adapter.setSelectedPosition(position);
    }


    public RewardGiftListModel.GiftBean getSelectItem() {
        // Reflects the last tapped gift as kept by the adapter.
        return adapter.getSelectedItem();
    }

    /**
     * 加载礼物
     */
    private void loadGifts() {
        // Called from initViews and again from the retry button, so each retry issues a new
        // request.
        OkGo.<NcoinGiftListModel>get(UrlHelper.getFullUrl("/ncoin/reward/gift/list"))
                .tag(getTag())
                .execute(new AsyncErrorCallback<NcoinGiftListModel>() {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<NcoinGiftListModel> response) {
                        if (response.isSuccessful()) {
                            onGiftsLoaded(response.body());
                        } else {
                            onError(response);
                        }
                    }

                    @Override
                    public void handleError(com.lzy.okgo.model.Response<NcoinGiftListModel> response) {
                        // A toast appears only when the response body carries a non-empty message;
                        // the retry state is shown either way.
                        if (response != null && (response.body() != null && !TextUtils
                                .isEmpty(response.body().getMsg()))) {
                            ToastUtils.getInstance().show(getContext(), response.body().getMsg());
                        }
                        showRetryState();
                    }
                });
    }

    private void showRetryState() {
        // The fail view is shown only while the state view reports state 1.
        if (stateView.getCurrentState() == 1) {
            stateView.showFail(giftList, view -> onRetryClick(view));
        }
    }

    private void onRetryClick(View view) {
        loadGifts();
    }

    private void onGiftsLoaded(NcoinGiftListModel model) {
        setupData(model);
        if (stateView.getCurrentState() == 1) {
            stateView.showContent(giftList);
        }
    }

    private void setupData(NcoinGiftListModel model) {
        // Page count is the ceiling of gifts divided by 6: for 7 gifts, 7 / 6 = 1 and 7 % 6 = 1,
        // so size becomes 2; for 12 gifts it stays 2. The gift list must be non-null here.
        int size = model.getGiftList().size() / (columns * rows);
        if (model.getGiftList().size() % (columns * rows) != 0) {
            size = size + 1;
        }
        indicator.setMaxCircleCount(size);

        adapter.setNewData(model.getGiftList());
    }
}
