package com.velviria.feelsowarm.accompany.wigdet.rank;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * 内部接口
 */
public interface RefreshInternal extends OnStateChangedListener {
    /**
     * Implementations must never return null here. Apart from the callbacks below, every
     * implementer also receives refresh state changes through the inherited onStateChanged, with
     * both states non-null.
     */
    @NonNull
    View getView();

    /**
     * 刷新控件初始化
     *
     * @param height       RefreshHeader 的显示高度
     * @param extendHeight RefreshHeader 的最大拉伸高度
     */
    void onInitialized(int height, int extendHeight);

    /**
     * 开始动画
     *
     * @param height       RefreshHeader 的显示高度
     * @param extendHeight RefreshHeader 的最大拉伸高度
     */
    void onStartAnimator(int height, int extendHeight);

    /**
     * 在动画结束时回调
     * @param success 数据是否刷新成功
     * @return 动画执行时间
     */
    int onFinish(boolean success);

    /**
     * 手指拖动下拉
     * @param isDragging 是否被拖动（手指已经松开 = false）
     * @param percent  下拉百分比
     * @param offset 下拉的偏移量
     * @param height RefreshHeader 的显示高度
     * @param extendHeight RefreshHeader 的最大拉伸高度
     */
    void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight);

    /**
     * 手指松开
     * @param height RefreshHeader 的显示高度
     * @param extendHeight RefreshHeader 的最大拉伸高度
     */
    void onReleased(int height, int extendHeight);
}
