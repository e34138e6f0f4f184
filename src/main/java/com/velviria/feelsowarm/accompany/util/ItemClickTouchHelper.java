/*
 * Turns short taps on a RecyclerView into performClick on the child under the finger, for children
 * that implement ItemClick. attach installs one touch listener that records the raw down point. On
 * release, if the finger moved at most 10 pixels on each axis, the listener clicks the child whose
 * global visible rectangle holds the release point. The listener always returns false, so the
 * RecyclerView still gets every event for scrolling. One shared instance holds the attached view,
 * so attaching a second RecyclerView replaces the reference but leaves the first one's listener
 * installed.
 */
package com.velviria.feelsowarm.accompany.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.velviria.feelsowarm.accompany.wigdet.rank.ItemClick;

public class ItemClickTouchHelper {

    private static ItemClickTouchHelper sInstance;
    private RecyclerView recyclerView;
    private float downX;
    private float downY;
    private float upX;
    private float upY;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getRawX();
                    upY = event.getRawY();

                    // Example: down at (100, 200) and up at (108, 195) differ by 8 and 5, so this
                    // counts as a tap; a 12-pixel move on either axis counts as a scroll and
                    // clicks nothing.
                    if ((Math.abs(upX - downX) <= 10.0) && (Math.abs(upY - downY) <= 10.0)) {
                        View item = findClickedItem(event);
                        if (item == null) {
                            return false;
                        }
                        if (item.isClickable()) {
                            item.performClick();
                        }
                    }
                    break;
            }
            return false;
        }
    };

    public static ItemClickTouchHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ItemClickTouchHelper();
        }
        return sInstance;
    }

    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (this.recyclerView == null) {
            return;
        }

        this.recyclerView.setOnTouchListener(touchListener);
    }

    /**
     * Raw screen coordinates are tested against global visible rectangles, so both use the same
     * frame; children that are not ItemClick are skipped, and the first match in child order wins.
     */
    private View findClickedItem(MotionEvent event) {
        if (recyclerView == null) {
            return null;
        }

        Rect rect = new Rect();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = recyclerView.getChildAt(i);
            if (childView == null || !(childView instanceof ItemClick)) {
                continue;
            }

            childView.getGlobalVisibleRect(rect);
            if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return childView;
            }
        }
        return null;
    }

    public void detach() {
        if (recyclerView == null) {
            return;
        }

        recyclerView.setOnTouchListener(null);
        recyclerView = null;
    }
}
