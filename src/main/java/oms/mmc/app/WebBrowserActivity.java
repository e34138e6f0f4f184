/*
 * Opens a URL inside a WebBrowserFragment, hosted in a frame layout under a top bar. The static
 * starters pack the url, title and app spell into a WebIntentParams, which travels as a
 * serializable extra. onCreate unpacks it and finishes early when the intent, the params or the
 * URL is missing; otherwise it sets up the bar and adds the fragment. Back presses, activity
 * results and refresh clicks reach the fragment only when it implements ActivityLifeCallback, and
 * getPayActClass names MMCPayActivity as the payment screen.
 */
package oms.mmc.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.sdk_pay.R;

import oms.mmc.app.core.ActivityLifeCallback;
import oms.mmc.app.fragment.BaseFragmentActivity;
import oms.mmc.app.fragment.WebBrowserFragment;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.web.IGetPayActivity;
import oms.mmc.web.WebIntentParams;
import oms.mmc.widget.MMCTopBarView;

public class WebBrowserActivity extends BaseFragmentActivity implements IGetPayActivity {
	public static final String TAG = MMCPayActivity.class.getSimpleName();
	
	protected WebBrowserFragment fragment;
	protected String title;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent == null){
			LogUtil.logMessage(TAG, "intent 必须不能为空");
			finish();
			return;
		}
		// The extra key must match the one launchWebBrowser writes.
		WebIntentParams params = (WebIntentParams) intent.getSerializableExtra("com_velviria_web_intent_params");
		if(params == null){
			LogUtil.logMessage(TAG, "WebIntentParams 必须不能为空");
			finish();
			return;
		}
		if(TextUtils.isEmpty(params.getUrl())){
			LogUtil.logMessage(TAG, "Url不能为空");
			getActivity().finish();
			return; 
		}
		
		// The title is stored before initTopBar, which reads it through setTitleText.
		title = params.getTitle();
		
		setContentView(R.layout.com_velviria_frame_layout);
		
		// Runs after setContentView, because the top bar is looked up in that layout.
		initTopBar();
		
		addWebFragment(params);
	}
	
	
	
	private void initTopBar() {
		MMCTopBarView top_bar = findViewById(R.id.oms_mmc_bottom_mmtopbarview);
		
		setTitleText(top_bar.getTopTextView());
		setupCloseButton(top_bar.getLeftButton());
		setupRefreshButton(top_bar.getRightButton());
	}

	protected void addWebFragment(WebIntentParams params){
		fragment = WebBrowserFragment.newInstance(params);
		replaceFragment(R.id.com_velviria_frame_container, fragment);
	}
	
	protected boolean hasLifeCallbackFragment(){
		// The fragment is null if onCreate finished early, so this check keeps the forwarding
		// methods from touching it.
		return fragment != null && fragment instanceof ActivityLifeCallback;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(hasLifeCallbackFragment()){
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		if(hasLifeCallbackFragment()){
			// A true result means the fragment handled the press, so the activity is not closed.
			if(fragment.onBackPressed()){
				return;
			}
		}
		super.onBackPressed();
	}
	
	protected void setupCloseButton(Button close_button){
		close_button.setOnClickListener(new View.OnClickListener() {
			@Override
			@AutoDataInstrumented
			public void onClick(View v) {
				AutoDataTracker.onViewClick(v);
				finish();
			}
		});
	}


	protected void setTitleText(TextView titleTextView) {
		// A null or empty title, which the title-less starters pass, leaves the layout's default
		// text in place.
		if(!TextUtils.isEmpty(title)){
			titleTextView.setText(title);
		}
	}



	protected void setupRefreshButton(Button refreshButton) {
		refreshButton.setText(R.string.oms_mmc_web_refresh_text);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@AutoDataInstrumented
			public void onClick(View v) {
				AutoDataTracker.onViewClick(v);
				if(hasLifeCallbackFragment()){
					fragment.reloadUrl();
				}
			}
		});
		// The button is wired up but hidden; a subclass can make it visible to offer a reload.
		refreshButton.setVisibility(View.GONE);
	}


	@Deprecated
	public static void startWebBrowser(Context context, String url) {
		// Passes an empty app spell and a null title down the chain to launchWebBrowser.
		startWebBrowserWithSpell(context, url, "");
	}

	/**不带Title打开*/
	public static void startWebBrowserWithSpell(Context context,String url,String app_spell) {
		startWebBrowserWithTitle(context, url, app_spell, null);
	}

	/**
	 * 启动该Activity
	 */
	public static void startWebBrowserWithTitle(Context context,String url,String app_spell,String title) {
		WebIntentParams params = new WebIntentParams();
		params.setUrl(url);
		params.setTitle(title);
		params.setAppSpell(app_spell);
		launchWebBrowser(context,params);
	}
	
	public static void launchWebBrowser(Context context, WebIntentParams params) {
		// An empty or null URL makes the call do nothing, matching onCreate's own URL check.
		if(!TextUtils.isEmpty(params.getUrl())){
			Intent intent = new Intent(context,WebBrowserActivity.class);
			if(!(context instanceof Activity)){
				// An activity started from a context that is not an Activity needs the new-task
				// flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("com_velviria_web_intent_params", params);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				// If the start fails, for example because the activity is not declared in the
				// manifest, the link goes to DensityUtils.openUrl instead.
				LogUtil.logException("是否忘记在manifest里声明 <activity name=\"oms.mmc.app.WebBrowserActivity\" />",e);
				//尝试用其他方式打开链接
				DensityUtils.openUrl(context, params.getUrl());
			}
		}
	}

	@Override
	public Class<?> getPayActClass() {
		return MMCPayActivity.class;
	}

}
