/*
 * Demo screen for the MVP base: createPresenter supplies a DemoMvpPresenter, initData asks it to
 * load data, and the presenter reports back through onLoadingDataSuccess, which writes the number
 * into the title view, or onLoadingDataFailure, which only logs.
 */
package com.velviria.feelsowarm.mine.activity;

import android.annotation.SuppressLint;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.mvp.BasePresenter;
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpActivity;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.presenter.DemoMvpProtocol;
import com.velviria.feelsowarm.mine.presenter.DemoMvpPresenter;

import oms.mmc.util.LogUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Demo
 */
public class DemoMvpActivity extends BaseWarmFeelingMvpActivity
        implements DemoMvpProtocol.View {

    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demo_mvp;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        // titleView has to be found before loadDemoData is called, because a success callback
        // writes to it.
        titleView = findViewById(R.id.tv_title);

        ((DemoMvpProtocol.Presenter) presenter).loadDemoData();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onLoadingDataSuccess(long result) {
        // The result is logged at debug level and then shown in the title.
        LogUtil.debug("[onLoadingDataSuccess] result : " + result);
        titleView.setText("This is Demo , result: "+result);
    }

    @Override
    public void onLoadingDataFailure() {
        LogUtil.error("[onLoadingDataFailure]");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        titleView = null;
    }

    @NotNull
    public DemoMvpProtocol.Presenter newPresenter() {
        // Passes this activity as the view the presenter reports to.
        return new DemoMvpPresenter(this);
    }

    @NotNull
    @Override
    public BasePresenter createPresenter() {
        // The presenter comes from newPresenter as a DemoMvpPresenter bound to this view. The
        // cast to DemoMvpProtocol.Presenter in initData relies on that.
        return newPresenter();
    }

}
