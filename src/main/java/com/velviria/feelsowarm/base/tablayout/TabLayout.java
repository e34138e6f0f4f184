package com.velviria.feelsowarm.base.tablayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部标签栏：一排标签加一条选中指示线，可绑定 ViewPager。
 * <p>
 * Tabs share the width equally (the row scrolls when they do not fit). The indicator sits at the
 * bottom under the selected tab; it is as wide as the tab unless a fixed width is set, and it is
 * drawn in one colour or in a horizontal gradient. With the switch animation on, the indicator
 * slides between tabs and follows the pager while it is dragged.
 */
public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: a text or a custom view, shown in its own tab view. */
    public static class Tab {
        private final TabLayout parent;
        private final TabView view;
        private CharSequence text;
        private View customView;
        private Object tag;
        private int position = -1;

        Tab(TabLayout parent) {
            this.parent = parent;
            this.view = new TabView(parent.getContext(), this);
        }

        public Tab setCustomView(View customView) {
            this.customView = customView;
            view.update();
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            view.update();
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        /** Index in the tab row; -1 before the tab is added. */
        public int getPosition() {
            return position;
        }

        /** The view that shows this tab in the row. */
        public View getView() {
            return view;
        }

        public boolean isSelected() {
            return parent.getSelectedTabPosition() == position && position >= 0;
        }

        public void select() {
            parent.selectTab(this);
        }
    }

    /** Holds a tab's custom view, or a text view for its text; a tap selects the tab. */
    static final class TabView extends LinearLayout {
        private final Tab tab;
        private final TextView textView;

        TabView(Context context, Tab tab) {
            super(context);
            this.tab = tab;
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextSize(15);
            setGravity(Gravity.CENTER);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, 0, padding, 0);
            setOnClickListener(v -> this.tab.select());
        }

        void update() {
            View custom = tab.customView;
            // the custom view replaces the text view
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child != textView && child != custom) {
                    removeViewAt(i);
                }
            }
            if (custom != null) {
                if (custom.getParent() != this) {
                    if (custom.getParent() instanceof ViewGroup) {
                        ((ViewGroup) custom.getParent()).removeView(custom);
                    }
                    addView(custom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
                textView.setVisibility(GONE);
            } else {
                textView.setVisibility(tab.text == null ? GONE : VISIBLE);
                textView.setText(tab.text);
            }
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selectedTab;

    private ColorStateList tabTextColors;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();
    private int indicatorHeight;
    private int indicatorWidth = -1;
    private int indicatorColor = 0xFFFF4A7E;
    private int gradientStart;
    private int gradientEnd;
    private boolean gradient;
    private float radiusX;
    private float radiusY;
    private boolean needSwitchAnimation;
    private boolean pageTitleVisible = true;

    // indicator position: index of the tab it starts at plus the fraction moved to the next one
    private float indicatorPosition;
    private ValueAnimator indicatorAnimator;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabSelectedListener pagerTabListener;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    // ---- tabs ----

    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(@NonNull Tab tab) {
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(@NonNull Tab tab, boolean setSelected) {
        tab.position = tabs.size();
        tabs.add(tab);
        tab.view.update();
        applyTextColor(tab, false);
        strip.addView(tab.view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (setSelected) {
            selectTab(tab);
        }
    }

    public void removeAllTabs() {
        strip.removeAllViews();
        for (Tab tab : tabs) {
            tab.position = -1;
        }
        tabs.clear();
        selectedTab = null;
        indicatorPosition = 0;
        invalidate();
    }

    @Nullable
    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public int getSelectedTabPosition() {
        return selectedTab == null ? -1 : selectedTab.position;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.remove(listener);
    }

    void selectTab(Tab tab) {
        if (tab == null || tab.position < 0) {
            return;
        }
        Tab previous = selectedTab;
        if (previous == tab) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        if (previous != null) {
            applyTextColor(previous, false);
            previous.view.setSelected(false);
        }
        applyTextColor(tab, true);
        tab.view.setSelected(true);
        moveIndicatorTo(tab.position);
        if (previous != null) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabUnselected(previous);
            }
        }
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            l.onTabSelected(tab);
        }
    }

    // ---- look ----

    /** Text colours of the text tabs (custom views style themselves). */
    public void setTabTextColors(int normalColor, int selectedColor) {
        tabTextColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{selectedColor, normalColor});
        for (Tab tab : tabs) {
            applyTextColor(tab, tab == selectedTab);
        }
    }

    private void applyTextColor(Tab tab, boolean selected) {
        if (tabTextColors != null) {
            tab.view.textView.setTextColor(selected ? tabTextColors.getColorForState(
                    new int[]{android.R.attr.state_selected}, Color.BLACK) : tabTextColors.getDefaultColor());
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorColor = color;
        gradient = false;
        invalidate();
    }

    /** Indicator drawn in a horizontal gradient from startColor to endColor ("#RRGGBB"). */
    public void setSelectedTabIndicatorGradientColor(String startColor, String endColor) {
        gradientStart = Color.parseColor(startColor);
        gradientEnd = Color.parseColor(endColor);
        gradient = true;
        invalidate();
    }

    /** Indicator height in px; 0 hides it. */
    public void setSelectedTabIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    /** Fixed indicator width in px, centred under the tab; a negative width follows the tab. */
    public void setSelectedTabIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    public void setSelectedTabIndicatorRadius(float rx, float ry) {
        radiusX = rx;
        radiusY = ry;
        invalidate();
    }

    /** Whether the indicator slides between tabs and follows a dragged pager. */
    public void setNeedSwitchAnimation(boolean needSwitchAnimation) {
        this.needSwitchAnimation = needSwitchAnimation;
    }

    /** Whether tabs made by setupWithViewPager take the pager's page titles. */
    public void setPageTitleVisible(boolean visible) {
        this.pageTitleVisible = visible;
    }

    // ---- indicator ----

    private void moveIndicatorTo(int position) {
        if (indicatorAnimator != null) {
            indicatorAnimator.cancel();
        }
        if (!needSwitchAnimation || !isLaidOut()) {
            indicatorPosition = position;
            invalidate();
            scrollToTab(position);
            return;
        }
        indicatorAnimator = ValueAnimator.ofFloat(indicatorPosition, position);
        indicatorAnimator.setDuration(200);
        indicatorAnimator.addUpdateListener(animation -> {
            indicatorPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        indicatorAnimator.start();
        scrollToTab(position);
    }

    private void scrollToTab(int position) {
        View child = strip.getChildAt(position);
        if (child != null) {
            int target = child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
            smoothScrollTo(Math.max(0, target), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (indicatorHeight <= 0 || tabs.isEmpty() || selectedTab == null) {
            return;
        }
        int index = (int) Math.floor(indicatorPosition);
        float fraction = indicatorPosition - index;
        View from = strip.getChildAt(Math.max(0, Math.min(index, strip.getChildCount() - 1)));
        View to = strip.getChildAt(Math.max(0, Math.min(index + 1, strip.getChildCount() - 1)));
        if (from == null || to == null) {
            return;
        }
        float fromCenter = from.getLeft() + from.getWidth() / 2f;
        float toCenter = to.getLeft() + to.getWidth() / 2f;
        float center = fromCenter + (toCenter - fromCenter) * fraction;
        float width = indicatorWidth >= 0 ? indicatorWidth : from.getWidth() + (to.getWidth() - from.getWidth()) * fraction;
        float bottom = getHeight() - getPaddingBottom();
        indicatorRect.set(center - width / 2f, bottom - indicatorHeight, center + width / 2f, bottom);
        if (gradient) {
            indicatorPaint.setShader(new LinearGradient(indicatorRect.left, 0, indicatorRect.right, 0,
                    gradientStart, gradientEnd, Shader.TileMode.CLAMP));
        } else {
            indicatorPaint.setShader(null);
            indicatorPaint.setColor(indicatorColor);
        }
        canvas.drawRoundRect(indicatorRect, radiusX, radiusY, indicatorPaint);
    }

    // ---- ViewPager ----

    /**
     * Makes one tab per page (titled with the page titles unless page titles are turned off) and
     * keeps tab and page selection in step both ways.
     */
    public void setupWithViewPager(@Nullable ViewPager pager) {
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (pagerTabListener != null) {
            removeOnTabSelectedListener(pagerTabListener);
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        removeAllTabs();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Tab tab = newTab();
                if (pageTitleVisible) {
                    tab.setText(adapter.getPageTitle(i));
                }
                addTab(tab, i == pager.getCurrentItem());
            }
        }
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (needSwitchAnimation && (indicatorAnimator == null || !indicatorAnimator.isRunning())) {
                    indicatorPosition = position + positionOffset;
                    invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
                Tab tab = getTabAt(position);
                if (tab != null && tab != selectedTab) {
                    tab.select();
                }
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        pagerTabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                if (viewPager != null && viewPager.getCurrentItem() != tab.getPosition()) {
                    viewPager.setCurrentItem(tab.getPosition(), needSwitchAnimation);
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        };
        addOnTabSelectedListener(pagerTabListener);
    }
}
