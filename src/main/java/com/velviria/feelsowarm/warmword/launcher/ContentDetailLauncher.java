/*
 * Builds the arguments for ContentDetailFragment and adds it on top of the activity's content view
 * synchronously.
 */
package com.velviria.feelsowarm.warmword.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velviria.feelsowarm.base.bean.WarmCardModel;
import com.velviria.feelsowarm.warmword.detail.ContentDetailFragment;

/**
 * Adds the content detail fragment on top of the activity's content.
 */
public class ContentDetailLauncher {

	/**
	 * The keys "data" and "data1" must match the ones ContentDetailFragment.initData reads. The
	 * tag is the fragment's class name, which WarmWordContentDetailActivity uses to look it up.
	 * Because commitNow is used, the fragment is in place before this returns.
	 */
	public static void showContentDetail(FragmentActivity activity,
										 WarmCardModel.WarmCardListBean warmCardListBean,
										 String id) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", warmCardListBean);
		bundle.putString("data1", id);
		String contentDetailFragmentClass = ContentDetailFragment.class.getName();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = Fragment.instantiate(activity, contentDetailFragmentClass, bundle);
		// add rather than replace, onto android.R.id.content, so the existing content stays
		// beneath the overlay.
		transaction.add(android.R.id.content, fragment,contentDetailFragmentClass);
		transaction.commitNowAllowingStateLoss();
	}
}
