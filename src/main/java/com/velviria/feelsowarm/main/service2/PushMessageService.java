/*
 * Receives messages from the mcssdk push service and lets the base PushService handle each one
 * before logging its content. The pass-through overload gives the base class the application
 * context.
 */
package com.velviria.feelsowarm.main.service2;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;

import oms.mmc.util.LogUtil;

public class PushMessageService extends PushService {

    /**
     * 一条push消息抵达之后，会回调这个方法
     *
     * @param message 消息实体
     */
    @Override
    public void processMessage(Context context, AppMessage message) {
        super.processMessage(context,message);
        LogUtil.info("feelsowarmLog", message.getContent());
    }

    /**
     * 透传消息处理
     */
    @Override
    public void processMessage(Context context, com.coloros.mcssdk.mode.SptDataMessage messageBean) {
        super.processMessage(context.getApplicationContext(), messageBean);
        LogUtil.info("feelsowarmLog", "透传消息处理 .processMessage" + messageBean.getContent());
    }
}
