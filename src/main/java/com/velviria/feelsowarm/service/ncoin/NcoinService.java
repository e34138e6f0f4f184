package com.velviria.feelsowarm.service.ncoin;

import android.app.Activity;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.service.pay.PayCallback;

import org.json.JSONObject;

/**
 * Coins (the in-app currency): the wallet screens and the payment of a recharge order, registered
 * by the ncoin module.
 */
public interface NcoinService {

    Class<? extends BaseWarmFeelingFragment> getNcoinFragmentClass();

    void goNcoinActivity(Activity context);

    void goRechargeActivity(Activity activity, int requestCode);

    /**
     * Pays the order (the server's answer to a recharge order) with WeChat.
     */
    void wxpay(Activity activity, JSONObject order, PayCallback callback);

    void alipay(Activity activity, JSONObject order, PayCallback callback);
}
