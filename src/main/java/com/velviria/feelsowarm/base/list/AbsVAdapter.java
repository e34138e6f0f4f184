package com.velviria.feelsowarm.base.list;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;

/**
 * 抽代理类的Adapter
 * Adapter 封装
 */
public abstract class AbsVAdapter<T, VH extends RecyclerView.ViewHolder> extends DelegateAdapter.Adapter<VH> {
}
