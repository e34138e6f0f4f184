/*
 * Implements WarmWordService for other modules. It exposes the main and detail fragment classes,
 * opens the detail and home activities, and routes share requests through UIRouter to the warmword
 * share URI.
 */
package com.velviria.feelsowarm.warmword.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.base.bean.WarmWordListBean;
import com.velviria.feelsowarm.service.warmword.WarmWordService;
import com.velviria.feelsowarm.warmword.MainFragment;
import com.velviria.feelsowarm.warmword.activity.WarmWordContentDetailActivity;
import com.velviria.feelsowarm.warmword.activity.WarmWordHomeActivity;
import com.velviria.feelsowarm.warmword.detail.ContentDetailFragment;

public class WarmWordServiceImpl implements WarmWordService {
	@Override
	public Class<? extends Fragment> getWordMainFragmentClass() {
		return MainFragment.class;
	}

	@Override
	public void openWarmWordContentDetail(Activity activity, WarmWordListBean.WarmRvListBean warmRvListBean) {
		// Passes only the bean, so the detail screen shows it without a fetch.
		WarmWordContentDetailActivity.start(activity, warmRvListBean,null);
	}

	@Override
	public void openWarmWordContentDetail(Activity activity,String warmId) {
		// Passes only the id, so the detail fragment loads the content over the network.
		WarmWordContentDetailActivity.start(activity, null,warmId);
	}


	@Override
	public Class<? extends Fragment> getContentDetailFragmentClass() {
		return ContentDetailFragment.class;
	}

	@Override
	public void shareWarmWord(Activity activity, WarmWordListBean.WarmRvListBean warmRvListBean) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("ext_data", warmRvListBean);
		// Both share overloads open the same URI: the bean goes under ext_data and plain text
		// under data1, so the receiving screen must read the matching key.
		UIRouter.getInstance().openUri(activity, "NL://warmword/share", bundle);
	}

	@Override
	public void shareWarmWord(Activity activity,String shareContent) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("data1", shareContent);
		UIRouter.getInstance().openUri(activity, "NL://warmword/share", bundle);
	}

	@Override
	public void showWarmWordActivity(Activity activity) {
		activity.startActivity(new Intent(activity, WarmWordHomeActivity.class));
	}

}
