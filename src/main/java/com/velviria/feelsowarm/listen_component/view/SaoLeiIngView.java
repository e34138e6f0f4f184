/*
 * A small text badge that shows a game-in-progress state chosen by setStyle and, when tapped,
 * opens MinesweeperOpenDialog with text stored under the "game_text" preference key. Each
 * constructor makes the view its own click listener, and setStyle decides whether it is visible
 * and clickable. When the dialog calls back, the stored text goes to the end callback and is then
 * removed from preferences.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.dialog.MinesweeperOpenDialog;

public class SaoLeiIngView extends android.support.v7.widget.AppCompatTextView implements View
		.OnClickListener {
	public SaoLeiIngView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public SaoLeiIngView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public SaoLeiIngView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnClickListener(this);
	}

	private int style = 0;

	/**
	 * 0 不显示
	 * 1 进行中（可点击）
	 * 2 进行中（不可点击）
	 */
	public void setStyle(int style) {
		// Repeating the current style does nothing, and a move from 1 to 2 is ignored, so a
		// clickable badge never becomes unclickable; a move from 2 to 1 is allowed.
		if (this.style == style) {
			return;
		}
		if (this.style == 1 && style == 2) {
			return;
		}
		this.style = style;
		switch (style) {
			case 0:
				setVisibility(View.GONE);
				return;
			case 1:
			case 2:
				// Side padding is 8dp and the icon gap is half of it, e.g. at density 3 that is
				// 24px and 12px.
				int dp8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
						getResources().getDisplayMetrics());
				setVisibility(View.VISIBLE);
				setTextColor(Color.WHITE);
				setTextSize(10);
				setBackgroundResource(R.drawable.ic_game_saolei_ing_bg_new);
				setGravity(Gravity.CENTER_VERTICAL);
				setPadding(dp8, 0, dp8, 0);
				setCompoundDrawablePadding(dp8 / 2);
				break;
		}
		// Only style 1 gets a right-hand arrow; a resource id of 0 means no drawable.
		int rightSmailIcon = 0;
		if (style == 1) {
			setText("扫雷进行中");
			rightSmailIcon = R.drawable.listen_right_white;
			setClickable(true);
		} else {
			setText("扫雷进行中…");
			setClickable(false);
		}
		setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_game_saoleiing_smail, 0,
				rightSmailIcon, 0);
	}

	private BaseCallBack<String> callback;
	public void setSaoleiEndCallBack(BaseCallBack<String> finishCallBack) {
		this.callback = finishCallBack;
	}

	@Override
	public void onClick(View v) {
		// The text is read before the dialog opens, so the callback gets it even though it is
		// removed afterward.
		String message = SpUtils.getString("game_text");
		Activity activity = AppUtils.findActivity(getContext());
		// Without an Activity behind the context the tap does nothing.
		if (activity == null) {
			return;
		}
		new MinesweeperOpenDialog(activity, message)
				.setCallBack(result -> {
					if (callback != null) {
						callback.call(message);
					}
					SpUtils.remove("game_text");
				})
				.showInWindow();
	}
}
