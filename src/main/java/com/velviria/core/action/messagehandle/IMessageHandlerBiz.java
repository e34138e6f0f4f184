package com.velviria.core.action.messagehandle;

import android.content.Context;

/**
 * 消息动作处理：MessageDispatcher 按推送消息的 action_type 调用对应的方法，data 为该动作的数据。
 */
public interface IMessageHandlerBiz {

    /** 101 打开应用 */
    void launchApp(Context context);

    /** 102 应用内打开网页 */
    void openInnerUrl(Context context, String url);

    /** 103 浏览器打开网页 */
    void openUrl(Context context, String url);

    /** 104 打开宝库（应用推荐页） */
    void openBaoku(Context context, String data);

    /** 105 打开应用市场 */
    void openMarket(Context context, String packageName);

    /** 106 下载应用，data 为应用信息（AppInfo） */
    void openDownLoadApp(Context context, String data, boolean confirmDownload);

    /** 107 弹出提示框 */
    void openTipDialog(Context context, String data);

    /** 108 自定义事件 */
    void openCustomerEvent(Context context, String content);

    /** 110 打开应用内模块 */
    void openInnerMoudle(Context context, String content);

    /** 111 锁屏时打开网页 */
    void openUrlWithScreenLock(Context context, String url);

    /** 112 锁屏时打开应用内模块 */
    void openInnerMoudleWithScreenLock(Context context, String content);

    /** 1000 锁屏补救 */
    void onRemedyScreenLock(Context context, String data);
}
