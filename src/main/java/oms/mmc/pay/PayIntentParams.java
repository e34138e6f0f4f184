/*
 * Carries everything the payment screen needs as a Serializable object with public mutable fields:
 * buyer, product, price, which payment channels to offer, online order identifiers and store SKUs.
 * startPay puts the object into a Bundle under COM_MMC_PAY_INTENT_PARAMS and launches the payment
 * activity for a result. isUrlOnline decides from orderPlatformid and onLineOrderId whether the
 * order was already created online. The class also defines status codes 1001 to 1004.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

import oms.mmc.util.LogUtil;

/**
 * 支付sdk，所需要的参数。
 */

public class PayIntentParams implements Serializable{

    /**
     * Fixed so that serialized instances stay readable after fields change; altering it makes
     * older serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = -2037421491830933192L;
    /**
     * Bundle key under which startPay stores the object; the receiving activity has to read the
     * extra under the same key.
     */
    public static final String COM_MMC_PAY_INTENT_PARAMS = "com_velviria_pay_intent_params";

    public PayIntentParams() {
    }

    /**
     * Sets only the listed fields; channel, order ids, SKU arrays and the payment flags keep their
     * field defaults.
     */
    public PayIntentParams(String username, String userid, String productid, String serverid,
                           MMCPayController.ServiceContent serviceContent,
                           float productPrice, String productName,
                           String productContent, boolean isWxPayV3, String prizeid) {
        this.username = username;
        this.userid = userid;
        this.productid = productid;
        this.serverid = serverid;
        this.serviceContent = serviceContent;
        this.productPrice = productPrice;
        this.productName = productName;
        this.productContent = productContent;
        this.isWxPayV3 = isWxPayV3;
        this.prizeid = prizeid;
    }




    /**
     * 是否在线订单
     *
     * @return true 在线订单 false 本地订单
     */
    public static boolean isUrlOnline(PayIntentParams params) {
        // True only when orderPlatformid is 1 or 2 and onLineOrderId is non-empty. For example,
        // platform 1 with id "A1" gives true, while platform 1 with a null id, or platform 3 with
        // "A1", gives false. A null params throws NullPointerException.
        return ((params.orderPlatformid == 1)
                || (params.orderPlatformid == 2))
                && !TextUtils.isEmpty(params.onLineOrderId);

    }

    /**
     * Uses MMCPayActivity as the target screen.
     */
    public static void startPay(Activity activity, PayIntentParams p) {
        startPay(activity, p, MMCPayActivity.class);
    }

    /**
     * A null p is rejected before any Intent is built. The result comes back to the activity's
     * onActivityResult with request code 250; if starting fails, the error is only logged, so no
     * result arrives.
     */
    public static void startPay(Activity activity, PayIntentParams p, Class<?> clazz) {
        if (p == null) {
            throw new IllegalArgumentException("payIntentParams 不能为null");
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(COM_MMC_PAY_INTENT_PARAMS, p);
        Intent intent = new Intent(activity, clazz);
        intent.putExtras(bundle);
        try {
            activity.startActivityForResult(intent, 250);
        } catch (Exception e) {
            LogUtil.error("PayIntentParams", "开启支付Activity失败", e);
        }
    }

    public static final int PAY_STATUS_SUCCESS = 1001;
    public static final int PAY_STATUS_FAIL = 1002;
    public static final int PAY_STATUS_CANCEL = 1003;
    public static final int PAY_STATUS_NO_FINISH = 1004;
    /**
     * Alias of PAY_STATUS_CANCEL, so a check for 1003 cannot tell no payment from a cancelled one.
     */
    public static final int PAY_STATUS_NONE = PAY_STATUS_CANCEL;


    /**
     * 购买用户的用户名
     */
    public String username;

    /**
     * 购买用户的id
     */
    public String userid;

    /**
     * 支付渠道
     */
    public String channel;

    /**
     * 购买商品的id
     */
    public String productid;

    /**
     * 购买用户所在的区号
     */
    public String serverid;

    /**
     * 服务类型
     */
    public MMCPayController.ServiceContent serviceContent;

    /**
     * 商品价格。单位：元。
     */
    public float productPrice = 0;

    /**
     * 商品原价。单位：元。
     */
    public String productOriginPrice = "";

    /**
     * 优惠券等类型标题
     */
    public String couponTitle = "";

    /**
     * 商品名称
     */
    public String productName;

    /**
     * 商品介绍
     */
    public String productContent;

    /**
     * 是否调用的微信支付V3接口
     */
    public boolean isWxPayV3 = false;

    /**
     * 奖金的ID
     */
    public String prizeid;

    public String prizeRuldid;

    /**
     * 是否启用现金券
     */
    public boolean enablePrize = false;

    /**
     * 在线支付的时候事先创建好的订单Id
     */
    public String orderId;

    /**
     * 在线支付时候，使用到的key
     */
    public String onLineParamsKey;

    /**
     * Per-channel switches, all on by default.
     */
    public boolean enableAliPay = true;
    public boolean enabWxPay = true;
    public boolean enabUnionPay = true;
    /**
     * 支付界面ui支付方式名字支持自定义
     **/
    public boolean useCustomerProName = false;
    /**
     * 是否隐藏商品品名及价格，只显示支付方式
     */
    public boolean hiddenPrice = false;

    /**
     * 设置6.0以上系统使用android6.0的原生权限管理，而不使用第三方库
     */
    public boolean useAndroidM = false;
    /**
     * Must be non-empty, together with orderPlatformid 1 or 2, for isUrlOnline to treat the order
     * as online.
     */
    public String onLineOrderId;
    public String onLineServerId;

    /**
     * 是否启用GM支付
     */
    public boolean enabGmPay = false;

    /**
     * 一次性消费
     */
    public String[] consumableSkus = null;

    /**
     * 非消耗型商品
     */
    public String[] nonConsumableSkus = null;

    /**
     * 订阅类型
     */
    public String[] subscribedSkus = null;

    /*
    * 订单平台类型，为1或2时可作为在线订单
    * */
    public int orderPlatformid = 1;

    /***
     * 值PAY_VERSION_V1：使用MMCPay基础支付(微信、支付宝)
     * 值PAY_VERSION_V2：使用MMCPay高级支付
     */
    public int payVersion = PAY_VERSION_V1;
    /**
     * A compile-time constant, so it is already set when the payVersion field initializer reads
     * it; payVersion therefore defaults to 1.
     */
    public static final int PAY_VERSION_V1 = 1;//使用MMCPay基础支付(微信、支付宝)
    public static final int PAY_VERSION_V2 = 2;//使用MMCPay高级支付
    /***
     * 使用M标记
     */
    public String payMark = null;

    /***
     * M接口验证appcode
     */
    public String mmAppCode;


    /**
     * Arrays go through Arrays.toString, so SKU lists print their elements and null arrays print
     * as null. The output includes user names and ids.
     */
    @Override
    public String toString() {
        return "PayIntentParams{" +
                "username='" + username + '\'' +
                ", userid='" + userid + '\'' +
                ", channel='" + channel + '\'' +
                ", productid='" + productid + '\'' +
                ", serverid='" + serverid + '\'' +
                ", serviceContent=" + serviceContent +
                ", productPrice=" + productPrice +
                ", productOriginPrice='" + productOriginPrice + '\'' +
                ", couponTitle='" + couponTitle + '\'' +
                ", productName='" + productName + '\'' +
                ", productContent='" + productContent + '\'' +
                ", isWxPayV3=" + isWxPayV3 +
                ", prizeid='" + prizeid + '\'' +
                ", prizeRuldid='" + prizeRuldid + '\'' +
                ", enablePrize=" + enablePrize +
                ", orderId='" + orderId + '\'' +
                ", onLineParamsKey='" + onLineParamsKey + '\'' +
                ", enableAliPay=" + enableAliPay +
                ", enabWxPay=" + enabWxPay +
                ", enabUnionPay=" + enabUnionPay +
                ", useCustomerProName=" + useCustomerProName +
                ", hiddenPrice=" + hiddenPrice +
                ", useAndroidM=" + useAndroidM +
                ", onLineOrderId='" + onLineOrderId + '\'' +
                ", onLineServerId='" + onLineServerId + '\'' +
                ", enabGmPay=" + enabGmPay +
                ", consumableSkus=" + Arrays.toString(consumableSkus) +
                ", nonConsumableSkus=" + Arrays.toString(nonConsumableSkus) +
                ", subscribedSkus=" + Arrays.toString(subscribedSkus) +
                ", orderPlatformid=" + orderPlatformid +
                ", payVersion=" + payVersion +
                ", payMark='" + payMark + '\'' +
                ", mmAppCode='" + mmAppCode + '\'' +
                '}';
    }
}
