/*
 * Serves as a SmartRefreshLayout header that shows a text prompt while pulling and a looping
 * Lottie animation while refreshing, and can turn a long pull into opening a leader board instead.
 * The refresh layout drives it through the RefreshHeader callbacks. onMoving raises
 * wantToOpenLeaderBoard once the pull reaches 70 percent and tells the attached
 * NestLeaderBoardLayout to expand. While the flag is set, onReleased ends the refresh at once and
 * onStartAnimator and onFinish skip the animation; onFinish then clears the flag. The leader board
 * path only runs after setEnableLeaderBoard(true), and it expands something only after
 * setLeaderBoardLayout.
 */
package com.velviria.feelsowarm.discover.ui;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.service.warm.WarmService;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 描述：排行榜下拉刷新
 */

public class ClassicsSimpleHeader extends LinearLayout implements RefreshHeader {

    private TextView statusText;

    private LottieAnimationView loadingAnimation;

    /**
     * Last state recorded by onStateChanged; onMoving reads it to tell whether the release prompt
     * is showing.
     */
    private RefreshState state;

    /**
     * Optional. When null, a 70 percent pull still sets the flag and still ends the refresh on
     * release, but nothing expands.
     */
    private NestLeaderBoardLayout leaderBoardLayout;
    //下拉刷新的时候, 可以选择展开排行榜
    private boolean wantToOpenLeaderBoard = false;
    /**
     * Off by default, so pulls behave as plain refreshes until setEnableLeaderBoard(true) is
     * called.
     */
    private boolean enableLeaderBoard = false;

    /**
     * Looked up from the component Router by the interface's simple class name.
     */
    private WarmService warmService;

    public ClassicsSimpleHeader(Context context) {
        super(context);
        initView(context);
    }

    public ClassicsSimpleHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClassicsSimpleHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns this so it can be chained with setEnableLeaderBoard.
     */
    public ClassicsSimpleHeader setLeaderBoardLayout(NestLeaderBoardLayout layout) {
        leaderBoardLayout = layout;
        return this;
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        warmService = (WarmService) Router.getInstance().getService(WarmService.class.getSimpleName());
        setGravity(Gravity.CENTER);
        statusText = new TextView(context);
        loadingAnimation = new LottieAnimationView(context);
        // Loops until onFinish cancels it; the JSON comes from the app assets, and its images come
        // from the images/ folder there.
        loadingAnimation.setRepeatCount(LottieDrawable.INFINITE);
        loadingAnimation.setAnimation("loading.json");
        loadingAnimation.setImageAssetsFolder("images/");
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // A negative 3dp margin pulls the status text slightly upward. The animation gets a fixed
        // 40dp height, and the header is at least 50dp tall.
        lp.topMargin = DensityUtil.dp2px(-3);
        addView(statusText, lp);
        addView(loadingAnimation, LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(40f));
        setMinimumHeight(DensityUtil.dp2px(50));
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // FixedBehind keeps the header still behind the content while the content slides down to
        // uncover it.
        return SpinnerStyle.FixedBehind;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // When the pull is turning into opening the leader board, no loading animation is started.
        if (!getIsWantToOpenLeaderBoard()) {
            loadingAnimation.playAnimation();
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (!getIsWantToOpenLeaderBoard()) {
            loadingAnimation.cancelAnimation();
        }
        // Cleared after every finish so the next pull starts as an ordinary refresh.
        wantToOpenLeaderBoard = false;
        return 0;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Pulling shows the text prompt and hides the animation, and Refreshing swaps them.
        // ReleaseToRefresh only changes the text, because the prompt is already visible from the
        // pulling state.
        switch (newState) {
            case None:
                state = RefreshState.None;
            case PullDownToRefresh:
                state = RefreshState.PullDownToRefresh;
                statusText.setText("下拉刷新");
                loadingAnimation.setVisibility(GONE);
                statusText.setVisibility(VISIBLE);
                break;
            case ReleaseToRefresh:
                state = RefreshState.ReleaseToRefresh;
                statusText.setText("释放即可刷新");
                break;
            case Refreshing:
                state = RefreshState.Refreshing;
                statusText.setText("正在刷新");
                loadingAnimation.setVisibility(VISIBLE);
                statusText.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // A pull that opened the leader board has its refresh finished right after release.
        if (getIsWantToOpenLeaderBoard()) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // Fires once per pull, because the flag blocks repeats until onFinish clears it. Example:
        // at percent 0.75, while dragging and enabled, the board expands; at 0.5 it does not.
        if (percent >= 0.7f && !wantToOpenLeaderBoard && isDragging && enableLeaderBoard) {
            wantToOpenLeaderBoard = true;
            if (leaderBoardLayout != null) {
                leaderBoardLayout.expandLeaderBoard();
            }
        } else if (percent <= 0.7f && isDragging && state == RefreshState.ReleaseToRefresh) {
            statusText.setText("释放即可刷新");
        }
    }

    public ClassicsSimpleHeader setEnableLeaderBoard(boolean enableLeaderBoard) {
        this.enableLeaderBoard = enableLeaderBoard;
        return this;
    }

    public boolean getIsWantToOpenLeaderBoard() {
        return wantToOpenLeaderBoard;
    }
}
