package com.velviria.core.action.messagehandle;

import android.content.Context;
import android.graphics.Bitmap;

import com.velviria.core.action.image.BitmapLoader;
import com.velviria.core.action.model.AppInfo;
import com.velviria.core.action.utils.AppUtils;

/**
 * 消息分发处理器：本类将响应动作分发出去
 */
public class MessageDispatcher {

    private static MessageDispatcher instance;
    private IMessageHandlerBiz bizHandler;
    private boolean confirmDownloadEnabled;
    private boolean confirmDownloadConfigured;

    public MessageDispatcher() {
        confirmDownloadEnabled = true;
        confirmDownloadConfigured = false;
    }

    /**
     * 设置自定义的消息体处理器
     *
     * @param bizHandler
     */
    public void setBizHandler(IMessageHandlerBiz bizHandler) {
        this.bizHandler = bizHandler;
    }

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    /**
     * 设置是否弹出应用下载确认对话框。
     * 默认 true，弹框
     *
     * @param confirmDownload 对其是否确认下载
     */
    public void setConfirmDownload(boolean confirmDownload) {
        confirmDownloadEnabled = confirmDownload;
        confirmDownloadConfigured = true;
    }

    public Bitmap loadBitmap(Context context, String url) {
        BitmapLoader loader = new BitmapLoader(context);
        return loader.load(url);
    }

    /**
     * 按 action_type 分发Action，data 为对应动作所需的数据。
     *
     * @param context
     * @param action_type
     * @param data
     */
    public void dispatchMessage(Context context, String action_type, String data) {

        if (bizHandler == null) {
            bizHandler = new DefaultMessageHandler();
        }

        try {
            switch (Integer.parseInt(action_type)) {
                case 101:
                    bizHandler.launchApp(context);

                    break;
                case 102:
                    bizHandler.openInnerUrl(context, data);

                    break;
                case 103:
                    bizHandler.openUrl(context, data);

                    break;

                case 104:
                    bizHandler.openBaoku(context, data);
                    break;

                case 105:
                    bizHandler.openMarket(context, data);

                    break;

                case 106:
                    if (isAppInfoValid(data)) {
                        if (confirmDownloadEnabled && confirmDownloadConfigured && !isAppAlreadyInstalled(context, data)) {
                            return;
                        }
                        bizHandler.openDownLoadApp(context, data, confirmDownloadEnabled);
                    }

                    break;

                case 107:
                    bizHandler.openTipDialog(context, data);

                    break;

                case 108:
                    bizHandler.openCustomerEvent(context, data);

                    break;
                case 110:
                    bizHandler.openInnerMoudle(context, data);

                    break;
                case 111:
                    bizHandler.openUrlWithScreenLock(context, data);
                    break;
                case 112:
                    bizHandler.openInnerMoudleWithScreenLock(context, data);
                    break;
                case 1000:
                    bizHandler.onRemedyScreenLock(context, data);

                    break;

                default:
                    break;
            }

        } catch (NumberFormatException e) {
            // Do nothing.
        }
    }

    private boolean isAppInfoValid(String s) {
        return AppInfo.parse(s) != null;
    }

    private boolean isAppAlreadyInstalled(Context context, String appInfoStr) {
        AppInfo app = AppInfo.parse(appInfoStr);
        if (app == null) {
            return false;
        }
        if (AppUtils.shouldDownload(context, app)) {
            return true;
        }
        AppUtils.handleInstalledApp(context, app);
        return false;
    }

}
