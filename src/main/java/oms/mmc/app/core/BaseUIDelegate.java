/*
 * Holds the activity that a base screen passes in and routes its session, page and event calls to
 * UmengAgent. Event objects are turned into names with UmengAgent.getTagName. setActivity must be
 * called first, because every session and event call passes the stored activity.
 */
package oms.mmc.app.core;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import oms.mmc.app.MMCApplication;
import oms.mmc.tools.UmengAgent;
import oms.mmc.versionhelper.HelperRegistry;

public class BaseUIDelegate implements BaseUIInterface {

	private Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void resumeSession(){
		UmengAgent.onActivityResume(activity);
	}

	public void pageStart(String name){
		UmengAgent.trackPageStart(name);
	}

	public void pauseSession(){
		UmengAgent.onActivityPause(activity);
	}

	public void pageEnd(String name){
		UmengAgent.trackPageEnd(name);
	}

	@Override
	public void onEvent(Object obj) {
		UmengAgent.trackEvent(activity, UmengAgent.getTagName(obj));
	}

	@Override
	public void onEvent(Object obj, HashMap<String, String> attr) {
		UmengAgent.trackEventWithAttributes(activity, UmengAgent.getTagName(obj), attr);
	}

	@Override
	public void onEvent(Object obj, String label) {
		UmengAgent.trackEventWithLabel(activity, UmengAgent.getTagName(obj), label);
	}

	@Override
	public MMCApplication getMMCApplication() {
		Context app_context = activity.getApplicationContext();
		if(app_context instanceof MMCApplication){
			return (MMCApplication)app_context;
		}
		return null;
	}

	@Override
	public HelperRegistry getVersionHelper() {
		// Requires the application to be an MMCApplication, since getMMCApplication yields null
		// for any other application.
		return getMMCApplication().getMMCVersionHelper();
	}

	/**返回最初的{@link Activity}对象*/
	@Override
	public Activity getActivity() {
		return activity;
	}
}
