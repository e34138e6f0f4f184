/*
 * Gives other modules access to coin features through NcoinService: it returns the main coin
 * fragment class and opens the coin main and recharge pages by router URI. WeChat and Alipay
 * payments go to a new PayManager for each call.
 */
package com.velviria.feelsowarm.ncoin.service;

import android.app.Activity;
import android.os.Bundle;

import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.ncoin.pay.PayManager;
import com.velviria.feelsowarm.ncoin.fragment.MainFragment;
import com.velviria.feelsowarm.service.ncoin.NcoinService;
import com.velviria.feelsowarm.service.pay.PayCallback;

import org.json.JSONObject;

/**
 * 暴露服务接口给A层调用
 */
public class NcoinServiceImpl implements NcoinService {

    @Override
    public Class<? extends BaseWarmFeelingFragment> getNcoinFragmentClass() {
        return MainFragment.class;
    }

    @Override
    public void goNcoinActivity(Activity context) {
        UIRouter.getInstance().openUri(context, "NL://ncoin/main", null);
    }

    @Override
    public void goRechargeActivity(Activity activity, int requestCode) {
        Bundle data = new Bundle();
        // The requestCode is not used as an activity request code; it travels as the key_pay_type
        // extra for the recharge page to read from its bundle.
        data.putInt("key_pay_type", requestCode);
        UIRouter.getInstance().openUri(activity, "NL://ncoin/recharge", data);
    }

    @Override
    public void wxpay(Activity activity, JSONObject object, PayCallback callback) {
        // A new PayManager per call means each payment has its own handler and stored callback, so
        // two payments cannot overwrite each other's callback.
        new PayManager().payWechat(activity, object, callback);
    }

    @Override
    public void alipay(Activity activity, JSONObject object, PayCallback callback) {
        // The PayManager is created here, so the caller's thread must have a Looper, and that
        // thread receives the Alipay result.
        new PayManager().payAlipay(activity, object, callback);
    }
}
