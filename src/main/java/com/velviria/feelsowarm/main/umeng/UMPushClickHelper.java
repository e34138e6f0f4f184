/*
 * Handles taps on Umeng push notifications. A go_custom message whose extra holds a val JSON
 * object is parsed for systemType, skip_url and id, which go to ImMessageReceiver.openPage.
 * Messages of any other type, and go_custom messages without val, go to the default click handler
 * kept by UmengPushManager.
 */
package com.velviria.feelsowarm.main.umeng;

import android.content.Context;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.main.push.ImMessageReceiver;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class UMPushClickHelper implements UHandler {

    @Override
    public void handleMessage(Context context, UMessage uMessage) {
        if (TextUtils.equals("go_custom", uMessage.after_open)) {
            Map<String, String> extras = uMessage.extra;
            if (!extras.containsKey("val")) {
                // 使用默认点击处理
                UmengPushManager.getInstance().getNotificationClickHandler().handleMessage(context, uMessage);
                return;
            }
            Map valMap = GsonHolder.fromJson(extras.get("val"), Map.class);
            // An unparsable or empty val, or an empty systemType below, ends handling with no page
            // opened and no fallback to the default handler.
            if (valMap == null || valMap.size() == 0) {
                return;
            }
            String systemType = (String) valMap.get("systemType");
            String skipUrl = (String) valMap.get("skip_url");
            String id = (String) valMap.get("id");
            if (TextUtils.isEmpty(systemType)){
                return;
            }
            ImMessageReceiver.getInstance().openPage(systemType, skipUrl, id);
        } else {
            // 使用默认点击处理
            UmengPushManager.getInstance().getNotificationClickHandler().handleMessage(context, uMessage);
        }
    }
}
