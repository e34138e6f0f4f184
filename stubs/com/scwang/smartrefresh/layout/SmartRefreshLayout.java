// Replacement for the unserved library SmartRefreshLayout 1.1.0 (the app's fork, with a "rank level" second
// floor): a ViewGroup around one content view with a pull-down header that refreshes and a pull-up footer
// that loads more. Pulls are plain vertical drags when the content cannot scroll further that way; loading
// more also starts by itself when a RecyclerView content reaches its end.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;

    protected RefreshInternal mRefreshHeader;
    protected RefreshInternal mRefreshFooter;
    protected View mRefreshContent;
    protected RefreshState mState = RefreshState.None;

    protected int mSpinner;
    protected int mHeaderHeight = DensityUtil.dp2px(100);
    protected int mFooterHeight = DensityUtil.dp2px(60);
    protected boolean mHeaderHeightFixed;
    protected boolean mFooterHeightFixed;
    protected int mInitializedHeaderHeight = -1;
    protected int mInitializedFooterHeight = -1;
    protected float mDragRate = 0.5f;
    protected float mHeaderMaxDragRate = 2.5f;
    protected float mFooterMaxDragRate = 2.5f;
    protected float mHeaderTriggerRate = 1f;
    protected float mFooterTriggerRate = 1f;
    protected int mReboundDuration = 300;
    protected int mFloorDuration = 300;
    protected int mRankHeight;

    protected boolean mEnableRefresh = true;
    protected boolean mEnableLoadMore = false;
    protected boolean mManualLoadMore = false;
    protected boolean mEnableAutoLoadMore = true;
    protected boolean mNoMoreData = false;
    protected int[] mPrimaryColors;

    protected OnRefreshListener mRefreshListener;
    protected OnLoadMoreListener mLoadMoreListener;

    protected ValueAnimator mAnimator;
    protected long mLastOpenTime;
    protected boolean mPendingAutoRefresh;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownSpinner;
    private boolean mDragging;
    private RefreshInternal mTouchTarget;
    private boolean mTouchToTarget;

    private final RefreshKernel mKernel = new KernelImpl();

    private final RecyclerView.OnScrollListener mAutoLoadListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                checkAutoLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipToPadding(false);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SmartRefreshLayout);
            mEnableRefresh = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnableRefresh, mEnableRefresh);
            if (ta.hasValue(R.styleable.SmartRefreshLayout_srlEnableLoadMore)) {
                mManualLoadMore = true;
                mEnableLoadMore = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnableLoadMore, mEnableLoadMore);
            }
            mEnableAutoLoadMore = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnableAutoLoadMore, mEnableAutoLoadMore);
            mDragRate = ta.getFloat(R.styleable.SmartRefreshLayout_srlDragRate, mDragRate);
            mHeaderMaxDragRate = ta.getFloat(R.styleable.SmartRefreshLayout_srlHeaderMaxDragRate, mHeaderMaxDragRate);
            mHeaderTriggerRate = ta.getFloat(R.styleable.SmartRefreshLayout_srlHeaderTriggerRate, mHeaderTriggerRate);
            if (ta.hasValue(R.styleable.SmartRefreshLayout_srlHeaderHeight)) {
                mHeaderHeight = ta.getDimensionPixelOffset(R.styleable.SmartRefreshLayout_srlHeaderHeight, mHeaderHeight);
                mHeaderHeightFixed = true;
            }
            if (ta.hasValue(R.styleable.SmartRefreshLayout_srlFooterHeight)) {
                mFooterHeight = ta.getDimensionPixelOffset(R.styleable.SmartRefreshLayout_srlFooterHeight, mFooterHeight);
                mFooterHeightFixed = true;
            }
            int primary = ta.getColor(R.styleable.SmartRefreshLayout_srlPrimaryColor, 0);
            int accent = ta.getColor(R.styleable.SmartRefreshLayout_srlAccentColor, 0);
            if (primary != 0) {
                mPrimaryColors = accent != 0 ? new int[]{primary, accent} : new int[]{primary};
            } else if (accent != 0) {
                mPrimaryColors = new int[]{0, accent};
            }
            ta.recycle();
        }
    }

    /** the header made for every layout that sets none of its own */
    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    // ------------------------------------------------------------------ children

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mRefreshHeader == null && child instanceof RefreshHeader) {
                mRefreshHeader = (RefreshInternal) child;
            } else if (mRefreshFooter == null && child instanceof RefreshFooter) {
                mRefreshFooter = (RefreshInternal) child;
            } else if (mRefreshContent == null && !(child instanceof RefreshInternal)) {
                setContent(child);
            }
        }
        if (mRefreshHeader != null && mRefreshHeader.getSpinnerStyle() == SpinnerStyle.FixedBehind) {
            View headerView = mRefreshHeader.getView();
            if (indexOfChild(headerView) > 0) {
                removeView(headerView);
                super.addView(headerView, 0, headerView.getLayoutParams());
            }
        }
        applyPrimaryColors();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRefreshContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!(child instanceof RefreshInternal)) {
                    setContent(child);
                    break;
                }
            }
        }
        if (mRefreshHeader == null) {
            RefreshHeader header = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(getContext(), this) : null;
            setRefreshHeader(header != null ? header : new ClassicsHeader(getContext()));
        }
        if (mRefreshFooter == null) {
            setRefreshFooter(new BallPulseFooter(getContext()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mSpinner != 0) {
            moveSpinner(0, false);
        }
        if (mState != RefreshState.None) {
            notifyStateChanged(RefreshState.None);
        }
        mPendingAutoRefresh = false;
    }

    private void setContent(View content) {
        if (mRefreshContent instanceof RecyclerView) {
            ((RecyclerView) mRefreshContent).removeOnScrollListener(mAutoLoadListener);
        }
        mRefreshContent = content;
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(mAutoLoadListener);
        }
    }

    @Override
    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        return setRefreshHeader(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public SmartRefreshLayout setRefreshHeader(RefreshHeader header, int width, int height) {
        if (header == null) {
            return this;
        }
        if (mRefreshHeader != null) {
            removeView(mRefreshHeader.getView());
        }
        mRefreshHeader = header;
        mInitializedHeaderHeight = -1;
        if (height > 0) {
            mHeaderHeight = height;
            mHeaderHeightFixed = true;
        }
        View view = header.getView();
        LayoutParams lp = new LayoutParams(width, height);
        if (header.getSpinnerStyle() == SpinnerStyle.FixedBehind) {
            super.addView(view, 0, lp);
        } else {
            super.addView(view, getChildCount(), lp);
        }
        applyPrimaryColors();
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        return setRefreshFooter(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private SmartRefreshLayout setRefreshFooter(RefreshFooter footer, int width, int height) {
        if (footer == null) {
            return this;
        }
        if (mRefreshFooter != null) {
            removeView(mRefreshFooter.getView());
        }
        mRefreshFooter = footer;
        mInitializedFooterHeight = -1;
        if (height > 0) {
            mFooterHeight = height;
            mFooterHeightFixed = true;
        }
        View view = footer.getView();
        LayoutParams lp = new LayoutParams(width, height);
        if (footer.getSpinnerStyle() == SpinnerStyle.FixedBehind) {
            super.addView(view, 0, lp);
        } else {
            super.addView(view, getChildCount(), lp);
        }
        footer.setNoMoreData(mNoMoreData);
        applyPrimaryColors();
        return this;
    }

    private void applyPrimaryColors() {
        if (mPrimaryColors == null) {
            return;
        }
        if (mRefreshHeader != null) {
            mRefreshHeader.setPrimaryColors(mPrimaryColors);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.setPrimaryColors(mPrimaryColors);
        }
    }

    // ------------------------------------------------------------------ settings

    @Override
    public SmartRefreshLayout setDragRate(float rate) {
        mDragRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderMaxDragRate(float rate) {
        mHeaderMaxDragRate = rate;
        if (mRefreshHeader != null && mInitializedHeaderHeight > 0) {
            mRefreshHeader.onInitialized(mKernel, mHeaderHeight, maxHeaderDrag());
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderTriggerRate(float rate) {
        mHeaderTriggerRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    private void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mRefreshFooter instanceof RefreshFooter) {
            ((RefreshFooter) mRefreshFooter).setNoMoreData(noMoreData);
        }
    }

    // ------------------------------------------------------------------ measure and layout

    private int maxHeaderDrag() {
        return (int) (mHeaderHeight * Math.max(1f, mHeaderMaxDragRate));
    }

    private int maxFooterDrag() {
        return (int) (mFooterHeight * Math.max(1f, mFooterMaxDragRate));
    }

    private static boolean isMatchLayout(RefreshInternal internal) {
        return internal.getSpinnerStyle() == SpinnerStyle.MatchLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int contentHeight = 0;
        if (mRefreshContent != null && mRefreshContent.getVisibility() != GONE) {
            LayoutParams lp = mRefreshContent.getLayoutParams();
            int heightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : lp != null && lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            mRefreshContent.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), heightSpec);
            contentHeight = mRefreshContent.getMeasuredHeight();
        }
        if (mRefreshHeader != null) {
            mHeaderHeight = measureEdge(mRefreshHeader, width, height, mHeaderHeight, mHeaderHeightFixed);
        }
        if (mRefreshFooter != null) {
            mFooterHeight = measureEdge(mRefreshFooter, width, height, mFooterHeight, mFooterHeightFixed);
        }
        int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? height : contentHeight + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(measuredHeight, height);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), measuredHeight);
        notifyInitialized();
    }

    private int measureEdge(RefreshInternal internal, int width, int height, int current, boolean fixed) {
        View view = internal.getView();
        if (view.getVisibility() == GONE) {
            return current;
        }
        LayoutParams lp = view.getLayoutParams();
        int widthSpec = lp != null && lp.width > 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : lp != null && lp.width == LayoutParams.WRAP_CONTENT
                ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec;
        if (isMatchLayout(internal)) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (fixed) {
            heightSpec = MeasureSpec.makeMeasureSpec(current, MeasureSpec.EXACTLY);
        } else if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, current), MeasureSpec.AT_MOST);
        }
        view.measure(widthSpec, heightSpec);
        if (isMatchLayout(internal) || fixed) {
            return current;
        }
        int measured = view.getMeasuredHeight();
        return measured > 0 ? measured : current;
    }

    private void notifyInitialized() {
        if (mRefreshHeader != null && mInitializedHeaderHeight != mHeaderHeight) {
            mInitializedHeaderHeight = mHeaderHeight;
            mRefreshHeader.onInitialized(mKernel, mHeaderHeight, maxHeaderDrag());
        }
        if (mRefreshFooter != null && mInitializedFooterHeight != mFooterHeight) {
            mInitializedFooterHeight = mFooterHeight;
            mRefreshFooter.onInitialized(mKernel, mFooterHeight, maxFooterDrag());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mRefreshContent != null && mRefreshContent.getVisibility() != GONE) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            mRefreshContent.layout(left, top, left + mRefreshContent.getMeasuredWidth(), top + mRefreshContent.getMeasuredHeight());
        }
        if (mRefreshHeader != null) {
            View view = mRefreshHeader.getView();
            int top;
            switch (mRefreshHeader.getSpinnerStyle()) {
                case Translate:
                    top = -mHeaderHeight;
                    break;
                default:
                    top = 0;
                    break;
            }
            int bottom = mRefreshHeader.getSpinnerStyle() == SpinnerStyle.Scale ? top + Math.max(0, mSpinner)
                    : mRefreshHeader.getSpinnerStyle() == SpinnerStyle.MatchLayout ? height : top + mHeaderHeight;
            int left = (width - view.getMeasuredWidth()) / 2;
            view.layout(left, top, left + view.getMeasuredWidth(), bottom);
        }
        if (mRefreshFooter != null) {
            View view = mRefreshFooter.getView();
            int top = mRefreshFooter.getSpinnerStyle() == SpinnerStyle.Translate ? height : height - mFooterHeight;
            if (mRefreshFooter.getSpinnerStyle() == SpinnerStyle.MatchLayout) {
                top = 0;
            }
            int left = (width - view.getMeasuredWidth()) / 2;
            view.layout(left, top, left + view.getMeasuredWidth(),
                    mRefreshFooter.getSpinnerStyle() == SpinnerStyle.MatchLayout ? height : top + mFooterHeight);
        }
        applySpinner();
        if (mPendingAutoRefresh) {
            mPendingAutoRefresh = false;
            post(new Runnable() {
                @Override
                public void run() {
                    autoRefresh();
                }
            });
        }
    }

    // ------------------------------------------------------------------ spinner

    /** puts content, header and footer where the spinner (pull offset, >0 header, <0 footer) says */
    private void applySpinner() {
        int spinner = mSpinner;
        boolean headerFront = mRefreshHeader != null && mRefreshHeader.getSpinnerStyle() == SpinnerStyle.FixedFront;
        boolean footerFront = mRefreshFooter != null && mRefreshFooter.getSpinnerStyle() == SpinnerStyle.FixedFront;
        if (mRefreshContent != null) {
            boolean move = spinner >= 0 ? !headerFront : !footerFront;
            mRefreshContent.setTranslationY(move ? spinner : 0);
        }
        if (mRefreshHeader != null) {
            View view = mRefreshHeader.getView();
            if (mRefreshHeader.getSpinnerStyle() == SpinnerStyle.Translate) {
                view.setTranslationY(Math.max(0, spinner));
            } else if (mRefreshHeader.getSpinnerStyle() == SpinnerStyle.Scale) {
                view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getTop() + Math.max(0, spinner));
            }
        }
        if (mRefreshFooter != null) {
            View view = mRefreshFooter.getView();
            if (mRefreshFooter.getSpinnerStyle() == SpinnerStyle.Translate) {
                view.setTranslationY(Math.min(0, spinner));
            }
        }
    }

    protected void moveSpinner(int spinner, boolean isDragging) {
        if (mSpinner == spinner && !isDragging) {
            return;
        }
        int old = mSpinner;
        mSpinner = spinner;
        applySpinner();
        if (mRefreshHeader != null && (spinner >= 0 || old > 0)) {
            int offset = Math.max(0, spinner);
            mRefreshHeader.onMoving(isDragging, offset * 1f / Math.max(1, mHeaderHeight), offset, mHeaderHeight, maxHeaderDrag());
        }
        if (mRefreshFooter != null && (spinner <= 0 || old < 0)) {
            int offset = Math.max(0, -spinner);
            mRefreshFooter.onMoving(isDragging, offset * 1f / Math.max(1, mFooterHeight), offset, mFooterHeight, maxFooterDrag());
        }
    }

    protected void animSpinner(int end, int duration, final Runnable onEnd) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mSpinner == end || duration <= 0) {
            moveSpinner(end, false);
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, end);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (!cancelled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        mAnimator.start();
    }

    // ------------------------------------------------------------------ states

    protected void notifyStateChanged(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, old, state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.onStateChanged(this, old, state);
        }
    }

    private void resetToNone() {
        animSpinner(0, mReboundDuration, new Runnable() {
            @Override
            public void run() {
                notifyStateChanged(RefreshState.None);
            }
        });
    }

    /** spinner to the header height, then Refreshing and the refresh listener */
    private void startRefresh(final boolean rankLevel) {
        final int target = rankLevel ? mRankHeight : mHeaderHeight;
        if (!rankLevel) {
            notifyStateChanged(RefreshState.RefreshReleased);
        }
        if (mRefreshHeader != null) {
            mRefreshHeader.onReleased(this, mHeaderHeight, maxHeaderDrag());
        }
        animSpinner(target, mReboundDuration, new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.RefreshReleased && !rankLevel) {
                    return;
                }
                mLastOpenTime = System.currentTimeMillis();
                notifyStateChanged(rankLevel ? RefreshState.RankLevelRefreshing : RefreshState.Refreshing);
                if (mRefreshHeader != null) {
                    mRefreshHeader.onStartAnimator(SmartRefreshLayout.this, mHeaderHeight, maxHeaderDrag());
                }
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                } else if (!rankLevel) {
                    finishRefresh(3000);
                }
            }
        });
    }

    /** spinner to minus the footer height, then Loading and the load-more listener */
    private void startLoadMore() {
        notifyStateChanged(RefreshState.LoadReleased);
        if (mRefreshFooter != null) {
            mRefreshFooter.onReleased(this, mFooterHeight, maxFooterDrag());
        }
        animSpinner(-mFooterHeight, mReboundDuration, new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.LoadReleased) {
                    return;
                }
                mLastOpenTime = System.currentTimeMillis();
                notifyStateChanged(RefreshState.Loading);
                if (mRefreshFooter != null) {
                    mRefreshFooter.onStartAnimator(SmartRefreshLayout.this, mFooterHeight, maxFooterDrag());
                }
                if (mLoadMoreListener != null) {
                    mLoadMoreListener.onLoadMore(SmartRefreshLayout.this);
                } else {
                    finishLoadMore(2000);
                }
            }
        });
    }

    private void checkAutoLoadMore() {
        if (mState == RefreshState.None && mEnableLoadMore && mEnableAutoLoadMore && !mNoMoreData
                && mRefreshFooter != null && mRefreshContent != null && !mRefreshContent.canScrollVertically(1)
                && mRefreshContent.canScrollVertically(-1)) {
            startLoadMore();
        }
    }

    @Override
    public boolean autoRefresh() {
        if (mState != RefreshState.None || !mEnableRefresh) {
            return false;
        }
        if (mRefreshHeader == null || getHeight() == 0) {
            // not laid out yet: refresh as soon as it is
            mPendingAutoRefresh = true;
            requestLayout();
            return true;
        }
        notifyStateChanged(RefreshState.PullDownToRefresh);
        startRefresh(false);
        return true;
    }

    private int defaultFinishDelay() {
        long passed = System.currentTimeMillis() - mLastOpenTime;
        return (int) Math.min(Math.max(0, 300 - passed), 300);
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(defaultFinishDelay(), true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    private SmartRefreshLayout finishRefresh(int delayed, final boolean success) {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.Refreshing) {
                    int wait = mRefreshHeader != null ? mRefreshHeader.onFinish(SmartRefreshLayout.this, success) : 0;
                    notifyStateChanged(RefreshState.RefreshFinish);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mState == RefreshState.RefreshFinish) {
                                resetToNone();
                            }
                        }
                    }, Math.max(0, wait));
                } else if (mState == RefreshState.RankLevelRefreshing) {
                    if (mRefreshHeader != null) {
                        mRefreshHeader.onFinish(SmartRefreshLayout.this, success);
                    }
                    notifyStateChanged(RefreshState.RankLevel);
                    animSpinner(mRankHeight, mFloorDuration, null);
                } else if (mState == RefreshState.RefreshReleased || mState == RefreshState.PullDownToRefresh
                        || mState == RefreshState.ReleaseToRefresh) {
                    // finished before the refresh animation arrived
                    notifyStateChanged(RefreshState.RefreshFinish);
                    resetToNone();
                }
            }
        };
        if (delayed > 0) {
            postDelayed(finish, delayed);
        } else {
            finish.run();
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(defaultFinishDelay(), true, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        return finishLoadMore(delayed, true, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        return finishLoadMore(defaultFinishDelay(), true, true);
    }

    private SmartRefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMoreData) {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (noMoreData) {
                    setNoMoreData(true);
                }
                if (mState == RefreshState.Loading) {
                    int wait = mRefreshFooter != null ? mRefreshFooter.onFinish(SmartRefreshLayout.this, success) : 0;
                    notifyStateChanged(RefreshState.LoadFinish);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mState != RefreshState.LoadFinish) {
                                return;
                            }
                            final int footer = -mSpinner;
                            resetToNoneScrollingContent(success ? footer : 0);
                        }
                    }, Math.max(0, wait));
                } else if (mState == RefreshState.LoadReleased || mState == RefreshState.PullUpToLoad
                        || mState == RefreshState.ReleaseToLoad) {
                    notifyStateChanged(RefreshState.LoadFinish);
                    resetToNone();
                }
            }
        };
        if (delayed > 0) {
            postDelayed(finish, delayed);
        } else {
            finish.run();
        }
        return this;
    }

    /** the footer closes; the content scrolls on by the footer's height so the loaded items come into view */
    private void resetToNoneScrollingContent(int scrollBy) {
        if (scrollBy > 0 && mRefreshContent != null && mRefreshContent.canScrollVertically(1)) {
            mRefreshContent.scrollBy(0, scrollBy);
            moveSpinner(0, false);
            notifyStateChanged(RefreshState.None);
        } else {
            resetToNone();
        }
    }

    // ------------------------------------------------------------------ touch

    private boolean canPullDown() {
        return mRefreshContent == null || !mRefreshContent.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return mRefreshContent == null || !mRefreshContent.canScrollVertically(1);
    }

    private boolean isRankLevelState() {
        return mState == RefreshState.RankLevel || mState == RefreshState.RankLevelPullDownToRefresh
                || mState == RefreshState.RankLevelReleaseToRefresh;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTouchTarget != null && mTouchToTarget && mState == RefreshState.RankLevel) {
            View view = mTouchTarget.getView();
            MotionEvent copy = MotionEvent.obtain(ev);
            copy.offsetLocation(-view.getLeft(), -view.getTop() - view.getTranslationY());
            boolean handled = view.dispatchTouchEvent(copy);
            copy.recycle();
            if (handled) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownSpinner = mSpinner;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    mDragging = shouldStartDrag(dy);
                    if (mDragging) {
                        mDownY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    private boolean shouldStartDrag(float dy) {
        if (isRankLevelState()) {
            return dy < 0 || canPullDown();
        }
        if (mState != RefreshState.None && mState != RefreshState.Refreshing && mState != RefreshState.Loading) {
            return false;
        }
        if (mSpinner > 0 || mSpinner < 0) {
            return true;
        }
        if (dy > 0) {
            return mEnableRefresh && mRefreshHeader != null && canPullDown();
        }
        return mEnableLoadMore && mRefreshFooter != null && canPullUp();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownSpinner = mSpinner;
                return mEnableRefresh || mEnableLoadMore || mSpinner != 0;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    float dy = ev.getY() - mDownY;
                    if (Math.abs(dy) > mTouchSlop && shouldStartDrag(dy)) {
                        mDragging = true;
                        mDownY = ev.getY();
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else {
                        return true;
                    }
                }
                onDrag(ev.getY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
            default:
                return mDragging;
        }
    }

    private void onDrag(float dy) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        int spinner = mDownSpinner + (int) (dy * mDragRate);
        if (isRankLevelState()) {
            spinner = Math.max(0, spinner);
            moveSpinner(spinner, true);
            return;
        }
        if (mState == RefreshState.Refreshing || mState == RefreshState.Loading) {
            spinner = mState == RefreshState.Refreshing ? Math.max(0, Math.min(spinner, maxHeaderDrag()))
                    : Math.min(0, Math.max(spinner, -maxFooterDrag()));
            moveSpinner(spinner, true);
            return;
        }
        if (spinner >= 0 && mEnableRefresh && mRefreshHeader != null && (mDownSpinner > 0 || canPullDown())) {
            spinner = Math.min(spinner, maxHeaderDrag());
            RefreshState state = mState;
            if (spinner == 0) {
                notifyStateChanged(RefreshState.None);
            } else if (state == RefreshState.None || state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh) {
                notifyStateChanged(spinner >= mHeaderHeight * mHeaderTriggerRate
                        ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            }
            moveSpinner(spinner, true);
        } else if (spinner <= 0 && mEnableLoadMore && mRefreshFooter != null && (mDownSpinner < 0 || canPullUp())) {
            spinner = Math.max(spinner, -maxFooterDrag());
            RefreshState state = mState;
            if (spinner == 0) {
                notifyStateChanged(RefreshState.None);
            } else if (state == RefreshState.None || state == RefreshState.PullUpToLoad || state == RefreshState.ReleaseToLoad) {
                notifyStateChanged(!mNoMoreData && -spinner >= mFooterHeight * mFooterTriggerRate
                        ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            }
            moveSpinner(spinner, true);
        } else {
            moveSpinner(0, true);
        }
    }

    private void onRelease() {
        switch (mState) {
            case ReleaseToRefresh:
                startRefresh(false);
                break;
            case ReleaseToLoad:
                startLoadMore();
                break;
            case ReleaseToRankLevel:
                notifyStateChanged(RefreshState.RankLevelReleased);
                if (mRefreshHeader != null) {
                    mRefreshHeader.onReleased(this, mHeaderHeight, maxHeaderDrag());
                }
                if (mState == RefreshState.RankLevelReleased) {
                    // nobody opened the rank level: go back
                    resetToNone();
                }
                break;
            case RankLevelReleaseToRefresh:
                startRefresh(true);
                break;
            case RankLevel:
            case RankLevelPullDownToRefresh:
                if (mSpinner < mRankHeight / 2) {
                    mKernel.startRankLevel(false, mRankHeight);
                } else {
                    notifyStateChanged(RefreshState.RankLevel);
                    animSpinner(mRankHeight, mFloorDuration, null);
                }
                break;
            case Refreshing:
                animSpinner(mHeaderHeight, mReboundDuration, null);
                break;
            case Loading:
                animSpinner(-mFooterHeight, mReboundDuration, null);
                break;
            case PullDownToRefresh:
                notifyStateChanged(RefreshState.PullDownCanceled);
                resetToNone();
                break;
            case PullUpToLoad:
                notifyStateChanged(RefreshState.PullUpCanceled);
                resetToNone();
                break;
            default:
                if (mSpinner != 0 && mAnimator == null) {
                    resetToNone();
                }
                break;
        }
    }

    // ------------------------------------------------------------------ kernel

    private class KernelImpl implements RefreshKernel {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public RefreshKernel setState(RefreshState state) {
            notifyStateChanged(state);
            return this;
        }

        @Override
        public RefreshKernel startRankLevel(boolean open, int rankHeight) {
            if (open) {
                mRankHeight = rankHeight > 0 ? rankHeight : getHeight();
                animSpinner(mRankHeight, mFloorDuration, new Runnable() {
                    @Override
                    public void run() {
                        notifyStateChanged(RefreshState.RankLevel);
                    }
                });
            } else {
                notifyStateChanged(RefreshState.RankLevelFinish);
                animSpinner(0, mFloorDuration, new Runnable() {
                    @Override
                    public void run() {
                        notifyStateChanged(RefreshState.None);
                    }
                });
            }
            return this;
        }

        @Override
        public RefreshKernel requestFloorDuration(int duration) {
            mFloorDuration = duration;
            return this;
        }

        @Override
        public RefreshKernel requestNeedTouchEventFor(RefreshInternal internal, boolean request) {
            if (request) {
                mTouchTarget = internal;
                mTouchToTarget = true;
            } else if (mTouchTarget == internal) {
                mTouchToTarget = false;
                mTouchTarget = null;
            }
            return this;
        }
    }
}
