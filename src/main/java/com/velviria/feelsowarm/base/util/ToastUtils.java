/*
 * Shows toasts through one shared instance, using a custom layout placed at the bottom centre.
 * Calls on the main thread build the toast at once. Calls from other threads send a message
 * carrying the text and duration to a handler on the main looper, which shows it with the
 * application context. The overloads resolve string resources, fall back to the application when
 * no context is given, and choose a fallback text for server responses whose message is empty.
 */
package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.plat.base.R;

public class ToastUtils {
	// 单例化toast
	private volatile static ToastUtils toastUtils = null;

	private ToastUtils() {
	}

	/**
	 * Each message carries the duration in arg1 and the text in obj, as filled in by the senders
	 * in show and showLong.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			showToast(BaseApplication.getApplication(), msg.obj.toString(),
					msg.arg1);
		}
	};

	private boolean isMainThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	/**
	 * 单例实例化
	 */
	public static ToastUtils getInstance() {
		if (toastUtils == null) {
			synchronized (ToastUtils.class) {
				toastUtils = new ToastUtils();
			}
		}
		return toastUtils;
	}

	/**
	 * 短时间显示Toast信息
	 */
	public void show(Context context, String message) {
		if (context == null) return;
		// Off the main thread, a message is posted to the main looper for any context.
		if (isMainThread()) {
			// 短时间显示Toast
			showToast(context, message, Toast.LENGTH_SHORT);
		} else {
			mainHandler.sendMessage(mainHandler.obtainMessage(1, Toast.LENGTH_SHORT, 0, message));
		}
	}

	/**
	 * Must run on the main thread, which the callers ensure by posting from other threads. The
	 * text is set on the inflated view, because the custom view replaces the one makeText built.
	 */
	private void showToast(Context context, String message, int duration) {
		// 创建Toast
		me.drakeet.support.toast.ToastCompat toast = me.drakeet.support.toast.ToastCompat.makeText(context, message, duration);
		// 获取Toast视图
		View view = LayoutInflater.from(context).inflate(R.layout.base_toast, null);
		// 设置Toast视图
		toast.setView(view);
		// 获取Toast中的TextView组件
		TextView toast_content = view.findViewById(R.id.base_toast_content);
		// 设置Toast信息
		toast_content.setText(message);
		// 设置Toast显示的位置
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 180);
		// 显示Toast
		toast.show();
	}

	/**
	 * 短时间显示Toast信息
	 */
	public void show(String message) {
		// Passes the application context; from a background thread the toast is posted to the
		// main looper.
		show(BaseApplication.getApplication(), message);
	}

	/**
	 * Shows the text only when the application's test-URL flag is set; otherwise it does nothing.
	 */
	public void showIfTestUrl(String message) {
		if (BaseApplication.TEST_URL) {
			show(BaseApplication.getApplication(), message);
		}
	}

	/**
	 * 短时间显示Toast信息
	 */
	public void show(Context context, int message) {
		// Unlike show(Context, String), which drops the call, a null context here falls back to
		// the application's resources.
		if (context == null) {
			show(message);
			return;
		}
		show(context, context.getResources().getString(message));
	}

	/**
	 * 短时间显示Toast信息
	 */
	public void show(int message) {
		BaseApplication application = BaseApplication.getApplication();
		show(application, application.getResources().getString(message));
	}

	/**
	 * 长时间显示Toast信息
	 */
	public void showLong(Context context, String message) {
		if (context == null) return;
		// Follows the same threading path as show, but with the long duration.
		if (isMainThread()) {
			// 长时间显示Toast
			showToast(context, message, Toast.LENGTH_LONG);
		} else {
			mainHandler.sendMessage(mainHandler.obtainMessage(1, Toast.LENGTH_LONG, 0, message));
		}
	}

	/**
	 * 长时间显示Toast信息
	 */
	public void showLong(Context context, int message) {
		showLong(context, context.getString(message));
	}

	private void showWithFallback(Context context, String message, String fallback) {
		// An empty message is replaced by the fallback. If both are empty, nothing is shown.
		if (TextUtils.isEmpty(message)) {
			message = fallback;
		}

		if (TextUtils.isEmpty(message)) {
			return;
		}

		show(context, message);
	}

	private void showWithDefaultRes(Context context, String message, int defaultRes) {
		// The default string is resolved before the check, so the context must be non-null even
		// when a message is present.
		String defaultMessage = context.getResources().getString(defaultRes);
		if (TextUtils.isEmpty(message)) {
			message = defaultMessage;
		}

		if (TextUtils.isEmpty(message)) {
			return;
		}

		show(context, message);
	}

	public void showModelMsg(Context context, @Nullable HttpBaseModel model, String defaultMessage) {
		// A null model shows the default text. A model with an empty message also falls back to
		// it, through showWithFallback.
		String message = model == null ? defaultMessage : model.getMsg();
		showWithFallback(context, message, defaultMessage);
	}

	public void showModelMsgOr(Context context, @Nullable HttpBaseModel model, int defaultRes) {
		// An empty string for a null model makes showWithDefaultRes use the resource text.
		String message = model == null ? "" : model.getMsg();
		showWithDefaultRes(context, message, defaultRes);
	}

	public void showStateMsg(Context context, @Nullable StateResult result, int defaultRes) {
		// Applies the same rule as showModelMsgOr, but to a state result.
		String message = result == null ? "" : result.getMsg();
		showWithDefaultRes(context, message, defaultRes);
	}

}
