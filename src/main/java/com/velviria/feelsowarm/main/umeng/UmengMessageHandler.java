package com.velviria.feelsowarm.main.umeng;

import android.content.Context;

import com.velviria.core.action.messagehandle.BaseMessageHandler;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.util.DensityUtils;

public class UmengMessageHandler extends BaseMessageHandler {

    @Override
    public void openInnerUrl(Context context, String uri) {
        // 内部链接跳取wap
        WebBrowserActivity.startWebBrowserWithTitle(context, uri, "nuanliu", null);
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
