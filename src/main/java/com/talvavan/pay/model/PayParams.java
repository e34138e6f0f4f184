/*
 * Carries the parameters of one payment order and launches the pay screen with them. The
 * genPayParams factories build an instance either from an app ID plus an order ID, or from an app
 * ID, a module, a record ID or full record, and products; the product-based forms also stamp the
 * channel read from the given Context. startPay then flattens the product list into a JSON string,
 * since each product's JsonObject parameters cannot go through Java serialization, and passes the
 * object to the target Activity in a Bundle.
 */
package com.talvavan.pay.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.talvavan.pay.PayActivity;
import com.talvavan.pay.http.GsonUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mmc.tools.UmengAgent;
import oms.mmc.util.LogUtil;

/**
 * 支付用到的参数
 */

public class PayParams extends HttpBaseModel implements Serializable {
    /**
     * Entity name values for the entityName field; nothing in this class sets or checks them.
     */
    public static final String ENITY_NAME_JIEYI = "jieyi";
    public static final String ENITY_NAME_QIMING = "qiming";
    public static final String ENITY_NAME_CONTACT = "contact";
    public static final String ENITY_NAME_USER = "user";
    
    /**
     * Module name values intended for the module argument of the genPayParams factories.
     */
    public static final String MODULE_NAME_QIMING = "qiming";
    public static final String MODULE_NAME_JIEYI = "jieyi";
    public static final String MODULE_NAME_ZIWEI = "ziwei";
    public static final String MODULE_NAME_BAZI = "bazi";
    
    // 声明注解接口
    // 声明注解保留时间
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModuleNameType {
    }
    
    // 声明注解接口
    // 声明注解保留时间
    @Retention(RetentionPolicy.SOURCE)
    public @interface EntityNameType {
    }
    
    /**
     * 启动支付页面时 Intent 中参数的 key 与请求码
     */
    public static final String COM_MMC_PAY_INTENT_PARAMS = "com_velviria_pay_intent_params";
    /**
     * Request code given to startActivityForResult, so the caller can match the pay screen's
     * result by the value 567.
     */
    public static final int COM_MMC_PAY_INTENT_REQ_CODE = 567;
    
    /**
     * Kept fixed so that serialized instances still deserialize after compatible field changes;
     * changing it breaks reading previously serialized forms.
     */
    private static final long serialVersionUID = 496449460800217174L;
    /**
     * With no SerializedName, Gson uses the Java field name as the JSON key, unless the Gson
     * instance sets a naming policy. The same holds for customAmount, couponId, extendInfo and
     * productString.
     */
    private String appId;
    /**
     * Gson maps the JSON key id to orderId.
     */
    @SerializedName(value = "id")
    private String orderId;
    @SerializedName(value = "installation_id")
    private String installationId;
    @SerializedName(value = "products")
    private List<Products> products;
    @SerializedName(value = "record_id")
    private String recordId;
    @SerializedName(value = "entity_name")
    private String entityName;
    /**
     * Holds the full record; the RecordModel-based factory sets this field instead of recordId.
     */
    @SerializedName(value = "entity_attributes")
    private RecordModel entityAttributes;
    @SerializedName(value = "module")
    private String module;
    @SerializedName(value = "user_id")
    private String userId;
    @SerializedName(value = "subject")
    private String subject;
    @SerializedName(value = "description")
    private String description;
    
    /**
     * Boxed, so it stays null when no custom amount is given.
     */
    private Float customAmount;
    
    private String couponId;
    
    private String extendInfo;
    
    @SerializedName(value = "channel")
    private String channel;

    @SerializedName(value = "location")
    private String location;
    
    
    /**
     * JSON form of products, filled by startPay because the product list itself is cleared before
     * the object goes into the Bundle.
     */
    private String productString;
    
    /**
     * 构建 PayParams
     *
     * @param appId   应用 ID
     * @param orderId 订单号
     * @return PayParams 实例对象
     */
    public static PayParams genPayParams(String appId, String orderId) {
        // Order-ID form: only appId and orderId are set, while products, module and channel stay
        // null.
        PayParams params = new PayParams();
        params.setAppId(appId);
        params.setOrderId(orderId);
        return params;
    }
    
    /**
     * 构建 PayParams
     * <p>
     * 单一产品支付模式
     *
     * @param appId     应用 ID
     * @param recordId  用户档案 ID
     * @param module    下单购买的模块
     * @param productId 需要购买的产品 ID
     * @return PayParams 实例对象
     */
    public static PayParams genPayParams(Context context, String appId, @ModuleNameType String module, String recordId, String productId) {
        // Wraps one product ID. Collections.singletonList gives an immutable one-element list, so
        // a later add through getProducts() throws UnsupportedOperationException.
        Products products = new Products();
        products.setId(productId);
        return genPayParams(context, appId, module, recordId, Collections.singletonList(products));
    }
    
    /**
     * 构建 PayParams
     * <p>
     * 单一产品支付模式
     *
     * @param appId    应用 ID
     * @param recordId 用户档案 ID
     * @param module   下单购买的模块
     * @param products 需要购买的产品
     * @return PayParams 实例对象
     */
    public static PayParams genPayParams(Context context, String appId, @ModuleNameType String module, String recordId, Products products) {
        // Builds the same immutable single-item list, but reuses a caller-built Products that may
        // carry parameters.
        return genPayParams(context, appId, module, recordId, Collections.singletonList(products));
    }
    
    /**
     * 构建 PayParams
     *
     * @param appId      应用 ID
     * @param recordId   用户档案 ID
     * @param module     下单购买的模块
     * @param productIds 需要购买的产品的 ID
     * @return PayParams 实例对象
     */
    public static PayParams genPayParams(Context context, String appId, @ModuleNameType String module, String recordId, String... productIds) {
        // Builds one Products per ID in argument order. Passing no IDs gives an empty list, and
        // duplicate IDs are kept as separate entries.
        List<Products> productsList = new ArrayList<>();
        for (String productId : productIds) {
            Products products = new Products();
            products.setId(productId);
            productsList.add(products);
        }
        return genPayParams(context, appId, module, recordId, productsList);
    }
    
    /**
     * 构建 PayParams
     *
     * @param appId    应用 ID
     * @param recordId 用户档案 ID
     * @param module   下单购买的模块
     * @param products 需要购买的产品
     * @return PayParams 实例对象
     */
    public static PayParams genPayParams(Context context, String appId, @ModuleNameType String module, String recordId, List<Products> products) {
        PayParams params = new PayParams();
        params.setAppId(appId);
        params.setProducts(products);
        params.setRecordId(recordId);
        params.setModule(module);
        // The channel comes from UmengAgent for this Context.
        params.setChannel(UmengAgent.getChannel(context));
        return params;
    }
    
    /**
     * 构建 PayParams
     *
     * @param appId            应用 ID
     * @param entityAttributes 用户档案
     * @param module           下单购买的模块
     * @param products         需要购买的产品
     * @return PayParams 实例对象
     */
    public static PayParams genPayParams(Context context, String appId, @ModuleNameType String module, RecordModel entityAttributes, List<Products> products) {
        // Record-object form: entityAttributes is set and recordId stays null, the reverse of the
        // record-ID form.
        PayParams params = new PayParams();
        params.setAppId(appId);
        params.setProducts(products);
        params.setEntityAttributes(entityAttributes);
        params.setModule(module);
        params.setChannel(UmengAgent.getChannel(context));
        return params;
    }
    
    /**
     * 启动支付的方法
     *
     * @param context   用于启动支付页面的 Activity
     * @param payParams 支付所需的  PayParams 实例对象
     */
    public static void startPay(Activity context, PayParams payParams) {
        // Uses PayActivity as the pay screen.
        startPay(context, payParams, PayActivity.class);
    }
    
    /**
     * 启动支付的方法
     *
     * @param context   用于启动支付页面的 Activity
     * @param payParams 支付所需的  PayParams 实例对象
     * @param targetCls Activity 支付页面的class实例对象
     */
    public static void startPay(Activity context, PayParams payParams, Class<?> targetCls) {
        // Null params are rejected up front. An exception from startActivityForResult, such as
        // ActivityNotFoundException, is only logged below, so in that case the caller receives no
        // result and no error.
        if (payParams == null) {
            throw new IllegalArgumentException("payParams 不能为null");
        }
        Bundle bundle = new Bundle();
        // The order matters: products are turned into JSON before the list is nulled. This changes
        // the caller's object, so getProducts() returns null after startPay. Gson's JsonObject is
        // not Serializable, so leaving the products in place would fail Bundle serialization
        // whenever a product has parameters.
        payParams.setProductString(GsonUtils.toJson(payParams.getProducts()));
        payParams.setProducts(null);
        // The whole object is passed under COM_MMC_PAY_INTENT_PARAMS, and the receiving screen
        // needs this same key to read it.
        bundle.putSerializable(COM_MMC_PAY_INTENT_PARAMS, payParams);
        Intent intent = new Intent(context, targetCls);
        intent.putExtras(bundle);
        try {
            context.startActivityForResult(intent, COM_MMC_PAY_INTENT_REQ_CODE);
        } catch (Exception e) {
            LogUtil.log("PayParams", "开启支付Activity失败", e);
        }
    }
    
    public String getAppId() {
        return appId;
    }
    
    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    public String getOrderId() {
        return orderId;
    }
    
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    
    public String getInstallationId() {
        return installationId;
    }
    
    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }
    
    /**
     * Replaces any existing list with a new mutable list holding just this product.
     */
    public void setProduct(Products products) {
        this.products = new ArrayList<>();
        this.products.add(products);
    }
    
    
    public List<Products> getProducts() {
        return products;
    }
    
    public void setProducts(List<Products> products) {
        this.products = products;
    }
    
    public String getRecordId() {
        return recordId;
    }
    
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
    
    public String getEntityName() {
        return entityName;
    }
    
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
    
    public RecordModel getEntityAttributes() {
        return entityAttributes;
    }
    
    public void setEntityAttributes(RecordModel entityAttributes) {
        this.entityAttributes = entityAttributes;
    }
    
    public String getModule() {
        return module;
    }
    
    public void setModule(String module) {
        this.module = module;
    }
    
    public String getUserId() {
        return userId;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public String getSubject() {
        return subject;
    }
    
    public void setSubject(String subject) {
        this.subject = subject;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public Float getCustomAmount() {
        return customAmount;
    }
    
    public void setCustomAmount(Float customAmount) {
        this.customAmount = customAmount;
    }
    
    public String getCouponId() {
        return couponId;
    }
    
    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }
    
    public String getExtendInfo() {
        return extendInfo;
    }
    
    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
    
    public String getChannel() {
        return channel;
    }
    
    public void setChannel(String channel) {
        this.channel = channel;
    }
    
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
    
    
    /**
     * 一条付费产品
     */
    public static class Products implements Serializable {
        private static final long serialVersionUID = 2551092995027758081L;
        private String id;
        /**
         * Free-form per-product parameters. JsonObject is not Serializable, which is why startPay
         * moves the products into productString before bundling.
         */
        private JsonObject parameters;
        
        public String getId() {
            return id;
        }
        
        public void setId(String id) {
            this.id = id;
        }
        
        public JsonObject getParameters() {
            return parameters;
        }
        
        public void setParameters(JsonObject parameters) {
            this.parameters = parameters;
        }
        
        @Override
        public String toString() {
            // Multi-line text for logging, in which parameters prints as the JsonObject's JSON
            // text.
            return new StringBuffer("Products{\n")
                .append("id='").append(id).append('\'').append('\n')
                .append("parameters=").append(parameters).append('\n')
                .append('}').toString();
        }
        
    }
    
    public String getProductString() {
        return productString;
    }
    
    public void setProductString(String productString) {
        this.productString = productString;
    }
    
    @Override
    public String toString() {
        // appId, orderId, customAmount and productString are left out of this text, and after
        // startPay products prints as null.
        return new StringBuffer("PayParams{\n")
            .append("installationId='").append(installationId).append('\'').append('\n')
            .append("products=").append(products).append('\n')
            .append("recordId='").append(recordId).append('\'').append('\n')
            .append("entityName='").append(entityName).append('\'').append('\n')
            .append("entityAttributes=").append(entityAttributes).append('\n')
            .append("module='").append(module).append('\'').append('\n')
            .append("userId='").append(userId).append('\'').append('\n')
            .append("subject='").append(subject).append('\'').append('\n')
            .append("description='").append(description).append('\'').append('\n')
            .append("couponId='").append(couponId).append('\'').append('\n')
            .append("extendInfo=").append(extendInfo).append('\n')
            .append("channel='").append(channel).append('\'').append('\n')
            .append("location='").append(location).append('\'').append('\n')
            .append('}').toString();
    }
}
