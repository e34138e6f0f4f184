/*
 * Bottom sheet listing a reward ranking for the user id passed in the arguments, plus a row for
 * the signed-in user's own rank. onCreateView sets a transparent window background, reads the
 * signed-in user from UserService, and requests the ranking from HttpApi. When the response
 * arrives, onRankLoaded fills the list through a DelegateAdapter holding one RanklistAdapter, then
 * calls the tracker's onLoaded to pair the startLoading call. Tapping a ranked entry opens that
 * user's profile and dismisses the sheet.
 */
package com.velviria.feelsowarm.mine.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.adpter.RanklistAdapter;
import com.velviria.feelsowarm.base.bean.RewardRankModel;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.UserInfoActivity;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;
import java.util.Objects;

public class RankBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private ImageView closeButton;
    private TextView rankingText;
    private ImageView userIcon;
    private TextView userNameText;
    private ImageView coinIcon;
    private TextView coinNumberText;
    private DelegateAdapter delegateAdapter;
    private RanklistAdapter ranklistAdapter;
    private String userId;
    private static final String TAG = RankBottomSheetDialogFragment.class.getSimpleName();
    int pageIndex = 0;
    int pageSize = 20;
    private RecyclerView recyclerView;

    PageLoadTracker progressHelper = new PageLoadTracker();

    private UserInfo userInfo;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a context the themed BottomSheetDialog cannot be built, so the default dialog is
        // returned instead.
        if (getContext() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new BottomSheetDialog(getContext(), R.style.base_comment_BottomSheetDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        progressHelper.startLoading(getClass().getSimpleName());
        // The dialog already exists when onCreateView runs, so its window can be changed here.
        // requireNonNull throws if the window is missing.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflated without a parent, so the params below set its size: full width and a fixed
        // height from DensityUtil.dp2px(500).
        View rootView = inflater.inflate(R.layout.mine_rank_list_layout, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(500)));
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // The signed-in user, which may be null. showRankList uses it to decide whether to show
        // the own-rank row.
        userInfo = userService.getUserInfo(getActivity());
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Stays null when there are no arguments. Even then it is still sent as the request's
            // user id and compared in showRankList.
            userId = arguments.getString("user_id");
        }
        recyclerView = rootView.findViewById(R.id.mine_ranklist);
        closeButton = rootView.findViewById(R.id.mine_ranklist_close);
        rankingText = rootView.findViewById(R.id.mine_ranklist_ranking);
        userIcon = rootView.findViewById(R.id.mine_ranklist_usericon);
        userNameText = rootView.findViewById(R.id.mine_ranklist_username);
        coinIcon = rootView.findViewById(R.id.mine_ranklist_n_coin);
        coinNumberText = rootView.findViewById(R.id.mine_ranklist_n_number);
        closeButton.setOnClickListener(this::onCloseClick);
        // The response arrives in onRankLoaded after this view has been returned, which is why
        // showRankList can reach views through getView.
        HttpApi.requestRewardRank(getActivity(), TAG, userId, this::onRankLoaded);
        return rootView;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onRankLoaded(RewardRankModel rewardRankModel) {
        if (rewardRankModel != null) {
            showRankList(rewardRankModel);
        }
        // Runs for both null and non-null results, so the tracker is closed whenever a response
        // comes back.
        progressHelper.onLoaded();
    }

    private void showRankList(RewardRankModel rewardRankModel) {
        List<RewardRankModel.ListBean> rankList = rewardRankModel.getList();
        // Skips all binding once the fragment has no context or is hidden, e.g. when the response
        // arrives after it has detached.
        if (getContext() == null || isHidden()) {
            return;
        }
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getContext());
        recyclerView.setLayoutManager(virtualLayoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // A fresh layout manager, pool and adapter are built on every call. The pool keeps at most
        // 10 recycled views of view type 0.
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);
        delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        ranklistAdapter = new RanklistAdapter(getActivity(), rankList);
        delegateAdapter.addAdapter(ranklistAdapter);
        ranklistAdapter.setListener(this::onItemClick);
        // The own-rank row appears only for a signed-in user whose id differs from userId. A null
        // userId never equals a non-null user id, so it also shows the row.
        if (userInfo != null && !Objects.equals(userId, userInfo.getId())) {
            getView().findViewById(R.id.mine_ranklist_mine_info).setVisibility(View.VISIBLE);
            // Used without a null check, so the response must include the user's rank whenever
            // this branch runs.
            RewardRankModel.UserRankBean userRankBean = rewardRankModel.getUser_rank();
            int rankId = userRankBean.getRank_id();
            // A rank id of 0 shows the not-ranked text; any other value shows as a number, e.g. 7
            // shows "7".
            String ranking = rankId == 0 ? "未上榜" : String.valueOf(rankId);
            rankingText.setText(ranking);
            ImageLoadUtils.loadAvatar(userIcon, userRankBean.getAvatar());
            userNameText.setText(userRankBean.getUser_name());
            coinNumberText.setText(String.valueOf(userRankBean.getReward_coin()));
        }
    }

    private void onItemClick(View view, int index, Object position, Object tag) {
        // The tag is cast to String and treated as the tapped user's id before the profile screen
        // opens.
        String clickUserId = (String) tag;
        UserInfoActivity.start(getActivity(), clickUserId);
        dismiss();
    }


}
