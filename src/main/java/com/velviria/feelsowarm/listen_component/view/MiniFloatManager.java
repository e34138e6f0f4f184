/*
 * Keeps one app-wide overlay window that shows a single small draggable bubble on top of other
 * apps. Each show method builds or takes a view and records a type code: 0 from showEllipsisFloat,
 * 1 from showAccompanyFloat, and 2 to 4 from showMiniFloat. It also records whether visibility
 * changes reach the registered callback, then passes the view to addFloatView, which creates the
 * WindowManager and its params and attaches the view. The shared touch listener drags the bubble
 * through updatePosition and snaps it to a side edge when the finger lifts. removeFloat detaches
 * the bubble, saves its position for the next add and drops the window state. init must run before
 * any show call, because the context and the screen sizes come from fields it sets.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.PlayUtil;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.listen_component.dialog.PlayInBackFloatManager;
import com.velviria.feelsowarm.service.accompany.AccompanyService;

import java.util.Locale;

/**
 * 迷你浮窗管理类，使用前需调用 init 初始化，并确认是否有浮窗权限
 * 可显示声控浮窗、伴侣浮窗、群组浮窗
 */

public class MiniFloatManager implements PlayUtil.MiniCallback {

	/**
	 * The singleton holds only the context stored by init, which is always the application
	 * context.
	 */
	@SuppressLint("StaticFieldLeak")
	private static MiniFloatManager instance;

	/**
	 * Null until init runs; initWindow and every show method dereference it.
	 */
	private Context context;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	/**
	 * True only between a successful addView and the next removeFloat, so it blocks a second add
	 * and a second remove.
	 */
	private boolean floatShown = false;

	private View floatView;
	/**
	 * 浮窗类型
	 */
	private int type = -1;
	/**
	 * 伴侣浮窗
	 */
	private AccompanyMiniFloatView accompanyFloatView;

	/**
	 * 浮窗大小
	 */
	private int viewSize;
	/**
	 * 边距
	 */
	private int edgeMargin;
	/**
	 * 暂存位置
	 */
	private int savedX = -1;
	/**
	 * A value of -1 means no saved position; removeFloat sets both and addFloatView uses them
	 * once, then resets them.
	 */
	private int savedY = -1;

	/**
	 * Sizes are converted to pixels once, e.g. at density 2.0 the bubble is 148px and the margin
	 * 28px; registering with PlayUtil here makes the first getInstance call the point where this
	 * becomes its mini callback.
	 */
	private MiniFloatManager() {
		DisplayMetrics dm = BaseApplication.getApplication().getResources().getDisplayMetrics();
		viewSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74, dm); //浮窗大小
		edgeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm); // view到边框的间距

		// 设置 minicallback
		PlayUtil.getInstance().setCallback(this);
	}

	/**
	 * 检查浮窗权限
	 * @param cmd 请求码，为 10 时检查是否已有浮窗权限
	 */
	public static boolean checkOverlayPermission(Activity activity, int cmd) {
		// Only request code 10 is handled, and it checks without opening the settings screen;
		// every other code returns false.
		if (cmd == 10) {
			return checkOverlayPermission(activity, false);
		}
		return false;
	}

	/**
	 * The screen size and status bar height are cached for the touch listener's drag bounds and
	 * are zero until this runs.
	 */
	public void init(Context context) {
		this.context = context.getApplicationContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		statusBarHeight = ScreenUtils.getStatusBarHeight(this.context);
	}

	public static MiniFloatManager getInstance() {

		if (instance == null) {
			synchronized (MiniFloatManager.class) {

				if (instance == null) {
					instance = new MiniFloatManager();
				}
			}
		}
		return instance;
	}

	public boolean isFloatShown() {

		return floatShown;
	}

	private static boolean isXiaomi() {

		return Build.MANUFACTURER.equals("Xiaomi");
	}

	/**
	 * Only showMiniFloat sets this true; the other show methods clear it, so only group bubbles
	 * report visibility to the callback.
	 */
	private boolean notifyEnabled;

	/**
	 * 显示群组浮窗(friend：多人厅，live：直播间，record：回放)
	 */
	public void showMiniFloat(String coverUrl, String type) {

		// A new view is built on each call, but addFloatView ignores it while a bubble is already
		// shown.
		MiniFloatView miniFloatView = new MiniFloatView(context);
		LogPickHelper.registerView(miniFloatView);
		miniFloatView.loadSvga();
		ImageLoadUtils.load(context, miniFloatView.getUserImageView(), coverUrl);
		miniFloatView.setLayoutParams(new ViewGroup.LayoutParams(viewSize, viewSize));
		notifyEnabled = true;
		// An unrecognised type string leaves the previous type code in place.
		switch (type) {
			case "friend":
				this.type = 2;
				break;
			case "live":
				this.type = 3;
				break;
			case "record":
				this.type = 4;
				break;
		}

		addFloatView(miniFloatView);
	}

	public void showAccompanyFloat(String coverUrl) {

		// Kept in a field so updateTimeText can reach its time label later.
		accompanyFloatView = new AccompanyMiniFloatView(context);
		accompanyFloatView.getTimeTextView().setVisibility(View.VISIBLE);
		LogPickHelper.registerView(accompanyFloatView);
		ImageLoadUtils.load(context, accompanyFloatView.getUserImageView(), coverUrl);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(viewSize, viewSize);
		accompanyFloatView.setLayoutParams(params);
		notifyEnabled = false;
		// The view is clickable, so a tap detected by the touch listener reaches this through
		// performClick.
		accompanyFloatView.setOnClickListener(this::onAccompanyClick);
		type = 1;
		addFloatView(accompanyFloatView);
	}

	private void onAccompanyClick(View v) {

		// hide clears the stored view and type before the service is asked to return to the full
		// screen.
		releaseFloat(v.getContext());
		ServiceRouter.getService(AccompanyService.class).minToMax(context);
		postFloatClickEvent();
	}

	private void postFloatClickEvent() {
		EventMessage eventMessage = new EventMessage();
		// Subscribers on the event bus receive a message with this code after the bubble is
		// tapped.
		eventMessage.setCode(30008);
		EventBusUtils.post(eventMessage);
	}

	/**
	 * 声控浮窗
	 */
	public void showEllipsisFloat(EllipsisView ellipsisView) {
		ellipsisView.setLayoutParams(new ViewGroup.LayoutParams(viewSize, viewSize));
		LogPickHelper.registerView(ellipsisView);
		type = 0;
		notifyEnabled = false;
		addFloatView(ellipsisView);
	}

	public boolean isEllipsis() {
		return type == 0;
	}

	/**
	 * Synchronized and guarded by floatShown so only one bubble is attached at a time; the window
	 * objects are rebuilt on every add because removeFloat nulls them.
	 */
	public synchronized void addFloatView(View view) {

		if (floatShown) {
			return;
		}
		// 初始化windowManager
		initWindow();

		this.floatView = view;

		// In effect, API 26 and above get TYPE_APPLICATION_OVERLAY and older versions get
		// TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else {

				layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
		} else {
			if (isXiaomi()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

						layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
					} else {

						layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
					}
				} else {

					layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				}
			} else {

				layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
		}

		layoutParams.format = PixelFormat.RGBA_8888;
		// A non-focusable window leaves key input with whatever app is underneath, and NO_LIMITS
		// lets the window be placed past the screen bounds.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		layoutParams.alpha = 1.0f;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A top-left gravity makes x and y plain offsets from the screen corner, the same space
		// the touch listener computes in.
		layoutParams.gravity = Gravity.START | Gravity.TOP;

		if (view.getLayoutParams() != null) {
			layoutParams.height = view.getLayoutParams().height;
			layoutParams.width = view.getLayoutParams().width;
		} else {
			layoutParams.width = layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		// A position saved by removeFloat wins over the default and is used only once.
		if (savedX != -1) {
			layoutParams.x = savedX;
			layoutParams.y = savedY;
			savedX = -1;
			savedY = -1;
		} else {
			// The default is the left edge, 48dp above the bottom, e.g. a 1920px screen with a
			// 148px bubble at density 2 gives y = 1920 - 148 - 96 = 1676.
			layoutParams.x = edgeMargin;  //靠左
			layoutParams.y = (int) (dm.heightPixels - layoutParams.height - TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, floatView.getResources()
					.getDisplayMetrics()));
		}
		// If addView throws, floatShown stays false, the removeView attempt is swallowed, and no
		// touch listener is attached.
		try {
			windowManager.addView(floatView, layoutParams);
			floatShown = true;
			notifyVisibility(true);
			floatView.setOnTouchListener(touchListener);
		} catch (Exception e) {
			try {
				windowManager.removeView(floatView);
			} catch (Exception ignored) {
			}
			e.printStackTrace();
		}
	}

	public void notifyVisibility(boolean visibility) {
		if (notifyEnabled && this.visibilityCallback != null) {
			this.visibilityCallback.call(visibility);
		}
	}

	private void initWindow() {
		windowManager = (WindowManager) this.context
				.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
	}

	/**
	 * Set by init; the drag bounds below depend on them.
	 */
	private int screenWidth;
	private int screenHeight;
	private int statusBarHeight;
	/**
	 * Used on a tap only when the bubble view itself is not clickable.
	 */
	private View.OnClickListener clickListener;

	/**
	 * One listener instance serves every bubble, so its gesture state lives in these fields
	 * between events.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		/**
		 * 这里定义一个中间变量，主要是为了获取每次移动后手指的位置，重新计算距离
		 */
		private float cX; //x移动后的距离
		private float cY; //y移动后的距离

		private float startX; //x初始距离
		private float startY; //y初始距离

		private float tempX; //按压的X点距离控件(WindowManager)原点的距离
		private float tempY;

		private int touchSlop; //手势处理：认定拖动，和单次单击

		private int limitX;
		private int limitY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			cX = event.getRawX();
			// Subtracting the status bar puts cY in the same space as layoutParams.y.
			cY = event.getRawY() - statusBarHeight; //因为getRawY获取到的Y值包含了状态栏的高度

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ViewConfiguration configuration = ViewConfiguration.get(v.getContext());
					touchSlop = configuration.getScaledTouchSlop();

					// The right limit keeps a margin gap and the bottom limit does not, e.g. a
					// 1080px width, 148px bubble and 28px margin give limitX 904.
					limitX = screenWidth - v.getWidth() - edgeMargin;
					limitY = screenHeight - v.getHeight();
					// The finger's offset inside the bubble is subtracted while dragging so the
					// bubble does not jump under the finger.
					tempX = event.getX(); //如果这里的event使用getRawX，那么获取到的位置和view的X不一致
					tempY = event.getY();
					startX = cX;
					startY = cY;
					break;
				case MotionEvent.ACTION_MOVE:
					moveFloat();
					break;
				case MotionEvent.ACTION_UP:
					float xOffset = Math.abs(startX - cX);
					float yOffset = Math.abs(startY - cY);
					// A movement under the touch slop on both axes counts as a tap, e.g. with a
					// slop of 16, a 5px by 3px move clicks and a 20px move snaps to the edge.
					if (xOffset < touchSlop && yOffset < touchSlop) {
						if (v.isClickable()) {
							v.performClick();
						} else {
							if (clickListener != null) {
								clickListener.onClick(v);
							}
						}

						//如果不拖动：归零，等待下一次新的事件
						tempX = tempY = 0;
					} else {

						//因为需要保证永远都是拖动后贴边，所以在抬起时再定最终位置
						animateToEdge();
					}
					break;
			}
			// Consuming every event keeps the whole gesture with this listener.
			return true;
		}

		/**
		 * 将悬浮窗移动到靠向边缘
		 */
		private void animateToEdge() {
			if (layoutParams == null) {
				return;
			}
			//贴边动画
			float finalX = layoutParams.x > screenWidth / 2 ? limitX : edgeMargin;

			// A 300ms linear animation moves only x on each frame and keeps the current y.
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(layoutParams.x, finalX);
			valueAnimator.addUpdateListener(this::onAnimateTick);
			valueAnimator.setInterpolator(new LinearInterpolator());
			valueAnimator.setDuration(300);
			valueAnimator.start();
		}

		private void onAnimateTick(ValueAnimator animation) {
			float x = (float) animation.getAnimatedValue();
			// Removing the bubble mid-animation nulls the params, so the remaining frames do
			// nothing.
			if (layoutParams == null) {
				return;
			}
			moveTo((int) x, layoutParams.y);
		}

		private void moveFloat() {
			// Both coordinates are clamped to the screen range worked out on ACTION_DOWN.
			float finalX = cX - tempX;
			float finalY = cY - tempY;
			if (finalX < 0) {
				finalX = 0;
			} else if (finalX > limitX) {
				finalX = limitX;
			}
			if (finalY < 0) {
				finalY = 0;
			} else if (finalY > limitY) {
				finalY = limitY;
			}
			moveTo((int) finalX, (int) finalY);
		}

		private void moveTo(int x, int y) {
			MiniFloatManager.getInstance().updatePosition(x, y);
		}
	};

	/**
	 * 设置点击事件
	 */
	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * 浮窗回调 -> true 浮窗显示， false 浮窗隐藏
	 */
	private BaseCallBack<Boolean> visibilityCallback;

	/**
	 * 更新浮窗位置
	 */
	private void updatePosition(int x, int y) {
		// Params are null before an add and after a remove, and an unchanged position skips the
		// window update.
		if (layoutParams == null) {
			return;
		}
		if (layoutParams.x == x && layoutParams.y == y) {
			return;
		}

		layoutParams.x = x;
		layoutParams.y = y;
		this.windowManager.updateViewLayout(floatView, layoutParams);
	}

	/**
	 * 隐藏掉小浮窗，并清除保存的view
	 */
	public void closeFloat() {
		// Also clears the mic-paused state kept by PlayInBackFloatManager before hiding.
		PlayInBackFloatManager.getInstance().clearMicPaused();
		hide();
	}

	/**
	 * 隐藏小浮窗并清除保存的view
	 */
	public void hide() {
		// Removing with clearView set leaves restore nothing to show.
		removeFloat(true);
	}

	/**
	 * 恢复小浮窗显示
	 */
	public void restore() {
		// Re-adds a view kept by removeFloat(false) at its saved position; a type of -1 means the
		// view was cleared.
		if (type == -1) {
			return;
		}
		if (floatView != null) {
			addFloatView(floatView);
		} else {
			switch (type) {
				case 0:
					break;
				case 1:
					break;
			}
		}
	}

	/**
	 * 隐藏浮窗
	 * @param clearView 是否回收view
	 */
	public void removeFloat(boolean clearView) {
		// The position is saved before the params are dropped; with clearView false the view and
		// type survive for restore.
		if (!floatShown) {
			return;
		}
		floatShown = false;
		savedX = layoutParams.x;
		savedY = layoutParams.y;
		windowManager.removeView(floatView);
		if (clearView) {
			floatView = null;
			accompanyFloatView = null;
			type = -1;
		}

		layoutParams = null;
		windowManager = null;

	}

	/**
	 * Below API 23 this always returns true; the settings request uses the singleton's context, so
	 * init must already have run.
	 */
	private static boolean checkOverlayPermission(Activity activity, boolean showDialog) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity
				.getApplicationContext())) {
			if (showDialog) {
				Uri uri = Uri.parse("package:" + getInstance().context.getPackageName());
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
				activity.startActivityForResult(intent, 10);
			}
			return false;
		} else {
			return true;
		}
	}

	/***
	 * 解绑浮窗
	 */
	public void releaseFloat(Context context) {
		// hide does not reset notifyEnabled, so only a group bubble reports false here.
		hide();
		notifyVisibility(false);
	}

	/**
	 * 浮窗变化回调
	 */
	public void setVisibilityCallback(BaseCallBack<Boolean> callback) {
		this.visibilityCallback = callback;
	}

	/**
	 * 当前是否表示声控
	 */
	public boolean isEllipsisShowing() {
		return type == 0;
	}

	/**
	 * 显示下 toast
	 */
	@Override
	public boolean toastWork() {
		// Returns true only when a bubble is shown with type 0 to 4, after showing a toast that
		// asks the user to exit that one first.
		if (!isFloatShown()) {
			return false;
		}
		String type = "";
		switch (this.type) {
			case 0:
				type = "陪伴呼叫";
				break ;
			case 1:
				type = "陪伴服务";
				break ;
			case 2:
				type = "多人厅";
				break ;
			case 3:
				type = "直播间";
				break ;
			case 4:
				type = "回放";
				break ;
		}
		if (!TextUtils.isEmpty(type)) {
			ToastUtils.getInstance().show(String.format(Locale.getDefault(),
					"请退出%s后再收听哦", type));
			return true;
		}
		return false;
	}

	/**
	 * 更新伴侣时间
	 */
	public void updateTimeText(String content) {

		// The time is updated only while the companion bubble is the current type.
		if (accompanyFloatView != null && type == 1) {
			accompanyFloatView.getTimeTextView().setText(content);
		}
	}
}
