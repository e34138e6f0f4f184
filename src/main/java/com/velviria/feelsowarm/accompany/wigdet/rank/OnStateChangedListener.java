/*
 * Callback that receives the previous and the new RefreshState from the smartrefresh library each
 * time a refresh state changes.
 */
package com.velviria.feelsowarm.accompany.wigdet.rank;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * 刷新状态发生改变
 */

public interface OnStateChangedListener {

    void onStateChanged(@NonNull RefreshState oldState, @NonNull RefreshState newState);
}
