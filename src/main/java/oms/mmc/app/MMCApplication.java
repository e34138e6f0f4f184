/*
 * Application subclass that sets up tracking, crash capture, debug logging and the HelperRegistry
 * once per process, and hands that registry to components. Debug mode is turned on only when the
 * hash of the app's signing certificate equals the first entry of SignatureVerifier's table,
 * compared case-insensitively.
 */
package oms.mmc.app;

import android.app.Application;
import android.content.Context;

import oms.mmc.app.core.CrashHandler;
import oms.mmc.signature.SignatureVerifier;
import oms.mmc.tools.UmengAgent;
import oms.mmc.util.LogUtil;
import oms.mmc.versionhelper.HelperRegistry;

public class MMCApplication extends Application {
	private HelperRegistry mMMCVersionHelper;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setUp();
	}

	private void setUp(){
		setupUmeng();
		setupCrashHandler();
		setupDebugMode();
		setupLog();
		setupVersionHelper();
	}

	protected void setupUmeng(){
		UmengAgent.initUmeng(this);
	}

	protected void setupCrashHandler(){
		CrashHandler.install(this);
	}

	protected void setupDebugMode(){
		// If the hash lookup returns null, equalsIgnoreCase yields false and debug mode stays off.
		boolean value = SignatureVerifier.signatureHashes[0].equalsIgnoreCase(SignatureVerifier.getSignatureHash(MMCApplication.this));
		LogUtil.setDebugMode(value);
	}

	private void setupLog(){
		UmengAgent.initCrashReporting(this);
	}

	/**
	 * 初始化MMC相关组件
	 */
	protected void setupVersionHelper(){
		mMMCVersionHelper = new HelperRegistry();
	}

	public HelperRegistry getMMCVersionHelper() {
		return mMMCVersionHelper;
	}
	
	/**
	 * Returns null when the application object is not an MMCApplication, and also before onCreate
	 * has built the registry.
	 */
	public static HelperRegistry getMMCVersionHelper(Context context){
		Context app_context = context.getApplicationContext();
		if(!(app_context instanceof MMCApplication)){
			return null;
		}else{
			return ((MMCApplication)app_context).getMMCVersionHelper();
		}
	}
}
