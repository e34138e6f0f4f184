/*
 * Stacked-card vertical pager: the top card can be dragged up off the view to reveal the next one,
 * a drag down slides the previous card back in from above, and a drag down on the first card
 * scrolls the whole view for pull-to-refresh. The view turns raw multi-pointer touches into a
 * damped offset and a pull state, feeds that offset to the adapter's moveUp or onPullDown while
 * the finger moves, and hands the release to resetDown, resetUp or a refresh scroll. The adapter
 * owns the data list, the current page index and two holder lists, and moves card views between
 * them in its animator end listeners. Its animating and busy flags gate the view's touch handling,
 * so setAdapter has to run before any touch arrives.
 */
package com.velviria.feelsowarm.warmword.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VerRecyclerView extends ViewGroup {
    /**
     * Replaced in every constructor by 9dp in pixels; being static, the value is shared by all
     * instances and read directly by the adapter for card slots, scale and the strip left free
     * below the cards.
     */
    private static int spacing = 26; // 卡片之间的距离

    private boolean dragging;//是否正在滑动，如果false，代表松手了进行回弹动画
    /**
     * Replaced by 70dp in pixels in the constructor; on release it is compared against half of the
     * damped drag offset.
     */
    private int refreshThreshold = 200;//往下滑动刷新的距离
    int activePointerId;         //触摸id
    private final int invalidPointerId = -1;

    /**
     * Travel already made by pointers that have lifted, kept so the drag does not jump back when a
     * finger leaves the screen.
     */
    private float baseOffset;

    private float downY;
    /**
     * Summed travel of all pointers since they went down, plus baseOffset; divided by 1.2 to get
     * the offset handed to the adapter.
     */
    private float dragOffset;
    /**
     * Chosen on the first non-zero move of a gesture and kept until release, so reversing
     * direction mid-drag does not switch between pulling down and lifting up.
     */
    private int pullState;//0 释放 1 下拉 2 上拉 4 下拉刷新
    private Adapter adapter;//适配器
    /**
     * While true every touch is refused; only the end of an animateScroll back to 0 clears it, so
     * a refresh lasts until smoothScrollToTop is called.
     */
    private boolean refreshing;
    /**
     * Direction of the move that chose the state; decides on release whether resetDown or resetUp
     * settles the cards.
     */
    private boolean movingUp;
    private GestureDetector gestureDetector;

    public VerRecyclerView(Context context) {
        this(context, null);
    }

    public VerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Taps are detected here alongside handleTouch and forwarded to the adapter in raw screen
        // coordinates, matching the getLocationOnScreen boxes its hit test uses.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                adapter.onClick((int) e.getRawX(), (int) e.getRawY());
                return true;
            }
        });

        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
        refreshThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
        pointerDownY = new SparseArray<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured to the parent height minus spacing, the same strip onLayout leaves
        // free below the cards.
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        specSize -= spacing;
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(specSize, heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions come from each holder's stored top margin, not from l, t, r, b; with no
        // adapter nothing is laid out.
        if (adapter != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            height -= spacing;
            adapter.layoutItems(width, height);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the adapter's posted fill and animating-reset runnables so they do not run against
        // a detached view.
        if (adapter != null) adapter.cancelCallbacks();
        super.onDetachedFromWindow();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a card animates or a refresh runs the whole event stream is refused; otherwise
        // every event is consumed here without reaching child views, which is why taps are
        // replayed through the adapter's onClick. Exceptions from either handler are printed and
        // swallowed.
        if (adapter.isAnimating() || refreshing) return false;
        try {
            gestureDetector.onTouchEvent(ev);
            handleTouch(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    private SparseArray<Float> pointerDownY;//各触点按下时的Y坐标

    @SuppressWarnings("unchecked")
    @Nullable
    private boolean handleTouch(MotionEvent event) {
        if (adapter.isAnimating() || refreshing) return true;

        final int actionMasked = event.getActionMasked();
        int index;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts from zero: old pointer origins and offsets are cleared, and
                // telling the adapter a finger is down cancels any posted fill.
                dragging = true;
                pointerDownY.clear();
                baseOffset = 0;
                dragOffset = 0;
                adapter.setTouching(true);
                index = event.getActionIndex();
                activePointerId = event.getPointerId(index);
                downY = event.getY(index);
                pointerDownY.put(activePointerId, downY);
                break;
            // Each extra finger gets its own origin so its travel can be added to the total; the
            // newest finger becomes the active pointer.
            case MotionEvent.ACTION_POINTER_DOWN:
                index = event.getActionIndex();
                activePointerId = event.getPointerId(index);
                pointerDownY.put(activePointerId, event.getY(activePointerId));
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the active pointer and dragging makes any later move events in this
                // gesture be ignored.
                activePointerId = invalidPointerId;
                dragging = false;
                // Damped, unsigned travel: 336 px of finger movement gives 280.
                int offset = Math.abs((int) (dragOffset / 1.2f));
                log(TAGR, "ACTION_UP offset:" + offset + " moveY:" + dragOffset + " type:" + pullState);
                // Refresh needs offset / 2 to reach refreshThreshold; with a 140 px threshold the
                // damped offset must be at least 280, about 336 px of finger travel. Past it the
                // view parks at -refreshThreshold and calls the listener; short of it, or with no
                // listener, it scrolls back to 0. This path leaves before pullState is cleared,
                // and the scroll back to 0 clears it.
                if (pullState == 4) {
                    //滑动大于70
                    if (offset / 2 >= refreshThreshold && adapter.getRefreshListener() != null) {
                        //刷新
                        animateScroll(getScrollY(), -refreshThreshold);
                        //如果设置了刷新监听的话
                        if (adapter.getRefreshListener() != null)
                            adapter.getRefreshListener().onRefresh();
                        refreshing = true;
                    } else {
                        smoothScrollToTop();
                    }
                    break;
                }

                // backOver means the drag stayed under a tenth of the height: with height 1000,
                // 120 px of travel gives offset 100, not under 100, so the page turns. Upward,
                // resetDown(true) snaps the top card back and resetDown(false) sends it off;
                // downward, resetUp(true) brings the previous card in and resetUp(false) slides it
                // back up. At the last card an upward release does nothing here.
                if (Math.abs(offset) > 0) {
                    boolean backOver = offset < (getHeight() / 10);
                    if (movingUp) {
                        if (!adapter.isAtEnd()) {
                            adapter.resetDown(backOver);
                        }
                    } else {
                        adapter.resetUp(!backOver);
                    }
                }
                // Clearing touching posts a delayed fill if appended data is waiting.
                pullState = 0;
                adapter.setTouching(false);
                break;
            // The lifted finger's travel moves into baseOffset and its origin is dropped, so the
            // sum in ACTION_MOVE keeps its value.
            case MotionEvent.ACTION_POINTER_UP:
                try {
                    int pointerIndex = event.getActionIndex();
                    int pointerId = event.getPointerId(pointerIndex);
                    float f = event.getY(pointerId) - pointerDownY.get(pointerId);
                    baseOffset += f;
                    pointerDownY.remove(pointerId);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //没有有效触点或已松手时忽略
                if (activePointerId == invalidPointerId || !dragging) break;
                int pointerCount = event.getPointerCount();
                float totalOffset = 0;
                int pId;
                // Example: two fingers down at 100 and 300 that move to 150 and 360 give 110, so
                // with no lifted fingers dragOffset is 110 and offset 91.
                for (int i = 0; i < pointerCount; i++) {
                    pId = event.getPointerId(i);
                    totalOffset += (event.getY(i) - pointerDownY.get(pId));
                }

                dragOffset = totalOffset + baseOffset;
                offset = (int) (dragOffset / 1.2f);
                // The view scrolls by minus half the offset, so content follows the finger at a
                // reduced rate: offset 200 scrolls to -100.
                if (pullState == 4) {//下拉刷新
                    int scrollY = offset / 2;
                    log(TAGR, "onTouchEvent: ACTION_MOVE->下拉刷新" + scrollY);
                    scrollTo(0, -scrollY);
                } else if (pullState == 1) {//下拉
                    adapter.onPullDown(offset);
                } else if (pullState == 2) {//上拉
                    adapter.moveUp(offset, spacing);
                } else {
                    // Downward on the first card enters refresh, elsewhere it starts sliding the
                    // previous card in; upward starts lifting the top card unless at the end or
                    // while a fill is pending.
                    if (offset > 0) {//下拉
                        movingUp = false;
                        if (adapter.currentIndex == 0) {//已是第一页，进入下拉刷新
                            pullState = 4;
                        } else {
                            pullState = 1;
                            adapter.onPullDown(offset);
                        }

                    } else if (offset < 0) {//是否能继续上拉
                        movingUp = true;
                        if (!adapter.isAtEnd() && !adapter.busy) {
                            pullState = 2;
                            adapter.moveUp(offset, spacing);//到头开始拖动
                        } else {
                            log(TAGR, "onTouchEvent: ACTION_MOVE->已到最后");
                        }
                    }
                }
                break;
        }
        return true;
    }

    static final String TAGR = "VerRecyclerView";

    // 调试日志，已关闭
    private static void log(String tag, String msg) {
    }

    /**
     * Forces a page turn without touch: a non-zero firstOffset keeps resetDown from returning
     * early, and resetDown(false) sends the page-turn event and animates the top card from 200 to
     * above the view, whose end listener advances currentIndex.
     */
    public void reset() {
        adapter.setFirstOffset(200);//重新下拉
        adapter.resetDown(false);
        pullState = 0;
    }

    /**
     * Ending at 0 is what clears pullState and refreshing, so a refresh is finished by calling
     * this.
     */
    public void smoothScrollToTop() {
        animateScroll(getScrollY(), 0);
    }

    /**
     * Linear 300 ms scroll of the whole view, with a fresh animator on each call.
     */
    private void animateScroll(int startY, final int endY) {
        ValueAnimator animator = ValueAnimator.ofInt(startY, endY);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endY == 0) {
                    pullState = 0;
                    refreshing = false;
                }
            }
        });
        animator.start();
    }

    /**
     * The adapter takes this view as its container and removes any existing children.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
    }

    @NonNull
    private static MarginLayoutParams getParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


    //对外暴露adapter
    public static abstract class Adapter<T extends ViewHolder, D> {
        /**
         * Backing data; indexes into it are the layoutPosition values held by holders.
         */
        private List<D> items;
        /**
         * Holders attached to the container in position order: when currentIndex is above 0 the
         * first is the previous card parked above the view, then the current card, then the next.
         */
        private LinkedList<T> visibleHolders;//当前显示的item
        /**
         * Used as a deque: holders of cards above the current one are added at the back and taken
         * back from there by upEndListener, while holders trimmed from ahead go to the front,
         * where page turns and fills take them first.
         */
        private LinkedList<T> cachedHolders;//缓存的items
        private ViewGroup container;
        private int preloadCount = 2;//缓存item个数
        /**
         * Set in the constructor to 1 for this preloadCount, so a page turn binds the card right
         * after the new top card.
         */
        private int tailThreshold = 0;

        /**
         * Index into items of the card on top.
         */
        private int currentIndex = 0;

        /**
         * Drag offset of the moving card: negative while moveUp lifts the top card, positive while
         * onPullDown brings the previous card down, and 0 when nothing was dragged, which makes
         * the settle methods return early.
         */
        private int firstOffset;
        /**
         * Card height from the last layoutItems, used to park the previous card fully above the
         * view.
         */
        private int headerHeight;
        /**
         * Set to cacheLimit by setData; a page turn whose reused holder already has the target
         * position rebinds it only while the decremented count stays above 0, so only the first
         * cacheLimit - 1 such holders pick up new data.
         */
        private int pendingRefreshes;//缓冲ViewHolder(holder会被下一页复用)
        /**
         * Item count before the last appendData, or -1 once a fill ran or after setData; isAtEnd
         * and postAutoLoad read it.
         */
        private int loadTarget;
        /**
         * Last clamped step of the following cards in moveUp, the start value of their return
         * animation.
         */
        private int pullOffset;

        private boolean touching;
        /**
         * Set while a fill runs or is posted; blocks onPullDown and the start of an upward drag.
         */
        public boolean busy;
        /**
         * Set by the animator start listeners and cleared only by resetTask, which the settle
         * methods post resetDuration later; the view refuses touches while it is set.
         */
        private boolean animating;
        private OnLoadMoreListener loadMoreListener;
        private OnRefreshListener refreshListener;

        private int  containerWidth;

        private int scrollDuration = 180;
        private int returnDuration = 180;
        private int resetDuration = 300;
        /**
         * Scale lost per 1.5 spacings of scrollOffset in applyScale.
         */
        private float scaleFactor = 0.15f;
        /**
         * Turns one spacing step into the vertical pixels between stacked cards.
         */
        private float offsetMultiplier = 4.6f;

        private AnimatorListenerAdapter itemStartListener;
        private AnimatorListenerAdapter itemEndListener;
        private int cacheLimit;
        private ObjectAnimator alphaAnimator;
        private FindClickViewCallBack clickViewFinder;

        private AnimatorListenerAdapter upEndListener;
        private Runnable autoLoadTask;
        private Runnable resetTask;

        /**
         * count becomes cacheLimit, the pool size below which a page turn creates a new holder
         * instead of reusing one.
         */
        public Adapter(int count) {
            // Runs when the top card has left the view: it advances the page, trims the attached
            // list and, unless at the tail, adds a holder for the next card.
            itemEndListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentIndex++;
                    T remove = null;
                    // Trace: with positions 0 and 1 attached, turning to 1 removes nothing and
                    // adds position 2; turning to 2 finds three holders, so the card at 0 is
                    // detached and pooled before position 3 is added.
                    if (visibleHolders.size() > preloadCount || currentIndex == getItemCount() - 1) {
                        remove = visibleHolders.removeFirst();
                        container.removeView(remove.getItemView());
                    }
                    log(TAGR, "onAnimationEnd: " + visibleHolders.size() + isTailReached() + currentIndex + remove);
                    // On the last card no holder is added, though the removed one is still pooled.
                    if (isTailReached()) {//到底了
                        relayoutViews();
                        if (remove != null) {
                            cachedHolders.add(remove);
                        }
                        return;
                    }
                    T holder;
                    // A new holder is made while the pool holds fewer than cacheLimit, otherwise
                    // the front of the pool is reused; the removed holder is pooled only
                    // afterwards so it is not handed straight back.
                    if (cachedHolders.size() < cacheLimit) {
                        holder = createHolder(container.getContext(), container);
                    } else {
                        holder = cachedHolders.removeFirst();
                    }
                    if (remove != null) {
                        cachedHolders.add(remove);
                    }
                    visibleHolders.add(holder);
                    // Binding is skipped when the holder already shows the target position, except
                    // while pendingRefreshes allows it.
                    if (currentIndex + tailThreshold != holder.getLayoutPosition()) {
                        holder.setLayoutPosition(currentIndex + tailThreshold);
                        bindHolder(holder);
                    } else {
                        //新加进来的itemView需要设置
                        if (--pendingRefreshes > 0) {
                            holder.setLayoutPosition(currentIndex + tailThreshold);
                            bindHolder(holder);
                        }
                    }
                    relayoutViews();
                    View itemView = holder.getItemView();
                    // Added at child index 0 so it draws beneath the stacked cards, and kept
                    // invisible until showHolder fades it in.
                    itemView.setVisibility(View.INVISIBLE);
                    addViewSafely(container, itemView, 0);
                    showHolder(holder);
                    // With 10 items, turning to page 8 binds position 9, the last one, so more
                    // data is requested.
                    if (holder.getLayoutPosition() == getItemCount() - 1) {
                        if (loadMoreListener != null) {
                            log(TAGR, "onTouchEvent: ACTION_MOVE->加载更多");
                            loadMoreListener.loadMore();
                        }
                    }

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

            };
            // Only marks animating; used for snap-backs and as the fallback listener.
            itemStartListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }
            };
            // Posted by postAutoLoad 200 ms after release to fill holders for appended data.
            autoLoadTask = new Runnable() {
                @Override
                public void run() {
                    fillItems();
                }
            };
            // Posted resetDuration after each settle so touches are accepted again.
            resetTask = new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            };
            // Runs after resetUp brought the previous card down to become current: it reattaches
            // the card above it and trims the one furthest ahead.
            upEndListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    int index = currentIndex - 1;
                    log(TAGR, "onAnimationEnd: " + index + " cacheHolders->" + cachedHolders.size() + " vShowViewHolders->" + visibleHolders.size());

                    // The card above the new top comes from the back of the pool, where
                    // itemEndListener left it, and is added last in the child list so it draws
                    // over the others.
                    if (index >= 0) {
                        T holder = cachedHolders.removeLast();
                        visibleHolders.addFirst(holder);
                        if (index != holder.getLayoutPosition()) {
                            holder.setLayoutPosition(index);
                            bindHolder(holder);
                        }
                        addViewSafely(container, holder.getItemView(), container.getChildCount());
                    }
                    // With 10 items the furthest card is detached and pooled at the front only
                    // while currentIndex is below 8, so near the end every attached holder stays.
                    if (visibleHolders.size() > preloadCount && currentIndex < getItemCount() - preloadCount) {
                        T ViewHolder = visibleHolders.removeLast();
                        container.removeView(ViewHolder.getItemView());
                        cachedHolders.addFirst(ViewHolder);
                    }
                    log(TAGR, "onAnimationEnd: " + visibleHolders.toString());
                    relayoutViews();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }
            };
            this.cacheLimit = count;
            visibleHolders = new LinkedList<>();
            cachedHolders = new LinkedList<>();
            items = new ArrayList<>();
            tailThreshold = preloadCount <= 2 ? 1 : 2;
        }

        public void attach(ViewGroup container) {
            this.container = container;
            container.removeAllViews();
        }

        public int getItemCount() {
            return items.size();
        }


        /**
         * The default wraps the inflated layout in a plain ViewHolder, so the unchecked cast only
         * matches when T is ViewHolder itself.
         */
        protected <T extends ViewHolder> T createHolder(Context context, ViewGroup parent) {
            View inflate = View.inflate(context, getLayoutId(), null);
            return (T) new ViewHolder(inflate);
        }

        protected abstract int getLayoutId();

        /**
         * Positions at or past the item count keep their old content instead of being bound.
         */
        private void bindHolder(T holder) {
            if (holder.getLayoutPosition() < getItemCount()) {
                D item = items.get(holder.getLayoutPosition());
                bindData(holder, item);
            }
        }

        protected abstract void bindData(T holder, D item);

        /**
         * Ensures up to preloadCount holders are attached, numbers them from currentIndex and
         * binds them: 5 items and no holders create two at positions 0 and 1, a single item
         * creates one. Holders are always newly created here, not taken from the pool.
         */
        private void notifyChange(){
            int itemCount = getItemCount();
            int cacheCount = visibleHolders.size();
            itemCount = itemCount > preloadCount ? preloadCount : itemCount;
            int createCount = cacheCount >= itemCount ? 0 : itemCount - cacheCount;
            if (createCount > 0) {
                T newHodler;
                for (int i=0;i<createCount;i++){
                    newHodler = createHolder(container.getContext(), container);
                    View contentView = newHodler.getItemView();
                    addViewSafely(container, contentView, 0);
                    visibleHolders.add(newHodler);
                }
            }
            log(TAGR,"notifyChange"+createCount);
            int index = currentIndex;
            for (T holder:visibleHolders){
                holder.setLayoutPosition(index++);
                bindHolder(holder);
            }
            relayoutViews();

            // Pooled holders get -2, a position no item has, so reusing one always mismatches and
            // forces a rebind.
            for (T holder:cachedHolders){
                holder.setLayoutPosition(-2);
            }
        }

        /**
         * Restarts at the first card with no pending append.
         */
        public void setData(List<D> data) {
            currentIndex = 0;
            loadTarget = -1;
            pendingRefreshes = cacheLimit;
            items.clear();
            items.addAll(data);
            notifyChange();
        }

        /**
         * Grows the attached holders to previous, current and next and rebinds them, then clears
         * busy and loadTarget whether or not the fill ran.
         */
        public void fillItems() {
            int itemCount = getItemCount();
            // With loadTarget -1 this reads -3 < currentIndex, always true; after appending to 10
            // items loadTarget is 10 and the fill runs only once currentIndex is above 8.
            if (loadTarget - preloadCount < currentIndex) {
                busy = true;
                int cacheCount = visibleHolders.size();
                // Three holders, or fewer when items are fewer; missing ones come from the front
                // of the pool before new ones are created.
                int showCount = preloadCount + 1;
                showCount = itemCount > showCount ? showCount : itemCount;
                int createCount = cacheCount >= showCount ? 0 : showCount - cacheCount;
                if (createCount > 0) {
                    T newHodler;
                    for (int i = 0; i < createCount; i++) {
                        if (cachedHolders.isEmpty()) {
                            newHodler = createHolder(container.getContext(), container);
                            View contentView = newHodler.getItemView();
                            addViewSafely(container, contentView, 0);
                        } else {
                            newHodler = cachedHolders.removeFirst();
                            addViewSafely(container, newHodler.getItemView(), 0);
                        }
                        visibleHolders.add(newHodler);
                    }
                }

                // 假设复用的ViewHolder之间没有layoutPosition的冲突
                //重新绑定数据
                int index = currentIndex - 1;
                // Numbering starts at currentIndex - 1 so the first holder is the previous card,
                // matching relayoutViews; holders already on their position keep their binding.
                // Example: currentIndex 4 gives 3, 4, 5.
                for (T holder : visibleHolders) {
                    if (index != holder.getLayoutPosition()) {
                        holder.setLayoutPosition(index);
                        bindHolder(holder);
                    }
                    index++;
                }
                relayoutViews();
            }
            busy = false;
            loadTarget = -1;
        }

        /**
         * Pressing cancels a posted fill; releasing posts one if data was appended.
         */
        public void setTouching(boolean touching) {
            if (touching) {
                container.removeCallbacks(autoLoadTask);
            } else {
                postAutoLoad();
            }
            this.touching = touching;
        }

        private boolean isAnimating() {
            return animating;
        }

        /**
         * Records the old count as loadTarget before adding, so isAtEnd stops at the last old card
         * until a fill clears it; during a touch the fill waits for release. Appending to an empty
         * list leaves loadTarget 0, which postAutoLoad ignores.
         */
        public void appendData(List<D> data) {
            this.loadTarget = getItemCount();
            this.items.addAll(data);
            if (!touching) fillItems();
        }

        /**
         * @param parentWidth  总的宽度
         * @param contentWidth 总体高度
         */
        private void layoutItems(int parentWidth, int contentWidth) {
            // Stores the card height and places each attached card at its top margin with that
            // height, restoring its scale and alpha from its scrollOffset.
            this.headerHeight = contentWidth;
            for (T holder : visibleHolders) {
                int topMargin = holder.getTopMargin();
                holder.getItemView().layout(0, topMargin, parentWidth, topMargin + contentWidth);
                applyScale(holder.getItemView(), holder.getScrollOffset());
            }

        }

        /**
         * With 18 px spacing, scrollOffset 18 gives scaleY 1 - (18 / 27) * 0.15 = 0.9 and alpha
         * 0.18, and 36 gives 0.8 and 0.16; width is fixed at 0.8 for any non-zero offset.
         */
        private void applyScale(View itemView, int scrollOffset) {
            if (scrollOffset != 0) {
                float tmpScale = 1 - ((float) scrollOffset / (spacing * 1.5f)) * scaleFactor;
                itemView.setScaleX(0.8f);
                itemView.setScaleY(tmpScale);
                itemView.setAlpha(tmpScale / 5);
            } else {
                itemView.setScaleX(1f);
                itemView.setScaleY(1f);
                itemView.setAlpha(1f);
            }
        }

        /**
         * Also true while appended data waits: with 10 old items and loadTarget 10, card 9 counts
         * as the end.
         */
        public boolean isAtEnd() {
            return currentIndex == getItemCount() - 1 || (loadTarget - 1) == currentIndex;
        }

        /**
         * With tailThreshold 1 this is true from the last card on.
         */
        private boolean isTailReached() {
            return currentIndex >= getItemCount() - tailThreshold;
        }

        /**
         * Width is read from the container once and kept; the card keeps its height and only its
         * top moves.
         */
        private void layoutView(View itemView, int top, int scrollOffset) {
            if (containerWidth == 0) containerWidth = container.getWidth();
            // A call with an unchanged top does nothing, scale included.
            if (top != itemView.getTop()) {
                itemView.layout(0, top, containerWidth, itemView.getHeight() + top);
                applyScale(itemView, scrollOffset);
            }
        }

        public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
            this.loadMoreListener = loadMoreListener;
        }

        public void setOnRefreshListener(OnRefreshListener refreshListener) {
            this.refreshListener = refreshListener;
        }

        private OnRefreshListener getRefreshListener() {
            return refreshListener;
        }

        /**
         * One alpha animator is shared and retargeted to each new card, fading from 0.2 to 1 over
         * 240 ms.
         */
        protected void showHolder(T holder) {
            View view = holder.getItemView();
            if (alphaAnimator == null) {
                alphaAnimator = ObjectAnimator.ofFloat(view, "Alpha", 0.2f, 1f);
                alphaAnimator.setDuration(240);
                alphaAnimator.setInterpolator(new LinearInterpolator());
            } else {
                alphaAnimator.setTarget(view);
            }
            view.setVisibility(View.VISIBLE);
            alphaAnimator.start();
        }

        /**
         * Lifts the top card by scrollY, negative upward, and moves the cards behind it up by a
         * seventh of that, scaled by offsetMultiplier, so they grow toward the top slot.
         */
        private void moveUp(int scrollY, int spacing) {
            log(TAGR, "onTouchEvent: ACTION_MOVE->上拉 scrollY=>" + scrollY + " firstSy=>" + firstOffset);
            // Moving back past the start pins everything at 0 once; later downward moves are then
            // ignored while firstOffset is 0 or more.
            if (scrollY >= 0) {
                if (firstOffset >= 0) {
                    return;
                }
                scrollY = 0;
            }

            int layoutPosition;
            for (T holder : visibleHolders) {
                layoutPosition = holder.getLayoutPosition();//第几个item
                if (currentIndex == layoutPosition) {//第一个item
                    firstOffset = scrollY;
                    layoutView(holder.getItemView(), scrollY + holder.getTopMargin(), 0);
                } else if (layoutPosition > currentIndex) {//currentIndex为第几页
                    // With 18 px spacing, scrollY -70 gives -10, moving the next card up 46 px
                    // with scrollOffset 8, scale about 0.96; scrollY -200 gives -28, clamped to
                    // -18, so its top goes from 82 to 0 and it reaches full size.
                    int tmpScrollY = (int) (scrollY / 7f);
                    tmpScrollY = Math.abs(tmpScrollY) > spacing ? -spacing : tmpScrollY;
                    pullOffset = tmpScrollY;
                    int scrollOffset = pullOffset + holder.getScrollOffset();
                    layoutView(holder.getItemView(), (int) (tmpScrollY * offsetMultiplier + holder.getTopMargin()), scrollOffset);
                }
            }
        }

        /**
         * reset true returns the top card to its margin and the cards behind it to their slots;
         * false sends the top card above the view, whose end listener turns the page. For false
         * the page-turn event is sent before the zero check, so even an undragged release reports
         * it.
         */
        public void resetDown(boolean reset) {//reset 往下滚
            if (!reset) sendPageTurnEvent();
            if (firstOffset == 0) {
                return;//没有拖动偏移
            }
            log(TAGR, "onTouchEvent:resetHandDown ACTION_MOVE->往下滚");

            for (T holder : visibleHolders) {
                int layoutPosition = holder.getLayoutPosition();
                // The current card's top margin is 0 after relayoutViews, so firstOffset is also
                // its top.
                if (currentIndex == layoutPosition) {//第一个item
                    if (reset) {
                        animateHolder(holder, firstOffset, holder.getTopMargin(), scrollDuration, false, itemStartListener);
                    } else {
                        animateHolder(holder, firstOffset, -holder.getItemView().getHeight(), scrollDuration, false, itemEndListener);
                    }
                } else if (currentIndex < layoutPosition) {
                    if (reset) {
                        animateHolderWithOffset(holder, pullOffset, 0, holder.getTopMargin(), holder.getScrollOffset(), returnDuration, null);
                    }
                }
            }
            // Touches stay refused until resetTask runs, after these shorter animations have
            // ended.
            container.postDelayed(resetTask, resetDuration);
        }

        /**
         * 翻页
         */
        private void sendPageTurnEvent() {
            // Broadcasts the turn on the event bus with code 55001 and logs an analytics event
            // through MobclickAgent.
            EventMessage serviceFinishMessage = new EventMessage();
            serviceFinishMessage.setCode(55001);
            EventBusUtils.post(serviceFinishMessage);
            //-------------------- TJSDK --------------------
            MobclickAgent.onEvent(BaseApplication.getApplication(), "V084_Warmwords_content_Turnthepage_click");
            //-------------------- TJSDK --------------------
        }

        /**
         * Only when appended data is waiting, that is loadTarget above 0; busy stays set until the
         * posted fill runs.
         */
        private void postAutoLoad() {
            if (loadTarget > 0) {
                busy = true;
                container.postDelayed(autoLoadTask, 200);
            }
        }

        /**
         * Slides the previous card, parked above the view, down by scrollY from its margin;
         * ignored with an empty pool or while busy, and an upward move pins it at 0 once and is
         * then ignored.
         */
        public void onPullDown(int scrollY) {
            if (cachedHolders.isEmpty() || busy) return;
            T holder = visibleHolders.getFirst();
            if (scrollY < 0) {
                if (firstOffset <= 0) return;//向下拉的距离小于0
                scrollY = 0;
            }
            this.firstOffset = scrollY;
            int topMargin = holder.getTopMargin();
            layoutView(holder.getItemView(), scrollY + topMargin, 0);
        }

        /**
         * reset true turns back a page: currentIndex drops, the card at the new index slides from
         * its dragged position to 0 and upEndListener reshapes the lists, while every other card
         * is pushed one spacing step further down. false slides the first card back up to its
         * margin. For true the event is sent before the zero check.
         */
        public void resetUp(boolean reset) {//reset 往上滚
            if (reset) sendPageTurnEvent();
            if (firstOffset == 0) {
                return;//没有拖动偏移
            }
            T holder = visibleHolders.getFirst();
            if (reset) {
                log(TAGR, "resetHandUp onTouchEvent: ACTION_MOVE->往下滚" + cachedHolders.size());
                currentIndex -= 1;
                for (T hodler : visibleHolders) {
                    int layoutPosition = hodler.getLayoutPosition();
                    if (currentIndex == layoutPosition) {
                        animateHolder(hodler, holder.getTopMargin() + firstOffset, 0, scrollDuration, false, upEndListener);
                    } else if (reset) {
                        animateHolderWithOffset(hodler, 0, spacing, hodler.getTopMargin(), hodler.getScrollOffset(), returnDuration, null);
                    }
                }

            } else {
                log(TAGR, "resetHandUp onTouchEvent: ACTION_MOVE->往上滚" + cachedHolders.size());
                animateHolder(holder, holder.getTopMargin() + firstOffset, holder.getTopMargin(), scrollDuration, false, itemStartListener);
            }
            container.postDelayed(resetTask, resetDuration);
        }

        /**
         * Adding a view that already has a parent throws; such failures are printed and ignored.
         */
        private void addViewSafely(ViewGroup parent, View child, int atIndex) {
            try {
                parent.addView(child, atIndex, VerRecyclerView.getParams());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Only recomputes each holder's stored margin and scrollOffset; views move when
         * layoutItems or layoutView applies them. With 18 px spacing the slots are 0, 82 and 165
         * px with offsets 0, 18 and 36.
         */
        private void relayoutViews() {
            int index = 0;
            if (currentIndex == 0) {
                for (T holder : visibleHolders) {
                    holder.setTopMargin((int) (index * spacing * offsetMultiplier));
                    holder.setScrollOffset(index * spacing);
                    index += 1;
                }
            } else {
                // Away from the first page the first holder is the previous card, parked one card
                // height above the top at full scale.
                index = -1;
                for (T holder : visibleHolders) {
                    if (index == -1) {
                        holder.setTopMargin(-headerHeight);
                        holder.setScrollOffset(0);
                    } else {
                        holder.setTopMargin((int) (index * spacing * offsetMultiplier));
                        holder.setScrollOffset(index * spacing);
                    }
                    index += 1;
                }
            }
        }

        /**
         * Animates the card's top from from to to; with untove false the scrollOffset passed is 0,
         * so the card shows at full scale. A null listener falls back to itemStartListener so
         * animating is still set.
         */
        private void animateHolder(final T holder, int from, int to, int duration, final boolean untove, AnimatorListenerAdapter listener) {
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    layoutView(holder.getItemView(), value, untove ? value : 0);
                }
            });
            if (listener != null) {
                animator.addListener(listener);
            } else {
                animator.addListener(itemStartListener);
            }
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }

        /**
         * The top becomes offsetMultiplier * value plus the given base and scrollOffset value plus
         * its base, so scale follows position: animating 0 to 18 from bases 0 and 0 moves a card
         * to 82 px at scale 0.9.
         */
        private void animateHolderWithOffset(final T holder, int from, int to, final int scrollOffset, final int defaultScrollOffset, int duration, AnimatorListenerAdapter listener) {
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    layoutView(holder.getItemView(), (int) (offsetMultiplier * value + scrollOffset), value + defaultScrollOffset);
                }
            });
            if (listener != null) {
                animator.addListener(listener);
            } else {
                animator.addListener(itemStartListener);
            }
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }

        /**
         * Rebinds the first holder, attached ones before pooled ones, whose position equals the
         * argument; nothing happens if none does.
         */
        public void refreshHolder(int scrollY) {
            for (T holder : visibleHolders) {
                if (holder.getLayoutPosition() == scrollY) {
                    bindHolder(holder);
                    return;
                }
            }
            for (T holder : cachedHolders) {
                if (holder.getLayoutPosition() == scrollY) {
                    bindHolder(holder);
                    return;
                }
            }
        }

        public D getItem(int index) {
            return items.get(index);
        }

        /**
         * Only the current card is hit-tested; a custom finder replaces the built-in search, and
         * the found view's click runs through performClick.
         */
        public void onClick(int x, int y) {
            View view = null;
            ViewHolder currentHolder = null;
            for (T holder : visibleHolders) {
                if (holder.getLayoutPosition() == currentIndex) {
                    currentHolder = holder;
                    break;
                }
            }
            if (currentHolder != null) {
                if (clickViewFinder != null) {
                    view = clickViewFinder.find(currentHolder, x, y);
                } else {
                    view = findClickViewIn(currentHolder.getItemView(), x, y);
                }
                if (view != null) {
                    view.performClick();
                }
            }
            Log.d(VerRecyclerView.TAGR, "onClick: " + view + currentHolder + "\n" + x + "-" + y + " index " + currentIndex);
        }

        public void setClickViewFinder(FindClickViewCallBack clickViewFinder) {
            this.clickViewFinder = clickViewFinder;
        }

        /**
         * Depth-first: groups are not tested themselves, only their leaf descendants, and the
         * first hit in child order wins.
         */
        private View findClickViewIn(View itemView, int x, int y) {
            View view = null;
            if (itemView instanceof ViewGroup) {
                ViewGroup itemGroup = (ViewGroup) itemView;
                for (int i = 0; i < itemGroup.getChildCount(); i++) {
                    View child = itemGroup.getChildAt(i);
                    view = findClickViewIn(child, x, y);
                    if (view != null) {
                        return view;
                    }
                }
            } else {
                view = findClickView(itemView, x, y);
            }
            return view;
        }

        /**
         * container is null until setAdapter has attached one.
         */
        private void cancelCallbacks() {
            if (container != null) {
                container.removeCallbacks(autoLoadTask);
                container.removeCallbacks(resetTask);
            }
        }

        /**
         * Returns the adapter for chaining; reset() uses it so the following settle does not
         * return early.
         */
        public Adapter<T, D> setFirstOffset(int firstOffset) {
            this.firstOffset = firstOffset;
            return this;
        }
    }

    /**
     * Wraps one card view with its data position and stacking slot; topMargin and scrollOffset are
     * written by relayoutViews and read by the layout and scale code.
     */
    public static class ViewHolder {
        private View itemView;
        private SparseArray<View> viewCache;
        private int layoutPosition;
        private int topMargin;
        private int scrollOffset;

        public ViewHolder(View inflate) {
            itemView = inflate;
            viewCache = new SparseArray<>();
        }

        public int getScrollOffset() {
            return scrollOffset;
        }

        public void setScrollOffset(int scrollOffset) {
            this.scrollOffset = scrollOffset;
        }

        public int getLayoutPosition() {
            return layoutPosition;
        }

        public int getTopMargin() {
            return topMargin;
        }

        public void setLayoutPosition(int layoutPosition) {
            this.layoutPosition = layoutPosition;
        }

        public void setTopMargin(int topMargin) {
            this.topMargin = topMargin;
        }

        /**
         * Does nothing when the id is not found in the card.
         */
        public void setText(int id, CharSequence cs) {
            TextView view = itemView.findViewById(id);
            if (view != null) view.setText(cs);
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * Lookups are cached by id; a missing view is stored as null, which reads back as absent,
         * so it is searched for again next time.
         */
        public <T extends View> T findView(int textId) {
            View child = viewCache.get(textId);
            if (child == null) {
                child = itemView.findViewById(textId);
                viewCache.put(textId, child);
            }
            return (T) child;
        }

        @Override
        public String toString() {
            return "ViewHolder{" +
                    "layoutPosition=" + layoutPosition +
                    ", topMargin=" + topMargin +
                    '}';
        }

        /**
         * A null listener, or an id with no view, leaves the view untouched.
         */
        public void setClickListener(int id, OnClickListener clickListener) {
            if (clickListener != null) {
                View view = findView(id);
                if (view != null) {
                    view.setOnClickListener(clickListener);
                }
            }
        }
    }

    /**
     * Lets the owner choose the tapped view in the current card from screen coordinates.
     */
    public interface FindClickViewCallBack{
        <H extends ViewHolder> View find(H holder,int x,int y);

    }

    /**
     * Called when the card added after a page turn is bound to the last item.
     */
    public interface OnLoadMoreListener {
        void loadMore();
    }

    /**
     * Called once the refresh threshold is passed; the view stays refreshing and refuses touches
     * until smoothScrollToTop returns it to 0.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Returns the first touchable under root whose screen box holds the point, or null.
     */
    public static View findClickView(View root, int wx, int wy) {
        List<View> children = root.getTouchables();
        for (View child : children) {
            if (isTouchHit(child, wx, wy)) {
                return child;
            }
        }
        return null;
    }

    /**
     * The box comes from the on-screen position and measured size with edges included; views that
     * are not clickable never hit.
     */
    private static boolean isTouchHit(View child, int wx, int wy) {
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        int cl = location[0];
        int ct = location[1];
        int cr = cl + child.getMeasuredWidth();
        int cb = ct + child.getMeasuredHeight();
        boolean isHit = child.isClickable() && wy >= ct && wy <= cb && wx >= cl && wx <= cr;
        return isHit;
    }

}
