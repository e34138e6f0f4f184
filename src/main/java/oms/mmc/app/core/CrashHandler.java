/*
 * Process-wide handler for uncaught exceptions, installed from MMCApplication, which keeps the
 * handler that was the default before it. On a crash outside debug mode, it reports the error to
 * Umeng, logs it, notifies Umeng that the process is ending and kills the process. In debug mode
 * it logs the error as debug output and then passes it to the previous handler.
 */
package oms.mmc.app.core;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.tools.UmengAgent;
import oms.mmc.util.LogUtil;

/**
 * 异常捕获类
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
	 * object.
	 */
	private static volatile CrashHandler instance;
	
	private Context appContext; //全局进程的Context，不是Activity
	
	private Thread.UncaughtExceptionHandler defaultHandler; //系统默认异常处理器
	
	private static CrashHandler getInstance(){
		if(instance == null){
			synchronized (CrashHandler.class) {
				if(instance == null){
					instance = new CrashHandler();
				}
			}
		}
		return instance;
	}
	
	//保持单例
	private CrashHandler(){
		//获取系统默认异常处理器
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		//设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	private void setContext(Context context){
		this.appContext = context;
	}
	

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		if(!handleException(ex) && defaultHandler != null){
			//如果用户没处理则让系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		}else{
			//异常已经处理
			if(LogUtil.debugMode){
				//debug狀態下。將异常重新dump在控制台上
				if(defaultHandler != null){
					defaultHandler.uncaughtException(thread, ex);
				}
			}else{
				//正常狀態，退出程序
				UmengAgent.onProcessKill(appContext);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
	
	/**
	 * 处理异常
	 * @return 是否处理了该异常信息
	 */
	private boolean handleException(Throwable ex){
		if(ex == null){
			return true;
		}
		if(!LogUtil.debugMode){
			//非调试模式，上报错误信息
			MobclickAgent.reportError(appContext, ex);
			ex.printStackTrace();
			LogUtil.logError("程序异常退出", ex);
		}else{
			LogUtil.logDebugException("MMCDebug", "程序异常退出", ex);
		}
		return true;
	}
	
	
	/**
	 * Repeat calls only replace the context; the constructor, which registers the handler, runs
	 * once.
	 */
	public static void install(Context context){
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.setContext(context);
	}
	
}
