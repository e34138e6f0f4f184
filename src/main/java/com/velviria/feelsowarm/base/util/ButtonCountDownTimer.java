/*
 * Drives a 60-second resend countdown on a TextView, ticking once per second. setTarget must be
 * called before start, and reset cancels the timer and detaches the view.
 */
package com.velviria.feelsowarm.base.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class ButtonCountDownTimer extends CountDownTimer {
	private TextView target;

	public ButtonCountDownTimer() {
		super(60*1000, 1000);
	}

	public ButtonCountDownTimer setTarget(TextView target) {
		this.target = target;
		return this;
	}

	@Override
	public void onTick(long l) {
		// The view stays disabled on every tick, so it cannot be tapped until onFinish re-enables
		// it.
		target.setClickable(false);
		target.setEnabled(false);
		// Integer division truncates, so 59,980 ms left shows as 59.
		l = l / 1000;
		target.setText("已发送(" + l + "S)");
	}

	@Override
	public void onFinish() {
		SpannableString spanString = new SpannableString("没有收到?重新发送");
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#fe4278"));
		// Colours only the trailing resend phrase, measured back from the end of the string.
		spanString.setSpan(span, spanString.length() - "重新发送".length(), spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		target.setClickable(true);
		target.setEnabled(true);
		target.setText(spanString);
		target.setBackground(null);
	}

	public void reset() {
		cancel();
		target = null;
	}
}
