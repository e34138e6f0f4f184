/*
 * Shows one contribution-ranking list, live or total, chosen by the "data" argument. The base
 * fragment's lifecycle runs initViews and then initData, which reads the arguments, looks up the
 * logged-in user and starts the request. The response callback fills the list or shows the empty
 * state, and for a viewer other than the target user it also fills a row with the viewer's own
 * rank. Tapping a list item opens that user's profile, and tapping the present view posts event
 * 10033, which ContributionListDialog handles by dismissing.
 */
package com.velviria.feelsowarm.listen.contributionlist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.adpter.RanklistAdapter;
import com.velviria.feelsowarm.base.bean.RewardRankModel;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.List;
import java.util.Objects;

public class ContributionListFragment extends BaseWarmFeelingFragment {
    private static final String logTag = "ContributionListFragment";

    private RecyclerView rankRecyclerView;
    private TextView rankingText;
    private ImageView userIconView;
    private TextView userNameView;
    private ImageView coinIconView;
    private TextView coinNumberView;
    private TextView presentGifView;

    private RanklistAdapter rankAdapter;

    private PlatLoadStateView stateView;

    /**
     * Logged-in user, used to decide whether the viewer's own rank row is shown.
     */
    private UserInfo currentUser;

    /**
     * Taken from the "data1" argument and sent only with the live-rank request.
     */
    private String sourceId;

    /**
     * Taken from the "data2" argument, sent with both requests and compared with the viewer's id.
     */
    private String targetUserId;

    //房间内的排行榜 还是总榜， 默认为房间排行榜
    private int rankType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.listen_fragment_contribution_list;
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        // Without arguments nothing loads and rankType keeps its default of 0.
        if (args == null)
            return;

        rankType = args.getInt("data");
        sourceId = args.getString("data1");
        targetUserId = args.getString("data2");

        // Services are looked up by simple class name through the component router.
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        currentUser = userService.getUserInfo(getActivity());

        // loadRewardRank uses stateView and rankRecyclerView from initViews, so initViews must
        // already have run.
        loadRewardRank();
    }

    @Override
    protected void initViews(View view) {
        rankRecyclerView = (RecyclerView) findView(R.id.mine_ranklist);
        rankingText = (TextView) findView(R.id.mine_ranklist_ranking);
        userIconView = (ImageView) findView(R.id.mine_ranklist_usericon);
        userNameView = (TextView) findView(R.id.mine_ranklist_username);
        coinIconView = (ImageView) findView(R.id.mine_ranklist_n_coin);
        coinNumberView = (TextView) findView(R.id.mine_ranklist_n_number);
        presentGifView = (TextView) findView(R.id.mine_ranklist_present_gif);

        stateView = (PlatLoadStateView) findView(R.id.mine_ranklist_state);
        // Empty-state text and image, shown for a null response or an empty list.
        stateView.setEmptyText("暂时没人上榜喔");
        stateView.setEmptyImage(R.drawable.base_emptystate_all);
    }

    private void loadRewardRank() {
        // Loading state is shown before the request, so the list stays covered until a callback
        // switches it to content or empty.
        stateView.showLoading(rankRecyclerView);
        if (rankType == 0) {
            // Live rank sends the target user, the value 6 and sourceId; any rankType other than 0
            // uses the total-rank request instead.
            HttpApi.requestLiveRewardRank(getActivity(), logTag, targetUserId, 6, sourceId, rewardRankModel -> onRewardRankLoaded(rewardRankModel));
        } else {
            HttpApi.requestTotalRewardRank(getActivity(), logTag, targetUserId, rewardRankModel -> onTotalRankLoaded(rewardRankModel));
        }
    }

    private void onRewardRankLoaded(RewardRankModel result) {
        // A null result is shown as the empty state.
        if (result != null) {
            bindRankModel(result);
        } else {
            stateView.showEmpty(rankRecyclerView);
        }
    }

    private void onTotalRankLoaded(RewardRankModel result) {
        if (result != null) {
            bindRankModel(result);
        } else {
            stateView.showEmpty(rankRecyclerView);
        }
    }

    private void bindRankModel(RewardRankModel rewardRankModel) {

        // Returns without touching views if the fragment has been detached by the time the
        // response arrives.
        if (getContext() == null) {
            return;
        }

        List<RewardRankModel.ListBean> list = rewardRankModel.getList();
        // A new layout manager and adapter are set on each bind, replacing any earlier ones.
        if (list != null && !list.isEmpty()) {
            stateView.showContent(rankRecyclerView);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rankRecyclerView.setLayoutManager(manager);

            rankAdapter = new RanklistAdapter(getActivity(), list);
            rankRecyclerView.setAdapter(rankAdapter);
            rankAdapter.setListener((itemView, position, item, data) -> onRankItemClick(itemView, position, item, data));

        } else {
            stateView.showEmpty(rankRecyclerView);
        }

        // The own-rank row stays hidden when nobody is logged in or the viewer is the target user;
        // Objects.equals also copes with a null targetUserId.
        if (currentUser == null || Objects.equals(targetUserId, currentUser.getId())) {
            return;
        }
        findView(R.id.mine_ranklist_mine_info).setVisibility(View.VISIBLE);

        RewardRankModel.UserRankBean userRank = rewardRankModel.getUser_rank();

        String ranking;
        // A rank_id of 0 means the viewer is unranked: the coin views are hidden and the present
        // view becomes clickable. Otherwise, rank_id 3 with reward_coin 120 shows "3" and "120".
        if (userRank.getRank_id() == 0) {
            ranking = "未上榜";
            coinNumberView.setVisibility(View.GONE);
            coinIconView.setVisibility(View.GONE);
            presentGifView.setVisibility(View.VISIBLE);
            presentGifView.setOnClickListener(this);
        } else {
            ranking = String.valueOf(userRank.getRank_id());
            coinNumberView.setText(String.valueOf(userRank.getReward_coin()));
        }
        rankingText.setText(ranking);
        ImageLoadUtils.loadUserCircle(userIconView, userRank.getAvatar());
        userNameView.setText(userRank.getUser_name());
    }

    private void onRankItemClick(View itemView, int position, Object item, Object data){
        // The adapter's data argument carries the user id of the tapped row.
        String userId = (String)data;
        MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        mineService.openUserInfoActivity(getActivity(), userId);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the present view posts the event; code 10033 makes the enclosing dialog dismiss.
        if (view.getId() == R.id.mine_ranklist_present_gif) {
            EventMessage event = new EventMessage();
            event.setCode(10033);
            EventBusUtils.post(event);
        }
    }
}
