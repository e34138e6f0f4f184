/*
 * Shows a looping carousel of child views (three by default) placed in four fixed slots, where the
 * third slot is full size and the others are scaled down. Callers set a BannerPageAdapter and then
 * pass a data list to setImageUrls. The layout creates showCount holders through the adapter,
 * binds each holder to a data index, and places each view in its slot. When there are more than
 * two data items, a posted task runs a 0-to-1 animator that moves every item one slot left. It
 * then moves the leftmost item to the end, binds it to the next data index and posts itself again.
 * Attaching to the window resumes this loop and detaching stops it.
 */
package com.velviria.feelsowarm.base.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.plat.base.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Description  : banner layout
 */
public class BannerLayout extends FrameLayout {

    /** 显示的item数量 */
    private int showCount = 3;
    /** 缩放值 */
    private float scaleValue = 0.8f;
    /** 转场延迟时间 */
    private int delayDuration = 3000;
    /** 转场动画时间 */
    private int animatorDuration = 400;

    /**
     * Created lazily on the first autoplay tick and reused for every later tick; its end listener
     * keeps the loop going.
     */
    private ValueAnimator autoPlayAnimator;
    /**
     * Four slots of translation and scale, built in initAttrs; updateTransforms reads indices i
     * and i + 1, so these slots support at most three items.
     */
    private List<BannerItemScale> itemScales;
    /**
     * Items in on-screen slot order; the list is rotated after each animation, so index 0 is
     * always the item about to leave to the left.
     */
    private List<BannerItem> items;
    /**
     * Copy of the caller's data; holder positions index into it, so each position is taken modulo
     * its size.
     */
    private List dataList;

    /** itemView 大小 */
    private int childSize;

    /**
     * Must be set before data arrives; applyData and refreshViews throw a NullPointerException
     * without it.
     */
    private BannerPageAdapter pageAdapter;
    /**
     * Kept so that refreshViews can attach it to views created after it was set.
     */
    private OnItemClickListener itemClickListener;

    public BannerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(@NonNull Context context, @Nullable AttributeSet attrs) {
        itemScales = new ArrayList<>();
        items = new ArrayList<>();
        dataList = new ArrayList();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerLayout);
        showCount = a.getInteger(R.styleable.BannerLayout_bnlShowCount, showCount);
        delayDuration = a.getInteger(R.styleable.BannerLayout_bnlDelayedDuration, delayDuration);
        animatorDuration = a.getInteger(R.styleable.BannerLayout_bnlAnimatorDuration, animatorDuration);
        // The default item size is 100 dp converted to pixels, used when the attribute is absent.
        childSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, getResources().getDisplayMetrics());
        childSize = a.getDimensionPixelSize(R.styleable.BannerLayout_bnlChildSize, childSize);
        scaleValue = a.getFloat(R.styleable.BannerLayout_bnlScaleValue, scaleValue);
        a.recycle();

        int offsetDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());
        float scaleOffset = childSize * scaleValue;

        // Example with childSize 300 px, scaleValue 0.8 and a 5 dp gap of 15 px: scaleOffset is
        // 240, so the slots sit at x = -240, 0, 255 and 555 with scales 0.8, 0.8, 1 and 0.8.
        itemScales.add(new BannerItemScale(-scaleOffset, scaleValue));
        itemScales.add(new BannerItemScale(0, scaleValue));
        itemScales.add(new BannerItemScale(scaleOffset + offsetDp, 1f));
        itemScales.add(new BannerItemScale(scaleOffset + childSize + offsetDp, scaleValue));
    }

    public BannerLayout(@NonNull Context context) {
        this(context, null);
    }

    public BannerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Ignores null and lists of fewer than two items. While the view is still unmeasured (height
     * 0), binding waits for the next pre-draw pass. The listener removes itself so it fires once,
     * and returning false skips that frame so the bound views are drawn on the following one.
     */
    public void setImageUrls(final List imageUrls) {
        if (imageUrls == null || imageUrls.size() < 2) {
            return;
        }
        if (getHeight() == 0) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    BannerLayout.this.getViewTreeObserver().removeOnPreDrawListener(this);
                    applyData(imageUrls);
                    return false;
                }
            });
        } else {
            applyData(imageUrls);
        }
    }

    /**
     * Replaces the held data with a copy of the given list and rebuilds the bindings.
     */
    private void applyData(List data) {
        requireNonNull(pageAdapter, "pageAdapter must not null");
        dataList.clear();
        dataList.addAll(data);
        refreshViews();
    }

    /**
     * 刷新View和数据绑定
     */
    public void refreshViews() {
        requireNonNull(pageAdapter, "pageAdapter must not null");

        // The first call creates showCount holders, adds their views at childSize by childSize,
        // and binds item i to data index i mod size. Later calls keep the views and only reassign
        // indices, so the carousel restarts from index 0. Example: with 5 data items and 3 views,
        // the views show indices 0, 1 and 2.
        if (items.isEmpty()) {

            for (int i = 0; i < showCount; i++) {
                BannerPageHolder pageHolder = pageAdapter.createViewHolder(getContext(), this);
                View view = pageHolder.itemView;
                addView(view, childSize, childSize);


                BannerItem item = new BannerItem();
                item.holder = pageHolder;
                item.itemView = pageHolder.itemView;
                pageHolder.position = i % dataList.size();
                items.add(item);
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                BannerItem item = items.get(i);
                item.holder.position = i % dataList.size();
            }
        }
        for (BannerItem item : items) {
            updateItem(item);
        }

        // Reattaches the click listener, because items created above had none.
        if (itemClickListener != null) {
            setOnItemClickListener(itemClickListener);
        }

        // Puts every view at its starting slot before the first frame.
        updateTransforms(true);

        // With two or fewer items the views stay still; autoplay starts only for three or more.
        if (dataList.size() <= 2) {
            return;
        }
        // Drops any pending tick first, so repeated refreshes keep a single scheduled task.
        removeCallbacks(autoPlayTask);
        postDelayed(autoPlayTask, delayDuration);
    }

    /**
     * One autoplay tick animates all items one slot left. It then recycles the leftmost item to
     * the right end and schedules the next tick after delayDuration.
     */
    private Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (dataList.size() <= 2) {
                return;
            }

            if (autoPlayAnimator == null) {
                autoPlayAnimator = ValueAnimator.ofFloat(0f, 1f);
                autoPlayAnimator.setDuration(animatorDuration);
                autoPlayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each item interpolates linearly from its from-slot to its to-slot.
                        float fraction = (float) animation.getAnimatedValue();
                        for (BannerItem bannerItem : items) {
                            bannerItem.applyFraction(fraction);
                        }
                    }
                });
                autoPlayAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // reset and loop
                        BannerItem last = items.get(items.size() - 1);
                        // The recycled item takes the index after the rightmost one, wrapping at
                        // the end. Example: with 5 items and the right item on index 4, it gets
                        // index 0.
                        int lastPosition = last.holder.position;

                        // Moving the first item to the end keeps the list in slot order for
                        // updateTransforms.
                        BannerItem first = items.remove(0);
                        first.holder.position = (lastPosition + 1) % dataList.size();
                        items.add(first);

                        updateItem(first);
                        // Only recomputes the slot targets. The recycled view stays at slot 0
                        // until the next tick's first frame moves it to slot 3.
                        updateTransforms(false);
                        // Posting from the end listener is what keeps the loop running.
                        postDelayed(autoPlayTask, delayDuration);
                    }
                });
            }
            autoPlayAnimator.start();
        }
    };


    /**
     * Runs a tick at once rather than after delayDuration, replacing any pending tick.
     */
    public void startAutoPlay() {
        if (dataList.size() <= 2) {
            return;
        }
        removeCallbacks(autoPlayTask);
        post(autoPlayTask);
    }

    public void stopAutoPlay() {
        // end() calls onAnimationEnd, which finishes the rotation and posts the next tick, so
        // removing callbacks has to come after it.
        if (autoPlayAnimator != null && autoPlayAnimator.isStarted()) {
            autoPlayAnimator.end();
        }
        removeCallbacks(autoPlayTask);
    }

    /**
     * Binds the item's holder to the data at its current position.
     */
    private void updateItem(BannerItem item) {
        pageAdapter.bindViewHolder(item.holder, dataList.get(item.holder.position));
    }

    private void requireNonNull(Object obj, @NonNull String message) {
        if (obj == null) throw new NullPointerException(message);
    }

    /**
     * Gives each item i the from-slot i + 1 and the to-slot i, so one tick moves everything one
     * slot left. With init true it also places the views at their from-slot; otherwise the views
     * stay where the last animation left them.
     */
    private void updateTransforms(boolean init) {
        for (int i = 0; i < items.size(); i++) {
            BannerItem bannerItem = items.get(i);
            bannerItem.position = i + 1;
            BannerItemScale from = itemScales.get(bannerItem.position);
            BannerItemScale to = itemScales.get(i);
            bannerItem.fromTranslationX = from.translationX;
            bannerItem.toTranslationX = to.translationX;
            bannerItem.fromScale = from.scale;
            bannerItem.toScale = to.scale;

            if (init) {
                View view = bannerItem.itemView;
                view.setTranslationX(from.translationX);
                view.setScaleX(bannerItem.fromScale);
                view.setScaleY(bannerItem.fromScale);
            }
        }
    }

    private static class BannerItemScale {
        BannerItemScale(float translationX, float scale) {
            this.translationX = translationX;
            this.scale = scale;
        }

        private float translationX;
        private float scale;
    }

    private static class BannerItem {
        private int position;
        private View itemView;
        private BannerPageHolder holder;

        private float fromTranslationX;
        private float toTranslationX;
        private float fromScale;
        private float toScale;

        void applyFraction(float fraction) {
            // Linear interpolation: with fromScale 1, toScale 0.8 and fraction 0.5, the scale is
            // 0.9; the translation is computed the same way.
            float scale = fromScale - ((fromScale - toScale) * fraction);
            float x = fromTranslationX - (fromTranslationX - toTranslationX) * fraction;

            itemView.setTranslationX(x);
            itemView.setScaleX(scale);
            itemView.setScaleY(scale);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the loop on reattach if there is enough data.
        if (dataList != null && dataList.size() > 2) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator and any pending tick, so nothing runs while detached.
        stopAutoPlay();
    }

    public void setPageAdapter(BannerPageAdapter pageAdapter) {
        this.pageAdapter = pageAdapter;
    }

    public boolean hasPageAdapter() {
        return pageAdapter != null;
    }


    /**
     * Stores the listener and attaches click handlers to the views that already exist. If this is
     * called before data arrives, refreshViews attaches them later.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (!items.isEmpty()) {
            for (final BannerItem item : items) {
                item.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    @AutoDataInstrumented
                    public void onClick(View v) {
                        AutoDataTracker.trackViewOnClick(v);
                        if (BannerLayout.this.itemClickListener != null) {
                            BannerPageHolder holder = item.holder;
                            // Reads holder.position at click time, so the callback gets the data
                            // the view currently shows.
                            BannerLayout.this.itemClickListener.clickItem(holder, dataList.get(holder.position));
                        }
                    }
                });
            }
        }
    }


    public interface OnItemClickListener {
        /**
         * item 点击
         *
         * @param holder PageHolder
         * @param data   数据
         */
        void clickItem(BannerPageHolder holder, Object data);
    }

    /**
     * Wraps one item view and the data index it is bound to; only BannerLayout sets and changes
     * that index.
     */
    public static class BannerPageHolder {
        private SparseArray<View> views;
        private View itemView;
        private int position;


        public BannerPageHolder(View itemView) {
            this.itemView = itemView;
            views = new SparseArray<>();
        }

        public View getItemView() {
            return itemView;
        }
    }


    /**
     * Supplies item views and binds data to them: createViewHolder runs showCount times on the
     * first refresh, and bindViewHolder runs on each rebind.
     */
    public static abstract class BannerPageAdapter {

        /**
         * 创建 ItemView
         *
         * @param context  Context
         * @param parent   ItemView's parent
         */
        public abstract BannerPageHolder createViewHolder(@NotNull Context context, @NotNull ViewGroup parent);

        /**
         * 绑定数据
         *
         * @param holder PageHolder
         * @param data   数据
         */
        public abstract void bindViewHolder(@NotNull BannerPageHolder holder, @NotNull Object data);
    }
}
