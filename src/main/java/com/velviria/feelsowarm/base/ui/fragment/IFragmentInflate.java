package com.velviria.feelsowarm.base.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

//用于控制Fragment状态
public interface IFragmentInflate {

    //绘制View
    @NonNull
    View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    //查找View
    void onFindViews(View rootView);

    //绑定内容
    void onBindContent();
}
