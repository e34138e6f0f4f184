/*
 * Gift-giving panel that inflates its layout and shows gifts in a paged grid of 4 rows by 2
 * columns, scrolling horizontally with a page indicator. A loading state is shown until the gift
 * repository delivers data. setupData can run twice, once for the cached list and once for a
 * server list. Taps on the receiver info area and the follow button go to an
 * OnUserInfoClickListener with the user id kept in receiverInfo. The grid's scroll listener
 * decides whether the list keeps blocking its parent from intercepting touches.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.coorchice.library.SuperTextView;
import com.velviria.feelsowarm.base.bean.RewardInfoModel;
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;
import com.velviria.feelsowarm.base.ui.CircleIndicatorView;
import com.velviria.feelsowarm.base.ui.pager_layout_manager.PagerGridLayoutManager;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.adapter.NewGiftAdapter;
import com.velviria.feelsowarm.reward.http.repository.RewardRepository;

public class RewardLayoutView extends ConstraintLayout implements View.OnClickListener {

    public interface OnChangeSelectGif {
        void getGiftMoney(int gifMoney);

        void getGiftListModel(RewardGiftListModel.GiftBean giftBean);

        void giftListScroll(boolean canScrollDown);
    }

    public interface OnUserInfoClickListener {
        void clickUserInfo(String userId);

        void clickAttention(TextView view, String userId);
    }

    private View rootView;

    private TextView masterText;
    private SimpleTextView roleText;

    private RewardAndKnapsackRecyclerView giftList;
    private PlatLoadStateView loadStateView;
    private SuperTextView attentionButton;

    private RewardGiftListModel giftListModel;
    private NewGiftAdapter adapter;
    private CircleIndicatorView indicator;

    private RewardInfoModel liveModel;

    private OnChangeSelectGif selectGifListener;
    private OnUserInfoClickListener userInfoListener;

    /**
     * Slot 1 is read as the String user id on clicks, and the default slots are empty strings and
     * true.
     */
    private Object[] receiverInfo = {"", "", "", true};

    /**
     * 2 columns by 4 rows gives 8 gifts per page, which setupData uses to count pages.
     */
    private int columns = 2;
    private int rows = 4;

    public RewardLayoutView(Context context) {
        this(context, null);
    }

    public RewardLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.listen_component_reward_view, this, true);

        masterText = rootView.findViewById(R.id.listen_reward_master);
        roleText = rootView.findViewById(R.id.listen_reward_role);
        giftList = rootView.findViewById(R.id.listen_reward_gif_list);
        loadStateView = rootView.findViewById(R.id.listen_reward_state_view);

        // The grid stays behind the loading view until setupData shows content.
        loadStateView.showLoading(giftList);
        giftList.setLayoutManager(new PagerGridLayoutManager(rows, columns, PagerGridLayoutManager.HORIZONTAL));
        adapter = new NewGiftAdapter();
        giftList.setAdapter(adapter);

        indicator = rootView.findViewById(R.id.listen_reward_circle);

        attentionButton = rootView.findViewById(R.id.listen_reward_attention);
        attentionButton.setOnClickListener(this);

        rootView.findViewById(R.id.listen_reward_info).setOnClickListener(this);

        giftList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the list can no longer scroll down, it stops asking the parent not to
                // intercept, so the parent can take the gesture.
                boolean canScrollDown = recyclerView.canScrollVertically(1);
                giftList.setIntercept(canScrollDown);
            }
        });

        // The cached list comes first, then the server's when its version differs; each fills the grid.
        new RewardRepository().loadGiftList(new RewardRepository.LoadGiftListCallback() {
            @Override
            public void loadCacheGiftList(RewardGiftListModel model) {
                setupData(model);
            }

            @Override
            public void refreshGiftList(RewardGiftListModel model) {
                setupData(model);
            }

            @Override
            public void loadError() {
            }
        });
    }

    private void setupData(RewardGiftListModel listModel) {
        this.giftListModel = listModel;

        // Rounds up to whole pages; for example, 17 gifts give 17 / 8 = 2, plus 1 for the
        // remainder, which makes 3 pages.
        int size = giftListModel.getGiftList().size() / (columns * rows);

        if (giftListModel.getGiftList().size() % (columns * rows) != 0) {
            size += 1;
        }

        if (indicator != null) {
            indicator.setMaxCircleCount(size);
        }

        // Swaps the loading view for the grid, then replaces the adapter's data with the new list.
        loadStateView.showContent(giftList);
        adapter.setNewData(giftListModel.getGiftList());
    }

    public void setLiveModel(RewardInfoModel liveModel) {
        this.liveModel = liveModel;
    }

    public void setReceiverInfo(Object[] infos) {
        // Stored as given; onClick casts slot 1 to String, so callers must put the user id there.
        receiverInfo = infos;
    }

    @Override
    public void onClick(View v) {
        // The info area is matched by id and the follow button by reference; both pass
        // receiverInfo[1] to the listener if one is set.
        if (v.getId() == R.id.listen_reward_info) {
            if (userInfoListener != null) {
                userInfoListener.clickUserInfo((String) receiverInfo[1]);
            }
        } else if (v == attentionButton) {
            if (userInfoListener != null) {
                userInfoListener.clickAttention(attentionButton, (String) receiverInfo[1]);
            }
        }
    }


    public void setOnChangeSelectGif(OnChangeSelectGif listener) {
        this.selectGifListener = listener;
    }

    public void setOnUserInfoClickListener(OnUserInfoClickListener listener) {
        this.userInfoListener = listener;
    }
}
