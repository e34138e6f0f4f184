/*
 * Builds a rounded, shadowed background drawable for a view from colour and dimension resources.
 * It also finds the activity that hosts a view so code can run against it.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;

import com.annimon.stream.function.Consumer;

public class ViewBackgroundUtils {

	public static Drawable createShadowBackground(View view,
	                                              @ColorRes int backgroundRes,
	                                              @DimenRes int roundRes,
	                                              @ColorRes int shadowColorRes,
	                                              @DimenRes int offsetRes,
	                                              int gravity) {
		//设置圆角
		float round = view.getContext().getResources().getDimension(roundRes);
		// The offset is in whole pixels. It sets the padding and the layer insets and, divided by
		// three, the shadow's vertical shift.
		int offset = (int) view.getContext().getResources().getDimension(offsetRes);
		int backgroundColor = ContextCompat.getColor(view.getContext(), backgroundRes);
		int shadowColor = ContextCompat.getColor(view.getContext(), shadowColorRes);
		// Eight equal radii give all four corners the same rounding.
		float[] outside = new float[]{
				round,
				round,
				round,
				round,
				round,
				round,
				round,
				round,
		};
		Paint roundPaint = new Paint();
		roundPaint.setStyle(Paint.Style.FILL);
		roundPaint.setShadowLayer(round, 0, 0, Color.TRANSPARENT);

		//设定阴影的方向
		Rect rect = new Rect();
		rect.left = offset;
		rect.right = offset;
		int shadowOffset;
		// Gravity picks which side gets the wider padding and the shadow's direction. With an
		// offset of 6, BOTTOM gives top 6, bottom 12 and dy 2; TOP gives top 12, bottom 6 and dy
		// -2; CENTER gives 6, 6 and 0. Any other value acts as BOTTOM.
		switch (gravity) {
			case Gravity.TOP:
				rect.top = 2 * offset;
				rect.bottom = offset;
				shadowOffset = -1 * offset / 3;
				break;
			case Gravity.BOTTOM:
				rect.top = offset;
				rect.bottom = 2 * offset;
				shadowOffset = offset / 3;
				break;
			case Gravity.CENTER:
				rect.top = offset;
				rect.bottom = offset;
				shadowOffset = 0;
				break;
			default:
				rect.top = offset;
				rect.bottom = 2 * offset;
				shadowOffset = offset / 3;
				break;
		}
		//设置形状
		ShapeDrawable shapeDrawable = new ShapeDrawable();
		shapeDrawable.setPadding(rect);
		shapeDrawable.getPaint().setColor(backgroundColor);
		// The blur radius is a third of the corner radius.
		shapeDrawable.getPaint().setShadowLayer(round / 3, 0, shadowOffset, shadowColor);
		// Hardware rendering does not draw shadow layers on shapes on older API levels, so the
		// view is switched to a software layer using this paint.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());
		shapeDrawable.setShape(new RoundRectShape(outside, null, null));
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shapeDrawable});
		// The inset is the offset on the left and right and twice the offset on the top and bottom
		// for every gravity, leaving room for the shadow.
		layerDrawable.setLayerInset(0, offset, offset * 2, offset, offset * 2);
		return layerDrawable;
	}

	/**
	 * Runs the consumer only when the view is hosted by an activity.
	 */
	public static void runWithActivity(View view, Consumer<Activity> consumer){
		Activity activity = findActivity(view);
		if (activity != null){
			consumer.accept(activity);
		}
	}

	@Nullable
	public static Activity findActivity(View view) {
		Context context = view.getContext();
		// Unwraps ContextWrapper layers until an Activity appears. A context that is not a wrapper
		// ends the search with null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

}
