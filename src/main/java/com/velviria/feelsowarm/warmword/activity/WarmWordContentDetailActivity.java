package com.velviria.feelsowarm.warmword.activity;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velviria.feelsowarm.base.bean.WarmCardModel;
import com.velviria.feelsowarm.base.bean.WarmWordListBean;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.warmword.R;
import com.velviria.feelsowarm.warmword.detail.ContentDetailFragment;
import com.velviria.feelsowarm.warmword.launcher.ContentDetailLauncher;

import java.io.Serializable;

/**
 * Hosts ContentDetailFragment and observes its lifecycle, so closing the detail view also closes
 * this activity.
 */
public class WarmWordContentDetailActivity extends BaseWarmFeelingActivity implements LifecycleObserver {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Either argument may be null; contentId reaches the fragment as its id and, when non-empty, takes
	 * precedence over the bean.
	 */
	public static void start(Activity activity, WarmWordListBean.WarmRvListBean warmRvListBean, String contentId) {
		Intent intent = new Intent(activity, WarmWordContentDetailActivity.class);
		intent.putExtra("data", warmRvListBean);
		intent.putExtra("data1", contentId);
		activity.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_warm_word_content_detail;
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		Serializable data = intent.getSerializableExtra("data");
		WarmCardModel.WarmCardListBean warmCardListBean = data == null ? null : (WarmCardModel.WarmCardListBean) data;
		String contentId = intent.getStringExtra("data1");
		// Must run before observeContentDetailFragment: the fragment is committed synchronously here, so the tag
		// lookup there can find it.
		ContentDetailLauncher.showContentDetail((FragmentActivity) getActivity(),warmCardListBean,contentId);
		observeContentDetailFragment();
	}

	@Override
	public boolean isActionBarEnabled() {
		return false;
	}

	private void observeContentDetailFragment() {
		String contentDetailClass = ContentDetailFragment.class.getName();

		// The tag is the class name that ContentDetailLauncher adds the fragment under.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(contentDetailClass);
		if (fragment == null)
			return;
		// Observe the detail fragment so this activity finishes when it is destroyed
		fragment.getLifecycle().addObserver(this);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	void onFragmentDestroy() {
		finish();
	}
}
