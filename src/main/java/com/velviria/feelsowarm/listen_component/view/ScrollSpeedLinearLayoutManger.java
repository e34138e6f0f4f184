/*
 * A vertical list layout manager whose smooth scrolls use a scroller that moves at a fixed rate
 * per pixel and stops with the target item centred in the list, not aligned to an edge.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 修改平滑滚动速度并将目标项滚动到屏幕中央
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

	public ScrollSpeedLinearLayoutManger(Context context) {
		super(context, LinearLayoutManager
				.VERTICAL, false);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		// A new scroller is built on each call and aimed at the requested position.
		SpeedScroller scroller = new SpeedScroller(recyclerView.getContext());
		scroller.setTargetPosition(position);
		startSmoothScroll(scroller);
	}

	private class SpeedScroller extends LinearSmoothScroller {

		SpeedScroller(Context context) {
			super(context);
		}

		@Nullable
		@Override
		public PointF computeScrollVectorForPosition(int targetPosition) {
			// Direction comes from the layout manager, so its orientation and reverse setting are
			// respected.
			return ScrollSpeedLinearLayoutManger.this
					.computeScrollVectorForPosition(targetPosition);
		}

		@Override
		public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
				int snapPreference) {
			// The result aligns the two centres, e.g. a box of 0 to 1000 and a view at 800 to 900
			// give 500 - 850 = -350, and the snap preference is not used.
			return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
		}

		@Override
		protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
			// A fixed 0.2ms per pixel regardless of screen density, so scrolling 1000px takes
			// about 200ms.
			return 0.2f;
		}
		@Override
		protected int getVerticalSnapPreference() {
			return LinearSmoothScroller.SNAP_TO_START;
		}
	}
}
