/*
 * A seek bar that draws a small oval marker at each replay action's timing. When a touch starts
 * away from the thumb and lands near a marker, it shows that action in an AudioIntroPopup instead
 * of seeking. setAction replaces the markers. The listener from setListener is handed to each
 * popup it opens. Marker x positions are timing × 1000 × (width / max). For example, with width
 * 1000 px, max 200000 and timing 50, the marker sits at 50 × 1000 × 0.005 = 250 px.
 */
package com.velviria.feelsowarm.listen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.appcompat.R;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.listen.bean.RePlayActionModel;
import com.velviria.feelsowarm.listen.dialog.AudioIntroPopup;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveSeekBar extends AppCompatSeekBar {

    private List<RePlayActionModel.ListBean> actions = new ArrayList<>();
    private Paint paint = new Paint();
    /**
     * Starts true, so touches reach the normal seek handling until an ACTION_DOWN decides
     * otherwise. Only ACTION_DOWN recomputes it, so the choice holds for the rest of the gesture.
     */
    private boolean touchingThumb = true;
    private boolean drawn;
    private IOnItemClickListener listener;

    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }

    public LiveSeekBar(Context context) {
        this(context, null);
    }

    public LiveSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public LiveSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(context.getResources().getColor(com.velviria.feelsowarm.listen.R.color.base_transparent_70_white));
    }

    public void setAction(List<RePlayActionModel.ListBean> action) {
        if (actions.size() > 0) {
            actions.clear();
        }
        // The actions are copied into this view's own list. No redraw is requested, so new markers
        // appear on the next draw.
        actions.addAll(action);
        drawn = false;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns early only when max is not positive and a draw has already happened; any
        // positive max redraws the markers every time.
        if (getMax() <= 0 && drawn) {
            return;
        }
        float widthFactor = getWidth() / (float) getMax();
        for (RePlayActionModel.ListBean bean : actions) {
            canvas.drawOval(markerRect(bean.getTiming() * widthFactor * 1000), paint);
        }
        drawn = true;
    }

    /**
     * The marker starts at xPos and is 5 dp wide and 10 px tall, centred on the bar's vertical
     * midpoint.
     */
    private RectF markerRect(float xPos) {
        return new RectF(
                xPos,
                getHeight() / 2 - 5,
                xPos + DensityUtil.dp2px(5.0F),
                getHeight() / 2 + 5
        );
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float widthFactor = getWidth() / (float) getMax();
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float thumb = getProgress() * widthFactor;
                // The two checks together mean |x − thumb| ≤ 20 px. For example, with the thumb at
                // 300, a touch at 315 counts as the thumb, but a touch at 330 does not.
                touchingThumb = x - thumb <= 20;
                if (touchingThumb) {
                    touchingThumb = thumb - x <= 20;
                }
                break;
        }
        if (!touchingThumb) {
            boolean actionFound = false;
            for (RePlayActionModel.ListBean bean : actions) {
                // The first marker within 25 px of the touch wins, and later markers are not
                // checked.
                if (Math.abs(bean.getTiming() * widthFactor * 1000 - x) <= 25) {
                    AudioIntroPopup popup = new AudioIntroPopup(getContext(), bean.getDetails(), bean.getTiming());
                    popup.showAt(this, bean.getTiming() * widthFactor * 1000);
                    popup.setListener(listener);

                    actionFound = true;
                    break;
                }
            }
            // Returning false without calling super stops the seek bar from moving to the touch;
            // if no marker matches, dispatch proceeds normally.
            if (actionFound) return false;
        }
        return super.dispatchTouchEvent(event);
    }
}
