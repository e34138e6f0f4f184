package com.velviria.feelsowarm.base.ui.imagewatcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看图：左右翻页浏览一组图片，进入淡入、退出淡出。
 * <p>
 * Images are loaded through the Loader. State listeners hear STATE_ENTER_DISPLAYING (3) once the
 * images are shown, STATE_EXIT_HIDING (5) when closing starts and STATE_EXIT_HIDDEN (4) when the
 * watcher is gone; onStateChangeUpdate follows the fade with its value from 0 to 1. A tap on an
 * image goes to the child click listener when one is set, otherwise it closes the watcher. Back
 * closes it too (handleBackPressed).
 */
public class ImageWatcher extends FrameLayout {

    public static final int STATE_ENTER_DISPLAYING = 3;
    public static final int STATE_EXIT_HIDDEN = 4;
    public static final int STATE_EXIT_HIDING = 5;

    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    public interface Loader {
        void load(Context context, Uri uri, LoadCallback lc);
    }

    public interface OnStateChangedListener {
        void onStateChangeUpdate(ImageWatcher imageWatcher, ImageView clicked, int position, Uri uri, float animatedValue, int actionTag);

        void onStateChanged(ImageWatcher imageWatcher, int position, Uri uri, int actionTag);
    }

    private final ViewPager pager;
    private final List<OnStateChangedListener> stateListeners = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();
    private Loader loader;
    private OnClickListener childClickListener;
    private ImageView clickedView;
    private boolean showing;
    private ValueAnimator animator;

    public ImageWatcher(Context context) {
        this(context, null);
    }

    public ImageWatcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageWatcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(INVISIBLE);
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void addOnStateChangedListener(OnStateChangedListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void setOnChildClickListener(OnClickListener listener) {
        this.childClickListener = listener;
    }

    /** Shows the images starting at position; clicked is the thumbnail that was tapped. */
    public void showFromView(List<Uri> urlList, int position, ImageView clicked) {
        show(clicked, urlList, position);
    }

    /** Shows the images starting at position; images holds the thumbnails by index. */
    public void showFromGroup(int position, SparseArray<ImageView> images, List<Uri> urlList) {
        show(images == null ? null : images.get(position), urlList, position);
    }

    /** Shows the images from the page of the clicked thumbnail (the first page when not found). */
    public void show(ImageView clicked, SparseArray<ImageView> images, List<Uri> urlList) {
        int position = 0;
        if (images != null && clicked != null) {
            int index = images.indexOfValue(clicked);
            if (index >= 0) {
                position = images.keyAt(index);
            }
        }
        show(clicked, urlList, position);
    }

    private void show(ImageView clicked, List<Uri> urlList, int position) {
        uris.clear();
        if (urlList != null) {
            uris.addAll(urlList);
        }
        if (uris.isEmpty()) {
            return;
        }
        clickedView = clicked;
        int start = Math.max(0, Math.min(position, uris.size() - 1));
        pager.setAdapter(new ImagePagerAdapter());
        pager.setCurrentItem(start, false);
        showing = true;
        setVisibility(VISIBLE);
        fade(0f, 1f, STATE_ENTER_DISPLAYING, null);
    }

    /** Closes the watcher when it is showing; false when there was nothing to close. */
    public boolean handleBackPressed() {
        if (!showing) {
            return false;
        }
        exit();
        return true;
    }

    private void exit() {
        showing = false;
        notifyStateChanged(STATE_EXIT_HIDING);
        fade(getAlpha(), 0f, STATE_EXIT_HIDING, () -> {
            setVisibility(INVISIBLE);
            notifyStateChanged(STATE_EXIT_HIDDEN);
        });
    }

    private void fade(float from, float to, int tag, Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            setAlpha(value);
            int position = pager.getCurrentItem();
            for (OnStateChangedListener l : new ArrayList<>(stateListeners)) {
                l.onStateChangeUpdate(this, clickedView, position, uriAt(position), value, tag);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (end != null) {
                    end.run();
                } else {
                    notifyStateChanged(tag);
                }
            }
        });
        animator.start();
    }

    private void notifyStateChanged(int tag) {
        int position = pager.getCurrentItem();
        for (OnStateChangedListener l : new ArrayList<>(stateListeners)) {
            l.onStateChanged(this, position, uriAt(position), tag);
        }
    }

    private Uri uriAt(int position) {
        return position >= 0 && position < uris.size() ? uris.get(position) : null;
    }

    private void onImageClick(View v) {
        if (childClickListener != null) {
            childClickListener.onClick(v);
        } else if (showing) {
            exit();
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(ImageWatcher.this::onImageClick);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (loader != null) {
                loader.load(container.getContext(), uris.get(position), new LoadCallback() {
                    @Override
                    public void onResourceReady(Drawable resource) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        if (placeholder != null) {
                            imageView.setImageDrawable(placeholder);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        imageView.setImageDrawable(errorDrawable);
                    }
                });
            }
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
