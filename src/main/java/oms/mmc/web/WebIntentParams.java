/*
 * Serializable bundle of launch settings for the web pay screen: page details, user data and
 * payment switches. JsCallJavaHandler reads it on every bridge call to build user JSON, choose the
 * callback style and fill PayIntentParams, so product id, payment switches and service content
 * come from here while order and server id come from the page.
 */
package oms.mmc.web;

import java.io.Serializable;

import oms.mmc.pay.MMCPayController;

/**
 * web参数
 * 
 * -  mUrl: 加载的Url地址
 * -  mOnlinePayPoint: 支付点
 * -  mOnlinePayVersion: 支付版本
 * -  mAppSpell: app拼音
 * -  mTitle: 标题
 * -  mProductId: 商品Id
 * -  isWxV3: 是否微信支付V3
 * -  mAppName: 应用名称
 * -  mUserName: 登录用户名
 * -  mBirthday: 用户生日
 * -  mEmail: 邮箱
 * -  mGender: 性别
 * -  enabWxPay: 是否使用微信支付
 * -  enableAliPay: 是否使用支付宝支付
 * -  enabUnionPay: 是否使用银联支付
 * -  enabGmPay: 是否使用GM支付
 * -  mServerIdsForOnline: 支付区服
 * -  mOnlineType: 支付类型
 * -  mChannel: 支付渠道
 * -  useAndroidM: 是否使用Android M
 * -  hiddenPrice: 是否隐藏价格
 * -  payVersion: 支付版本
 */
public class WebIntentParams implements Serializable {
    public static final String COM_MMC_WEB_INTENT_PARAMS = "com_velviria_web_intent_params";
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 4053281681837454912L;
    /**
     * When true, MMCOnlinePay enables only gm pay plus the ali flag, and enabWxPay and
     * enabUnionPay are not consulted.
     */
    private boolean isgm = false;
    private String mUrl;
    private String mOnlinePayVersion = "200";   // 支付版本号
    private String mAppSpell = "MMCSDK"; // app拼音
    private String mTitle;
    private String mProductId;
    private boolean isWxV3 = true;
    private String mAppName; // 应用名称

    private String mUserName; // 登录的账号
    /**
     * getUserJson divides this by 1000 before sending; 0 is sent as 0.
     */
    private long mBirthday = 0; // 用户生日
    private String mEmail; // 邮箱
    /**
     * Sent unchanged as sex in the user JSON.
     */
    private int mGender = 0; // 性别

    private String mOnlinePayPoint; // 支付点
    private String[] mServerIdsForOnline; // 区服
    private String mOrderIdKey; // 订单id的key

    private String mChannel; // 支付渠道
    private int mOnlineType; // 支付类型
    private boolean useAndroidM = false;  // 是否使用Android M
    private boolean hiddenPrice = false;   // 是否隐藏价格

    /**
     * A value of 1 makes MMCOnlinePay read the page key pay_point as the server id; any other
     * value makes it read server_id.
     */
    private int payVersion = 1;


    /**
     * A non-empty value switches callbacks to MMCWKEventWeb.callJsFunc, and in verify also decides
     * between callJs and the global notify function.
     */
    private String nwVersion;  //新版本JsCall方法

    /**
     * Public and also behind a setter; when null, MMCOnlinePay recovers content from the order id
     * instead. Serializing this object needs the value to be serializable or null.
     */
    public MMCPayController.ServiceContent serviceContent;

    /**
     * Outside gm mode these three are copied into PayIntentParams, and enableAliPay is copied in
     * gm mode too; MMCOnlinePay ignores enabGmPay and derives gm pay from isgm.
     */
    public boolean enableAliPay = true; //是否支持支付宝支付  默认true
    public boolean enabWxPay = true; //是否支持微信支付 默认true
    public boolean enabUnionPay = true; //是否支持银联支付  默认true
    public boolean enabGmPay = false; //是否支持GM支付  默认false

    public boolean isgm() {
        return isgm;
    }

    public void setIsgm(boolean isgm) {
        this.isgm = isgm;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getOnlinePayVersion() {
        return mOnlinePayVersion;
    }

    public void setOnlinePayVersion(String onlinePayVersion) {
        this.mOnlinePayVersion = onlinePayVersion;
    }

    public String getAppSpell() {
        return mAppSpell;
    }

    public void setAppSpell(String appSpell) {
        this.mAppSpell = appSpell;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public boolean isWxV3() {
        return isWxV3;
    }

    public void setWxV3(boolean wxV3) {
        isWxV3 = wxV3;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public long getBirthday() {
        return mBirthday;
    }

    public void setBirthday(long birthday) {
        this.mBirthday = birthday;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        this.mGender = gender;
    }

    public String getOnlinePayPoint() {
        return mOnlinePayPoint;
    }

    public void setOnlinePayPoint(String onlinePayPoint) {
        this.mOnlinePayPoint = onlinePayPoint;
    }

    public String[] getServerIdsForOnline() {
        return mServerIdsForOnline;
    }

    public void setServerIdsForOnline(String[] serverIdsForOnline) {
        this.mServerIdsForOnline = serverIdsForOnline;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String channel) {
        this.mChannel = channel;
    }

    public String getOrderIdKey() {
        return mOrderIdKey;
    }

    public void setOrderIdKey(String orderIdKey) {
        this.mOrderIdKey = orderIdKey;
    }

    public int getOnlineType() {
        return mOnlineType;
    }

    public void setOnlineType(int onlineType) {
        this.mOnlineType = onlineType;
    }

    public boolean isUseAndroidM() {
        return useAndroidM;
    }

    public void setUseAndroidM(boolean useAndroidM) {
        this.useAndroidM = useAndroidM;
    }

    public boolean isHiddenPrice() {
        return hiddenPrice;
    }

    public void setHiddenPrice(boolean hiddenPrice) {
        this.hiddenPrice = hiddenPrice;
    }

    public MMCPayController.ServiceContent getServiceContent() {
        return serviceContent;
    }

    public void setServiceContent(MMCPayController.ServiceContent serviceContent) {
        this.serviceContent = serviceContent;
    }

    public boolean isEnableAliPay() {
        return enableAliPay;
    }

    public void setEnableAliPay(boolean enableAliPay) {
        this.enableAliPay = enableAliPay;
    }

    public boolean isEnabWxPay() {
        return enabWxPay;
    }

    public void setEnabWxPay(boolean enabWxPay) {
        this.enabWxPay = enabWxPay;
    }

    public boolean isEnabUnionPay() {
        return enabUnionPay;
    }

    public void setEnabUnionPay(boolean enabUnionPay) {
        this.enabUnionPay = enabUnionPay;
    }

    public boolean isEnabGmPay() {
        return enabGmPay;
    }

    public void setEnabGmPay(boolean enabGmPay) {
        this.enabGmPay = enabGmPay;
    }

    public int getPayVersion() {
        return payVersion;
    }

    public void setPayVersion(int payVersion) {
        this.payVersion = payVersion;
    }

    public String getNwVersion() {
        return nwVersion;
    }

    public void setNwVersion(String nwVersion) {
        this.nwVersion = nwVersion;
    }
}
