package com.talvavan.pay.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvavan.pay.PayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import oms.mmc.pay.wxpay.WxPayCallbackHolder;

/**
 * WeChat's pay result page (the app's wxapi.WXPayEntryActivity extends it). It has no screen of
 * its own: it reads the result WeChat sends back, hands it to the waiting pay callback (the talvavan
 * pay screen's, else the MMC pay SDK's) and closes.
 */
public class WXPayActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = PayHelper.createWxApi(this, PayHelper.getWxPayId(this), false, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * errCode 0 is paid, -2 cancelled by the user, anything else failed.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            oms.mmc.pay.wxpay.OnWXPayEntryaCallBack callBack = WXPayCallBackInstance.getInstance().getCallBack();
            if (callBack == null) {
                callBack = WxPayCallbackHolder.getInstance().getCallback();
            }
            if (callBack != null) {
                String number = resp instanceof PayResp ? ((PayResp) resp).prepayId : null;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    callBack.onPaySuccessed(number);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    callBack.onPayCancel(number);
                } else {
                    callBack.onPayFailture(number, String.valueOf(resp.errCode));
                }
            }
        }
        finish();
    }
}
