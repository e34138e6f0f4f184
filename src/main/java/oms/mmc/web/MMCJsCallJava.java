/*
 * Bridges JavaScript calls from a WebView into a delegate of the same interface. Methods returning
 * a String call the delegate at once on the thread the WebView uses for bridge calls, which is not
 * the UI thread, and return its value straight to the page. Void methods wrap the call in a
 * Runnable posted to the main looper, so they return immediately and the delegate runs later on
 * the UI thread in posting order. The delegate and handler are set once in the constructor and
 * shared by every method.
 */
package oms.mmc.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.io.Serializable;

/**
 * JS调用Java接口
 */
public class MMCJsCallJava implements Serializable, IJsCallJavaCallBack {
	/**
	 * Must be non-null: every method dereferences it without a check.
	 */
	protected IJsCallJavaCallBack mJsCallJavaCallBack;
	protected Handler mHandler;

	public MMCJsCallJava(IJsCallJavaCallBack callBack) {
		this.mJsCallJavaCallBack = callBack;
		// Using the main looper rather than the current thread's lets the object be built on any
		// thread while posted work still runs on the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
	}

	protected void runOnUiThread(Runnable action) {
		// post only queues the action, so the caller cannot see when it runs or what it does.
		mHandler.post(action);
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	@JavascriptInterface
	@Override
	public String getUserInfo() {
		// Runs on the bridge thread because the page waits for the returned String, so the
		// delegate's getters must tolerate being called off the UI thread.
		return mJsCallJavaCallBack.getUserInfo();
	}

	@JavascriptInterface
	@Override
	public String getUserInfo(String callBack) {
		// The callBack string is passed through unchanged.
		return mJsCallJavaCallBack.getUserInfo(callBack);
	}

	/**
	 * 获取手机信息
	 * 
	 * @return
	 */
	@JavascriptInterface
	@Override
	public String getDeviceInfo() {
		return mJsCallJavaCallBack.getDeviceInfo();
	}

	@JavascriptInterface
	@Override
	public String getDeviceInfo(String callBack) {
		return mJsCallJavaCallBack.getDeviceInfo(callBack);
	}

	/**
	 * 获取app相关信息
	 * 
	 * @return
	 */
	@JavascriptInterface
	@Override
	public String getAppInfo() {
		return mJsCallJavaCallBack.getAppInfo();
	}

	@JavascriptInterface
	@Override
	public String getAppInfo(String callBack) {
		return mJsCallJavaCallBack.getAppInfo(callBack);
	}

	/**
	 * 打开"灵签登陆"界面
	 */
	@JavascriptInterface
	@Override
	public void MMCLogin() {
		// Posted instead of called directly, so the page's call returns before the delegate runs
		// and the delegate runs on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCLogin();
			}
		});
	}

	@JavascriptInterface
	@Override
	public void MMCLogin(final String callBack) {
		// callBack is final so the anonymous Runnable can capture it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCLogin(callBack);
			}
		});
	}

	/**
	 * 打开灵签登陆界面->注册界面
	 */
	@JavascriptInterface
	@Override
	public void MMCRegist() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCRegist();
			}
		});
	}

	@JavascriptInterface
	@Override
	public void MMCRegist(final String callBack) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCRegist(callBack);
			}
		});
	}

	/**
	 * 打开灵签app 某个界面
	 * 
	 * @param url
	 *            (:目标；该参数是灵签自定义协议)
	 */
	@JavascriptInterface
	@Override
	public void MMCGoto(final String url) {
		// The url is captured as given and reaches the delegate unchanged after the post.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCGoto(url);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void MMCGoto(final String url, final String callBack) {
		// Both strings are captured together, so the delegate gets the pair the page sent even
		// though it runs later.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCGoto(url, callBack);
			}
		});
	}

	/**
	 * 分享接口[微信，朋友圈，qq好友，qq空间，sina]
	 * 
	 * @param shareParams
	 *            (JSON)
	 */
	@JavascriptInterface
	@Override
	public void MMCShare(final String shareParams) {

		// Like the other void bridges, it gives the page no result; the share outcome can only
		// come back through the delegate.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCShare(shareParams);
			}
		});

	};

	@JavascriptInterface
	@Override
	public void MMCShare(final String shareParams, final String callBack) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCShare(shareParams, callBack);
			}
		});
	}

	/**
	 * 打开任意窗口[打开微信;淘宝;自身app market;]
	 * 
	 * @param url
	 */
	@JavascriptInterface
	@Override
	public void MMCOpenWindow(final String url) {
		// Queued in order behind any earlier posted bridge calls, such as a preceding MMCShare.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCOpenWindow(url);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void MMCOpenWindow(final String url, final String callBack) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCOpenWindow(url, callBack);
			}
		});
	}

	/**
	 * 关闭窗口[即当前界面]
	 */
	@JavascriptInterface
	@Override
	public void MMCCloseWindow() {
		// Because the close runs later on the UI thread, JavaScript that follows this call in the
		// page can still run before the window closes.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCCloseWindow();
			}
		});
	}

	@JavascriptInterface
	@Override
	public void MMCCloseWindow(final String callBack) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCCloseWindow(callBack);
			}
		});
	}

	/**
	 * 系统私信接口
	 * 
	 * @param parameters
	 *            (JSON)
	 */
	@JavascriptInterface
	@Override
	public void MMCLocalNotification(final String parameters) {
		// The parameters string is not parsed here; it reaches the delegate as raw text.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCLocalNotification(parameters);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void MMCLocalNotification(final String parameters, final String callBack) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCLocalNotification(parameters, callBack);
			}
		});
	}

	/**
	 * 
	 * google 评分接口
	 */
	@JavascriptInterface
	@Override
	public void MMCComment() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCComment();
			}
		});
	}

	@JavascriptInterface
	@Override
	public void MMCComment(final String callBack) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCComment(callBack);
			}
		});
	}

	/**
	 * 签到接口
	 */
	@JavascriptInterface
	@Override
	public void MMCDailySign(final String callBack) {
		// callBack is the only argument here, and the delegate decides how to answer the page.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCDailySign(callBack);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void MMCDailySign(final String callBack, final String extras) {
		// extras is captured together with callBack and passed on unchanged.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCDailySign(callBack, extras);
			}
		});
	};

	/**
	 * 网关支付(服务器端回调)
	 * 
	 * @param params
	 */
	@JavascriptInterface
	@Override
	public void MMCOnlinePay(final String params) {
		// The params are handed over as text on the UI thread; nothing is returned to the page
		// from this call.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCOnlinePay(params);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void MMCOnlinePay(final String params, final String callBack) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCOnlinePay(params, callBack);
			}
		});
	}

	/**
	 * 查询某个用户的信息
	 * 
	 * @return
	 */
	@JavascriptInterface
	@Override
	public String MMCOnlineGetUserInfo(String unionId) {
		// Synchronous like the other String getters: the lookup by unionId runs on the bridge
		// thread and its value goes straight back to the page.
		return mJsCallJavaCallBack.MMCOnlineGetUserInfo(unionId);
	}

	@JavascriptInterface
	@Override
	public String MMCOnlineGetUserInfo(String unionId, String callBack) {
		return mJsCallJavaCallBack.MMCOnlineGetUserInfo(unionId, callBack);
	}

	/**
	 * 获取当前用户信息
	 */
	@JavascriptInterface
	@Override
	public void MMCOnlineUserInfo(final String callBack) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Unlike MMCOnlineGetUserInfo, this is posted and returns nothing, so user data
				// can reach the page only through the delegate using callBack.
				mJsCallJavaCallBack.MMCOnlineUserInfo(callBack);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void MMCOnlineUserInfo(final String callBack, final String extras) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.MMCOnlineUserInfo(callBack, extras);
			}
		});
	}

	/**
	 * 获取url中的app信息
	 * 
	 * @return
	 */
	@JavascriptInterface
	@Override
	public String getLastUserInfoFromApp() {
		// Answered on the bridge thread with whatever String the delegate returns, null included.
		return mJsCallJavaCallBack.getLastUserInfoFromApp();
	}

	@JavascriptInterface
	@Override
	public String getLastUserInfoFromApp(String url) {
		return mJsCallJavaCallBack.getLastUserInfoFromApp(url);
	}

	/**
	 * 获取SDK统计时需要的公共参数
	 * 
	 * @return
	 */
	@JavascriptInterface
	@Override
	public String MMCGetCommonParams() {
		// Synchronous, so the page can use the returned parameters at once.
		return mJsCallJavaCallBack.MMCGetCommonParams();
	}

	@JavascriptInterface
	@Override
	public String MMCGetCommonParams(String data) {
		return mJsCallJavaCallBack.MMCGetCommonParams(data);
	}

	/**
	 * 验证 负责通知h5页面，app是不是MMCWebView类型
	 */
	@JavascriptInterface
	@Override
	public void verify(final String url) {
		// Posted to the UI thread, so any answer to the page has to come from the delegate.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.verify(url);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void verify(final String url, final String params) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mJsCallJavaCallBack.verify(url, params);
			}
		});
	}
}
