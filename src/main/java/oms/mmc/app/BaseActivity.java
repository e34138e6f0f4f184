/*
 * Gives plain Activity screens the same Umeng tracking as the AppCompat base. onCreate binds a
 * BaseUIDelegate to this activity and starts push. onResume reports page start, then resumes the
 * session, and onPause reports page end, then pauses it, both under the local class name.
 */
package oms.mmc.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

import oms.mmc.app.core.BaseUIDelegate;
import oms.mmc.app.core.BaseUIInterface;
import oms.mmc.tools.UmengAgent;
import oms.mmc.versionhelper.HelperRegistry;

/***
 *
 * 通过BaseUIDelegate，
 * 实现MobClick的页面统计与事件提交。
 *
 */
public class BaseActivity extends Activity implements BaseUIInterface {
	BaseUIDelegate delegate = new BaseUIDelegate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onResume, since the session and event calls pass this activity to the
		// tracker.
		delegate.setActivity(this);
		UmengAgent.initPush(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		delegate.pageStart(getLocalClassName());
		delegate.resumeSession();
	}

	@Override
	protected void onPause() {
		super.onPause();
		delegate.pageEnd(getLocalClassName());
		delegate.pauseSession();
	}

	@Override
	public void onEvent(Object obj){
		delegate.onEvent(obj);
	}

	@Override
	public void onEvent(Object obj, HashMap<String, String> attr) {
		delegate.onEvent(obj, attr);
	}

	@Override
	public void onEvent(Object obj, String label) {
		delegate.onEvent(obj, label);
	}
	
	@Override
	public MMCApplication getMMCApplication(){
		return delegate.getMMCApplication();
	}
	
	@Override
	public HelperRegistry getVersionHelper(){
		return delegate.getVersionHelper();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
