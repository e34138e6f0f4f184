/*
 * Shows the warm-word home screen: initData makes the status bar light, then creates a new
 * MainFragment and puts it into the root layout through the base activity's replaceFragment.
 */
package com.velviria.feelsowarm.warmword.activity;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.ui.StatusBarUtil;
import com.velviria.feelsowarm.warmword.MainFragment;
import com.velviria.feelsowarm.warmword.R;

public class WarmWordHomeActivity extends BaseWarmFeelingActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.warmword_home_activity;
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
		StatusBarUtil.setLightStatusBar(this,true);
		String mainFragmentClass = MainFragment.class.getName();
		MainFragment mainFragment = new MainFragment();
		replaceFragment(R.id.warm_word_root_layout, mainFragment);
	}

	@Override
	public boolean isActionBarEnabled() {
		return false;
	}
}
