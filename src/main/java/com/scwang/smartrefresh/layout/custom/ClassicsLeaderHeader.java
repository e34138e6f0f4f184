/*
 * Pull-down header that stacks a looping Lottie animation above a two-line text prompt, and
 * rewrites the prompt for each refresh state, including the rank-level states that
 * RankLevelHeader's drag logic sets. The animation sits on its last frame while idle. It plays
 * from onStartAnimator until onFinish cancels it, and onStateChanged resets it to the last frame
 * when a new pull begins. It reports the Translate spinner style, so a wrapping RankLevelHeader
 * moves it by translationY as the drag offset changes.
 */
package com.scwang.smartrefresh.layout.custom;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsLeaderHeader extends LinearLayout implements RefreshHeader {

    private TextView tipText;
    private LottieAnimationView lottieView;
    /**
     * Text appended to the ReleaseToRefresh and ReleaseToRankLevel prompts.
     */
    private String enterSuffix = "";

    /**
     * The one- and two-argument constructors delegate here, so initView runs once per instance.
     */
    public ClassicsLeaderHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ClassicsLeaderHeader(Context context) {
        this(context,null);
    }

    public ClassicsLeaderHeader(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        tipText = new TextView(context);
        tipText.setLines(2);

        lottieView = new LottieAnimationView(context);
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.setAnimation("loading.json");
        lottieView.setImageAssetsFolder("images/");
        // Progress 1 parks the animation on its final frame until onStartAnimator plays it.
        lottieView.setProgress(1f);

        tipText.setGravity(Gravity.CENTER);
        tipText.setTextSize(12);
        tipText.setTextColor(Color.parseColor("#ffcccccc"));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // The negative top margin pulls the text 5dp up into the bottom of the 60dp animation box,
        // tightening the gap between the two views.
        params.topMargin = DensityUtil.dp2px(-5);

        // The animation is added first, with a fixed 60dp height, so it sits above the text in the
        // vertical layout.
        addView(lottieView, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(60));
        addView(tipText, params);

        // The 50dp minimum height and the 4dp bottom padding keep the text off the header's bottom
        // edge.
        setMinimumHeight(DensityUtil.dp2px(50));
        setPadding(0, 0, 0, DensityUtil.dp2px(4));
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        // The animation loops indefinitely, because its repeat count is INFINITE, until onFinish
        // cancels it.
        lottieView.playAnimation();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        lottieView.cancelAnimation();
        return 0;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Every state without its own case clears the prompt. Listing the default label first in
        // the switch does not change which case matches.
        switch (newState) {
            default:
                tipText.setText("");
                break;
            case PullDownToRefresh:
            case RankLevelPullDownToRefresh:
                // Resetting to the last frame returns a cancelled animation to its idle frame when
                // a new pull starts, whether a normal pull or one made at rank level.
                lottieView.setProgress(1f);
                tipText.setText("下拉刷新");
                break;
            case RankLevelReleaseToRefresh:
                tipText.setText("松开刷新");
                break;
            case ReleaseToRefresh:
                tipText.setText("松开立即刷新,继续下拉进入" + enterSuffix);
                break;
            case Refreshing:
            case RankLevelRefreshing:
                tipText.setText("正在刷新");
                break;
            case ReleaseToRankLevel:
                tipText.setText("松开进入" + enterSuffix);
                break;
        }

    }


    /**
     * Lets callers set the animation frame by hand, for example from drag progress. Values follow
     * Lottie's 0 to 1 progress range.
     */
    public void setLottieAnimationProgress(float progress) {
        if (lottieView != null) {
            lottieView.setProgress(progress);
        }
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // With Translate, RankLevelHeader.moveHeader shifts this view by translationY, and
        // RankLevelHeader.onInitialized first raises it by its own height.
        return SpinnerStyle.Translate;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }
}
