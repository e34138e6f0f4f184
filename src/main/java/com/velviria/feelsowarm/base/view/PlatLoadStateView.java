/*
 * Overlay that switches between loading, error, empty and content states for a content view passed
 * in on each call. Each show method makes the overlay visible, shows one child layout, hides the
 * content view and records the state. showContent hides the whole overlay and shows the content.
 * Only showLoading starts the loading animation; each of the other show methods stops it. The
 * content view is not stored, so every call must pass it, and the calls return this for chaining.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.plat.base.R;

public class PlatLoadStateView extends FrameLayout {

    private ViewGroup loadingLayout;
    private LoadingHeader loadingImage;
    private ViewGroup failLayout;
    private ViewGroup emptyLayout;

    private ImageView failImage;
    private TextView failText;
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * Holds 0 until the first show call, then one of the constants below.
     */
    private int state;

    public static final int STATE_LOADING = 1; // show loading
    public static final int STATE_ERROR = 2; // show error
    public static final int STATE_EMPTY = 3;
    /**
     * Content shown and overlay hidden.
     */
    public static final int STATE_DONE = 4;

    public PlatLoadStateView(@NonNull Context context) {
        this(context, null);
    }

    public PlatLoadStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlatLoadStateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates into this frame; every lookup below relies on ids in that layout.
        inflate(context, R.layout.base_layout_loadstatus_view, this);

        loadingLayout = findViewById(R.id.base_wait_loading_layout);
        loadingImage = findViewById(R.id.base_wait_loading_img);

        failLayout = findViewById(R.id.base_wait_fail_layout);
        emptyLayout = findViewById(R.id.base_wait_none_layout);
        failImage = findViewById(R.id.base_wait_fail_img);
        emptyImage = findViewById(R.id.base_wait_empty_img);
        failText = findViewById(R.id.base_wait_fail_text);
        emptyText = findViewById(R.id.base_wait_empty_text);
    }

    public PlatLoadStateView showLoading(View contentView) {
        setVisibility(VISIBLE);

        loadingLayout.setVisibility(VISIBLE);
        // The only place loading starts.
        loadingImage.startLoading();
        failLayout.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);
        contentView.setVisibility(GONE);
        state = STATE_LOADING;
        return this;
    }

    public PlatLoadStateView showFail(View contentView, OnClickListener failClickListener) {
        setVisibility(VISIBLE);

        loadingLayout.setVisibility(GONE);
        loadingImage.stopLoading();
        failLayout.setVisibility(VISIBLE);
        // A null listener keeps whatever the fail layout already had, such as one from
        // setMultiClickListener.
        if (failClickListener != null) {
            failLayout.setOnClickListener(failClickListener);
        }

        emptyLayout.setVisibility(GONE);
        contentView.setVisibility(GONE);
        state = STATE_ERROR;
        return this;
    }

    /** The error state with a retry listener on the error layout (see showFail). */
    public PlatLoadStateView showError(View contentView, OnClickListener retryListener) {
        // Passes the listener straight to showFail, which ignores null.
        return showFail(contentView, retryListener);
    }

    /** The error state, keeping the retry listener set before. */
    public PlatLoadStateView showError(View contentView) {
        return showFail(contentView, null);
    }

    public PlatLoadStateView showEmpty(View contentView) {
        setVisibility(VISIBLE);

        loadingLayout.setVisibility(GONE);
        loadingImage.stopLoading();
        failLayout.setVisibility(GONE);
        emptyLayout.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);

        state = STATE_EMPTY;
        return this;
    }

    /**
     * Null is ignored, so it never clears an existing listener.
     */
    public void setMultiClickListener(OnClickListener listener) {
        if (listener != null) {
            failLayout.setOnClickListener(listener);
            emptyLayout.setOnClickListener(listener);
        }
    }

    public PlatLoadStateView setEmptyImage(@DrawableRes int id) {
        // Resource id 0 hides the image instead of loading one.
        if (id == 0) {
            emptyImage.setVisibility(GONE);
        } else {
            emptyImage.setVisibility(VISIBLE);
            emptyImage.setImageResource(id);
        }
        return this;
    }

    public PlatLoadStateView setEmptyText(String text) {
        emptyText.setText(text);

        return this;
    }

    public PlatLoadStateView setEmptyClickListener(OnClickListener listener){
        // Unlike setMultiClickListener, null here removes the empty layout's listener.
        emptyLayout.setOnClickListener(listener);
        return this;
    }

    public PlatLoadStateView showContent(View contentView) {
        // Child layouts keep their visibility, but hiding the frame hides them all.
        setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
        // Stops the animation in case content follows straight after showLoading.
        loadingImage.stopLoading();
        state = STATE_DONE;
        return this;
    }

    public int getCurrentState() {
        return state;
    }
}
