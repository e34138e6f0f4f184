/*
 * Container header that wraps an inner RefreshHeader, forwards each callback to it, and adds a
 * "rank level" stage reached by pulling past a second threshold. onMoving compares each call's
 * drag percent with the previous one, which moves the layout through the pull, release, rank-level
 * and rank-level refresh states. onStateChanged fades the inner header. On RankLevelReleased it
 * asks the OnRankLevelListener for a target height and whether to open, then calls the kernel's
 * startRankLevel. openRankLevel may be called before the kernel exists: the request is stored and
 * replayed at the end of onInitialized. The wrapped header comes from an XML child, from
 * setRefreshHeader, or from a ClassicsHeader fallback.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.R;
import com.scwang.smartrefresh.layout.api.OnRankLevelListener;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

/**
 * 支持多级定位的刷新头
 */

public class RankLevelHeader extends InternalAbstract implements RefreshHeader {

    /**
     * Holds the drag percent, not a pixel offset, from the previous onMoving call. Threshold
     * crossings are detected by comparing it with the current percent.
     */
    protected float lastPullOffset = 0;//最后一次拉动偏移量
    /**
     * Applied as the layout's header max drag rate in onInitialized when the rate derived from the
     * kernel's heights differs.
     */
    protected float maxRage = 2.5f;//最大拉伸倍率
    protected float floorRage = 1.9f;//触发阶梯的拉动倍率
    /**
     * Not read from XML. While at rank level, dragging past this percent moves the state to
     * RankLevelReleaseToRefresh.
     */
    protected float releaseRage = 2.8f;//强制释放阶梯的拉动倍率
    protected float refreshRage = 1f;//触发刷新的拉动比例

    protected boolean enableTwoLevel = true;//是否启用多级刷新
    /**
     * When false, onInitialized asks the kernel to route touch events to this header.
     */
    protected boolean enablePullToCloseTwoLevel = true;//是否允许用户上拉（或者下拉）关闭二楼

    /**
     * The real header height in pixels. It is zero until onInitialized first saves it, and that
     * zero gates the one-time max-drag-rate adjustment.
     */
    protected int headerHeight;
    protected int floorDuration = 500;//多级回弹动画时间
    protected int rankHeight;//定位的高度
    protected RefreshKernel kernel;
    protected RefreshInternal header;
    protected RefreshState state;
    protected int offset;
    protected OnRankLevelListener rankLevelListener;

    /**
     * Index 0 flags an openRankLevel call made before onInitialized, and index 1 keeps that call's
     * argument.
     */
    private boolean[] pendingRankLevel = new boolean[2];

    public RankLevelHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The style is FixedBehind until attached. onAttachedToWindow switches it to MatchLayout,
        // and onDetachedFromWindow switches it back.
        this.mSpinnerStyle = SpinnerStyle.FixedBehind;

        // Reuses the TwoLevelHeader attribute set. Each getter falls back to the field's current
        // default when the attribute is absent, and recycle releases the array afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwoLevelHeader);
        floorRage = typedArray.getFloat(R.styleable.TwoLevelHeader_srlFloorRage, floorRage);
        maxRage = typedArray.getFloat(R.styleable.TwoLevelHeader_srlMaxRage, maxRage);
        refreshRage = typedArray.getFloat(R.styleable.TwoLevelHeader_srlRefreshRage, refreshRage);
        floorDuration = typedArray.getInt(R.styleable.TwoLevelHeader_srlFloorDuration, floorDuration);
        enableTwoLevel = typedArray.getBoolean(R.styleable.TwoLevelHeader_srlEnableTwoLevel, enableTwoLevel);

        enablePullToCloseTwoLevel = typedArray.getBoolean(R.styleable.TwoLevelHeader_srlEnablePullToCloseTwoLevel, enablePullToCloseTwoLevel);
        typedArray.recycle();
    }

    public RankLevelHeader(@NonNull Context context) {
        this(context, null);
    }

    public RankLevelHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        // Only the first child implementing RefreshHeader is wrapped. Bringing it to front draws
        // it above the other children.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
                this.mWrappedInternal = header;
                bringChildToFront(child);
                break;
            }
        }
        // When no child qualifies, a ClassicsHeader is used instead.
        if (header == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.mSpinnerStyle = SpinnerStyle.MatchLayout;
        // Covers headers built in code, where onFinishInflate is never called.
        if (this.header == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.mSpinnerStyle = SpinnerStyle.FixedBehind;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (header != null) {
            // With an AT_MOST height, the container takes the inner header's measured height, so
            // it wraps that header instead of filling the available space.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                header.getView().measure(widthMeasureSpec, heightMeasureSpec);
                super.setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), header.getView().getMeasuredHeight());
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Also reports equality with its inner header, so a lookup by the wrapped header instance
        // matches this container.
        return (header != null && header.equals(obj)) || super.equals(obj);
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        RefreshInternal header = this.header;
        if (header == null) {
            return;
        }
        // Example: height 100 and extendHeight 150 give (100+150)/100 = 2.5, equal to the default
        // maxRage, so nothing changes. extendHeight 50 gives 1.5, which triggers the adjustment,
        // and only while headerHeight is still 0.
        float rateFix = (height + extendHeight) * 1f / height;
        if (rateFix != maxRage && headerHeight == 0) {
            headerHeight = height;//保存 真是height
            this.header = null;// 防止第一次调用setHeaderMaxDragRate时 高度不对,现在再赋值回去
            // With this.header cleared, any nested onInitialized that setHeaderMaxDragRate
            // triggers returns at the null check above. The local copy then restores the field.
            kernel.getRefreshLayout().setHeaderMaxDragRate(maxRage);
            this.header = header;
        }
        // Runs only on the first call, while the kernel is still null. A Translate header is
        // lifted by its own height, so moveHeader's translationY of offset pixels lowers it from
        // there.
        if (this.kernel == null && header.getSpinnerStyle() == SpinnerStyle.Translate && !isInEditMode()) {
            MarginLayoutParams lp = (MarginLayoutParams) header.getView().getLayoutParams();
            lp.topMargin -= height;
            header.getView().setLayoutParams(lp);
        }
        this.headerHeight = height;
        this.kernel = kernel;
        // The floor duration and the touch-routing choice are passed to the kernel on every
        // initialization.
        kernel.requestFloorDuration(floorDuration);
        kernel.requestNeedTouchEventFor(this, !enablePullToCloseTwoLevel);
        header.onInitialized(kernel, height, extendHeight);

        // Replays an openRankLevel call that arrived before the kernel existed. The flag is
        // cleared first, so the call fires only once.
        if (pendingRankLevel[0]) {
            pendingRankLevel[0] = false;
            openRankLevel(pendingRankLevel[1]);
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        RefreshInternal header = this.header;
        // Saved for onMoving, which branches on whether the layout is in a rank-level state.
        state = newState;
        if (header != null) {
            header.onStateChanged(refreshLayout, oldState, newState);
            switch (newState) {
                case RankLevelReleased://触发多级事件
                    // Fades the inner header out over half the floor duration. The check skips
                    // fading when the wrapped view is this container itself.
                    if (header.getView() != this) {
                        header.getView().animate().alpha(0).setDuration(floorDuration / 2);
                    }
                    if (kernel != null) {
                        // Without a listener, the state is left as it is and startRankLevel is not
                        // called.
                        if (rankLevelListener == null) {
                            return;
                        }
                        rankHeight = rankLevelListener.getRankHeight();
                        boolean result = rankLevelListener.onRankLevel(refreshLayout);
                        // The kernel receives the listener's result together with the rank height
                        // read just before it.
                        kernel.startRankLevel(result, rankHeight);
                    }
                    break;
                case RankLevel://二楼状态
                    if (header.getView() != this) {
                        header.getView().setAlpha(0);
                    }
                    break;
                case RankLevelFinish://从二楼返回 完成时
                    if (header.getView() != this) {
                        header.getView().animate().alpha(1).setDuration(floorDuration / 2);
                    }
                    break;
                case PullDownToRefresh://重新下拉，宣告结束二楼
                    // A new pull restores an inner header that the RankLevel state left hidden.
                    if (header.getView().getAlpha() == 0 && header.getView() != this) {
                        header.getView().setAlpha(1);
                    }
                    break;
                case RankLevelReleaseToRefresh:// 释放刷新
                    if (header.getView().getAlpha() == 0 && header.getView() != this) {
                        header.getView().setAlpha(1);
                    }
                    break;
            }
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // Moves the inner header before forwarding, so it is already positioned for this offset
        // when its own onMoving runs.
        moveHeader(offset);
        RefreshInternal header = this.header;
        RefreshKernel kernel = this.kernel;
        if (header != null) {
            header.onMoving(isDragging, percent, offset, height, maxDragHeight);
        }
        if (isDragging) {
            //二楼状态下滑动刷新事件及其状态变更
            if (state == RefreshState.RankLevel || state == RefreshState.RankLevelPullDownToRefresh || state == RefreshState.RankLevelReleaseToRefresh) {
                // Example with a rank height of 800: offset 900 at percent 2.5 lies inside (2.3,
                // 2.8), so the header reappears and the state becomes RankLevelPullDownToRefresh.
                // A later percent of 2.9, following 2.5 (above floorRage 1.9), passes releaseRage
                // and gives RankLevelReleaseToRefresh.
                if (offset > rankLevelListener.getRankHeight() && percent > 2.3f && percent < releaseRage && state != RefreshState.RankLevelPullDownToRefresh) {//二楼状态下重新下拉
                    if (header.getView().getAlpha() == 0 && header.getView() != this) {
                        header.getView().setAlpha(1);
                    }
                    kernel.setState(RefreshState.RankLevelPullDownToRefresh);
                } else if (lastPullOffset > floorRage && percent > releaseRage && state != RefreshState.RankLevelReleaseToRefresh) {
                    kernel.setState(RefreshState.RankLevelReleaseToRefresh);
                }
                lastPullOffset = percent;
                // Returning here keeps the ordinary thresholds below from applying while at rank
                // level.
                return;
            }
            //进入二楼的拉动偏移率
            if (lastPullOffset < floorRage && percent >= floorRage && enableTwoLevel) {
                kernel.setState(RefreshState.ReleaseToRankLevel);
            } else if (lastPullOffset >= floorRage && percent < refreshRage) {
                kernel.setState(RefreshState.PullDownToRefresh);
            } else if (lastPullOffset >= floorRage && percent < floorRage) {
                kernel.setState(RefreshState.ReleaseToRefresh);
            }
            lastPullOffset = percent;
        }
    }

    protected void moveHeader(int offset) {
        RefreshInternal header = this.header;
        // Skips work when the offset has not changed since the last call, or when there is no
        // inner header.
        if (this.offset != offset && header != null) {
            this.offset = offset;
            switch (header.getSpinnerStyle()) {
                case Translate:
                    header.getView().setTranslationY(offset);
                    break;
                case Scale:
                    View view = header.getView();
                    // A Scale header is laid out again with a height equal to the offset, clamped
                    // at 0 for negative offsets. Other styles are left to the normal layout pass.
                    view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getTop() + Math.max(0, offset));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Defaults to full width and wrap-content height.
     */
    public RankLevelHeader setRefreshHeader(RefreshHeader header) {
        return setRefreshHeader(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public RankLevelHeader setRefreshHeader(RefreshHeader header, int width, int height) {
        // A null header is ignored and the current one is kept.
        if (header != null) {
            if (this.header != null) {
                removeView(this.header.getView());
            }
            // FixedBehind headers are inserted at index 0, beneath the other children. Other
            // headers are appended on top.
            if (header.getSpinnerStyle() == SpinnerStyle.FixedBehind) {
                addView(header.getView(), 0, new RelativeLayout.LayoutParams(width, height));
            } else {
                addView(header.getView(), width, height);
            }
            // Both fields point at the new header, so forwarded callbacks reach it.
            this.header = header;
            this.mWrappedInternal = header;
        }
        return this;
    }

    public RankLevelHeader setOnRankLevelListener(OnRankLevelListener listener) {
        this.rankLevelListener = listener;
        return this;
    }

    public RankLevelHeader openRankLevel(boolean open) {
        RefreshKernel kernel = this.kernel;
        // With a kernel, this behaves like the RankLevelReleased path in onStateChanged. Without a
        // listener, nothing happens.
        if (kernel != null) {
            if (rankLevelListener == null) {
                return this;
            }
            rankHeight = rankLevelListener.getRankHeight();
            boolean result = rankLevelListener.onRankLevel(kernel.getRefreshLayout());
            kernel.startRankLevel(result, rankHeight);
        } else {
            // Before onInitialized, the request is only recorded.
            pendingRankLevel[0] = true;
            pendingRankLevel[1] = open;
        }
        return this;
    }

}
