/*
 * Demo presenter: passes its view to the base class. loadDemoData is empty, so neither view
 * callback is ever invoked.
 */
package com.velviria.feelsowarm.mine.presenter;

import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl;

import org.jetbrains.annotations.NotNull;

public class DemoMvpPresenter extends BasePresenterImpl<DemoMvpProtocol.View> implements DemoMvpProtocol.Presenter {

    public DemoMvpPresenter(@NotNull DemoMvpProtocol.View view) {
        super(view);
    }

    @Override
    public void loadDemoData() {
    }

}
