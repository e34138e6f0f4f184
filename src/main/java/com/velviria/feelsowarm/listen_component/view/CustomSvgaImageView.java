/*
 * An SVGA player view that reacts when a playback finishes. It either hands the event to a
 * registered callback, or shows a fixed image in its place and hides itself 3 seconds later unless
 * it is marked as a list item. setFinishResId attaches this finish handling and loadSvga detaches
 * it before passing the url, image, count and one-time flag to the helper.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velviria.feelsowarm.listen_component.util.GameAnimHelper;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

public class CustomSvgaImageView extends SVGAImageView {

    private OnSvgaFinishedCallback finishedCallback;
    private int finishResId;
    /**
     * When true, the finish image stays visible and the view is not hidden.
     */
    private boolean listItem = false;

    public CustomSvgaImageView(Context context) {
        this(context, null);
    }

    public CustomSvgaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSvgaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private SVGACallback svgaCallback = new SVGACallback() {
        @Override
        public void onFinished() {
            // A registered callback takes over completely, and the image swap and hide are
            // skipped.
            if (finishedCallback != null) {
                finishedCallback.onFinished();
            } else {
                setImageResource(finishResId);
                if (!listItem) {
                    postDelayed(hideRunnable, 3000);
                }
            }
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onRepeat() {
        }

        @Override
        public void onStep(int frame, double percentage) {
        }
    };


    /**
     * Posted with a delay and removed in setFinishResId, so a newer playback keeps the view
     * visible.
     */
    private Runnable hideRunnable = () -> setVisibility(GONE);

    public void setFinishResId(int finishResId) {
        // The finish handling above is attached only here. Until this is called, onFinished never
        // reaches this view's logic. A new playback drops the pending hide of the one before.
        removeCallbacks(hideRunnable);
        setCallback(svgaCallback);
        this.finishResId = finishResId;
    }

    public void setListItem(boolean listItem) {
        this.listItem = listItem;
    }

    public void loadSvga(String url, int finishResId, boolean oneTime, int count) {
        this.finishResId = finishResId;
        // Drops this view's finish handling before the helper plays the file; only setFinishResId
        // attaches it again.
        setCallback(null);
        GameAnimHelper.getInstance().playSvga(url, finishResId, count, oneTime, this);
    }

    public void setOnSvgaFinishedCallback(OnSvgaFinishedCallback callback) {
        this.finishedCallback = callback;
    }

    public interface OnSvgaFinishedCallback {
        void onFinished();
    }
}
