/*
 * Shows a popup with a wheel of age-cohort labels. On confirm it copies the selected label into a
 * caller-supplied TextView and then notifies an optional listener. Callers set the result view and
 * the listener through the two setters before the user confirms. initContent builds the wheel, and
 * onClick handles both buttons, closing the popup either way.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.base.alert.BasePopupWindow;
import com.velviria.feelsowarm.base.view.WheelView;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.ArrayList;
import java.util.List;

public class AgeRangeDialog extends BasePopupWindow implements View.OnClickListener {
	private OnClickListener sureListener;
	private TextView resultView;
	private WheelView wheelView;

	public AgeRangeDialog(Context context) {
		super(context);
	}

	@Override
	protected void initContent(View contentView) {
		contentView.findViewById(R.id.accompany_dialog_age_select_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.accompany_dialog_age_select_sure).setOnClickListener(this);
		wheelView = contentView.findViewById(R.id.accompany_dialog_age_select_wheel);

		WheelView.DividerConfig divider = new WheelView.DividerConfig();
		divider.setColor(ContextCompat.getColor(contentView.getContext(), R.color.ysf_grey_f7f7f7));
		wheelView.setDividerConfig(divider);

		wheelView.setTextSize(15.0F);
		wheelView.setTextPadding(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(10.0F));
		wheelView.setUseWeight(true);
		wheelView.setLineSpaceMultiplier(3.5f);
		wheelView.setCycleDisable(true);
		wheelView.setTextColor(
				ContextCompat.getColor(contentView.getContext(), R.color.ysf_grey_999999),
				ContextCompat.getColor(contentView.getContext(), R.color.base_common_color));
		wheelView.setVisibleItemCount(7);
		// The loop yields 50后, 60后, 70后, 80后 and 90后 (i runs from 50 to 90 in steps of 10). 00后 is
		// appended by hand because the loop stops before 100, so the list holds six entries.
		List<String> strings = new ArrayList<>();
		for (int i = 50; i < 100; i += 10) {
			strings.add(String.format("%d后", i));
		}
		strings.add("00后");
		// 4 is the position of 90后 in this six-entry list.
		wheelView.setItems(strings, 4);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.accompany_dialog_age_range;
	}

	@Override
	@AutoDataInstrumented
	public void onClick(View v) {
		AutoDataTracker.trackViewOnClick(v);
		// Nothing is written and the listener is not called unless a result view was set. Cancel,
		// and sure without a result view, only dismiss.
		if (v.getId() == R.id.accompany_dialog_age_select_sure && resultView != null) {
			resultView.setText(wheelView.getSelectedIndexObjext());
			if (sureListener != null) {
				sureListener.onClick(v);
			}
		}
		dismiss();
	}

	public void setOnSureClickListener(OnClickListener l) {
		sureListener = l;
	}

	public void setResultView(TextView textView) {
		resultView = textView;
	}
}
