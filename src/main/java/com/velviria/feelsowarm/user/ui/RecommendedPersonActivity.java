/*
 * Shows a single 3x3 page of suggested users, all preselected, and lets the user follow the chosen
 * ones in one request before opening the main screen. initViews starts the suggestion fetch. Its
 * callback picks the follow button's label, keeps the returned model in followModel and fills the
 * grid. Either button runs the batch follow when that model lists users, and otherwise goes
 * straight to the main screen. After a follow succeeds, the main screen is opened with the model's
 * type and id as extras when its objId is positive, and this screen finishes.
 */
package com.velviria.feelsowarm.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.ui.pager_layout_manager.PagerGridLayoutManager;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.adpter.FollowListAdapter;
import com.velviria.feelsowarm.user.bean.UserFollowModel;
import com.velviria.feelsowarm.user.api.UserApi;

import java.util.ArrayList;
import java.util.List;

public class RecommendedPersonActivity extends BaseWarmFeelingActivity {

	private TextView followButton;

	/**
	 * Set only when a non-null suggestion result arrives and null until then; while it is null or
	 * its user list is empty, both buttons skip following.
	 */
	private UserFollowModel followModel;
	/**
	 * Stays null until showRecommendedList gets a non-empty list; followSelected treats null the
	 * same as an empty selection.
	 */
	private FollowListAdapter followAdapter;

	@Override
	public boolean isActionBarEnabled() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.user_activity_recommended_person;
	}

	@Override
	protected void initViews() {
		loadRecommendations();
	}

	@Override
	protected void initData() {
		followButton = findViewById(R.id.user_activity_recommended_person_follow);
		followButton.setOnClickListener(this);
		findViewById(R.id.user_activity_recommended_person_skip).setOnClickListener(this);
	}

	@Override
	public void onClick(int id) {
		// Both buttons do the same work and differ only in the logged event name; any exception is
		// caught and printed, so a failed click leaves the screen open.
		try {
			if (id == R.id.user_activity_recommended_person_follow) {
				if (followModel == null || followModel.getUserInfoList() == null || followModel.getUserInfoList().isEmpty()) {
					jumpToMain(false);
				} else {
					followSelected();
				}
				PageLoadTracker.onEvent("V093_Recommend_startthewarmtravelbutton_click");
			}

			if (id == R.id.user_activity_recommended_person_skip) {
				if (followModel == null || followModel.getUserInfoList() == null || followModel.getUserInfoList().isEmpty()) {
					jumpToMain(false);
				} else {
					followSelected();
				}
				PageLoadTracker.onEvent("V093_Recommend_skipbutton_click");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With closeDirect true and a loaded model, the main screen's intent gets the live type and
	 * id; otherwise it opens without them. Either way this screen is finished afterwards.
	 */
	private void jumpToMain(boolean closeDirect) {
		MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
		if (closeDirect && followModel != null) {
			mainService.openMainActivity(this, intent -> fillLiveExtras(intent));
		} else {
			mainService.openMainActivity(this);
		}
		finish();
	}

	private void fillLiveExtras(Intent intent) {
		intent.putExtra("key_live_type", followModel.getObjType());
		intent.putExtra("key_live_id", followModel.getObjId());
	}

	private void loadRecommendations() {
		UserApi.fetchFollowSuggestions(this, getTagName(), optional -> onRecommendLoaded(optional));
	}

	private void onRecommendLoaded(Optional<UserFollowModel> optional) {
		// An empty Optional falls back to requestRecommend, which returns null, so an empty result
		// is handled as "no model".
		UserFollowModel model = optional.orElseGet(() -> requestRecommend());
		// A loaded, non-error model with objId 0 or below gets the "一键关注" label; a null model, an
		// error result or a positive objId gets "开启暖流之旅".
		if (model != null && !model.isRequestError() && model.getObjId() <= 0) {
			followButton.setText("一键关注");
		} else {
			followButton.setText("开启暖流之旅");
		}
		// A null model leaves followModel and the grid untouched, so the buttons still go straight
		// to the main screen.
		if (model == null) {
			return;
		}
		followModel = model;
		showRecommendedList(model.getUserInfoList());
	}

	private void showRecommendedList(List<UserInfo> users) {
		if (users == null || users.isEmpty()) {
			return;
		}
		// At most nine users, one 3x3 page
		List<UserInfo> filtered = users;
		// Example: 12 users keep only the first 9, copied out of the subList view into a new list.
		if (filtered.size() > 9) {
			filtered = new ArrayList<>(filtered.subList(0, 9));
		}
		RecyclerView rv = findViewById(R.id.user_activity_recommended_person_follow_list);
		// Three rows by three columns per page, which matches the nine-user cap.
		rv.setLayoutManager(new PagerGridLayoutManager(3, 3, 0));
		followAdapter = new FollowListAdapter();
		rv.setAdapter(followAdapter);
		followAdapter.bindToRecyclerView(rv);
		followAdapter.setOnItemClickListener((adapter, view, position) -> {
			onFollowItemClick(adapter, view, position);
		});
		followAdapter.setNewData(filtered);
		// Every shown user starts selected; an item tap then toggles that one through
		// onFollowItemClick.
		followAdapter.selectAll();
	}

	private void onFollowItemClick(BaseQuickAdapter adapter, View view, int position) {
		followAdapter.toggleSelect(position);
	}

	private void followSelected() {
		if (followAdapter == null) {
			ToastUtils.getInstance().show(getActivity(), R.string.please_select_focus_person);
			return;
		}
		// The adapter's selection is sent as is as the uid list of the batch follow.
		List uids = followAdapter.getSelectedUsers();
		if (uids.isEmpty()) {
			ToastUtils.getInstance().show(getActivity(), R.string.please_select_focus_person);
			return;
		}
		UserApi.batchFollow(getActivity(), getTagName(), uids, optional -> onFollowResult(optional));
	}

	private void onFollowResult(Optional<HttpBaseModel> optional) {
		// An empty Optional becomes null through requestFollow and falls into the failure branch,
		// which shows the fallback message.
		HttpBaseModel model = optional.orElseGet(() -> requestFollow());
		// Only response code 1 counts as success; any other code shows the server message or the
		// fallback text.
		if (model != null && model.getCode() == 1) {
			ToastUtils.getInstance().show(R.string.focus_success);
			afterFollow();
		} else {
			ToastUtils.getInstance().showModelMsgOr(getActivity(), model, R.string.focus_fail);
		}
	}

	private void afterFollow() {
		// A positive objId is the same condition that lets jumpToMain attach the live extras.
		if (followModel != null && followModel.getObjId() > 0) {
			jumpToMain(true);
		} else {
			jumpToMain(false);
		}
	}

	private static HttpBaseModel requestFollow() {
		return null;
	}

	private static UserFollowModel requestRecommend() {
		return null;
	}

}
