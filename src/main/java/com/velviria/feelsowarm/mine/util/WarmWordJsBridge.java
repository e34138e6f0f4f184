package com.velviria.feelsowarm.mine.util;

/**
 * The calls the app's H5 pages make through the JS bridge (postMessage of MMCWKEventClient) beyond
 * the SDK's own: JsCallJavaHandler runs only the methods declared on a bridge interface its
 * class implements, so WarmWordJavascriptInterface answers each of these.
 */
public interface WarmWordJsBridge {

    void handlePrivateChat(String param, String methodId);

    void handleCancelAccountSuccess(String param);

    void handleCompanyEvaluate(String param, String methodId);

    void handleAnotherCompanyOrder(String param, String methodId);

    void handleEnterCompanyRoom(String param, String methodId);

    void handleRequestCompany(String param, String methodId);

    void handleGetCallingOrder(String methodId);

    void getUserMessage(String methodId);

    void getLiveRoomInfo(String methodId);

    void getAppVersion(String methodId);

    void handleUpdateApp(String callbackId);

    void handleOpenPraise(String callbackId);

    void handlePullGiftBar(String param, String methodId);

    void wxPay(String param, String methodId);

    void handleSendBarSetting(String param, String methodId);

    void handleUpdateUserInfo(String param, String methodId);

    void handleUpdateUserShowSelfGuard(String param, String methodId);

    void handleUpdateBackUrl(String param, String methodId);

    void handleOpenNewComerPackage(String methodId);

    void handleOpenProfilePage(String methodId);

    void handleOpenDynamicPublish(String methodId);

    void handleOpenDynamicPage(String methodId);

    void handleOpenExpertCard(String methodId);

    void handleOpenLiveRoom(String param, String methodId);

    void handleCloseWebView(String methodId);

    void handleOpenCompanyPage(String methodId);

    void handleWarmHeartValueHistory(String methodId);
}
