/*
 * Adapts BaseMessageHandler for Umeng messages. Inner links open in the in-app web browser, tagged
 * with the app spell name and product id. Market requests open the store through DensityUtils
 * whatever package name is given, while custom events and inner module requests keep the base
 * behaviour.
 */
package com.velviria.feelsowarm.main.umeng;

import android.content.Context;

import com.velviria.core.action.messagehandle.BaseMessageHandler;
import com.velviria.feelsowarm.base.util.AppUtils;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.util.DensityUtils;
import oms.mmc.web.WebIntentParams;

public class UmengMessageHandler extends BaseMessageHandler {

    @Override
    public void openInnerUrl(Context context, String uri) {
        // 内部链接跳取wap; the page pays (MMCOnlinePay) as this app's product
        WebIntentParams params = new WebIntentParams();
        params.setUrl(uri);
        params.setAppSpell("nuanliu");
        params.setProductId(AppUtils.getProductId());
        WebBrowserActivity.launchWebBrowser(context, params);
    }

    @Override
    public void openCustomerEvent(Context context, String content) {
        super.openCustomerEvent(context, content);
    }

    @Override
    public void openInnerMoudle(Context context, String content) {
        super.openInnerMoudle(context, content);
    }

    @Override
    public void openMarket(Context context, String packageName) {
        DensityUtils.goToMarket(context);
    }
}
