/*
 * Pairs a view contract, which is told either a long result or a failure, with a presenter
 * contract that starts the loading.
 */
package com.velviria.feelsowarm.mine.presenter;

import com.velviria.feelsowarm.base.core.mvp.BasePresenter;
import com.velviria.feelsowarm.base.core.mvp.BaseView;

/**
 * 合约类：模板
 */
public interface DemoMvpProtocol {

    public interface View extends BaseView {

        void onLoadingDataSuccess(long value);

        void onLoadingDataFailure();
    }

    public interface Presenter extends BasePresenter {

        void loadDemoData();
    }

}
