/*
 * Bridges calls from page JavaScript to native actions. The info getters build small JSON objects
 * from the WebIntentParams passed in, return them as a string and also push them back through
 * callJs. MMCOnlinePay turns a page order into PayIntentParams and launches the pay activity.
 * verify checks an order asynchronously, reports to the page and finishes the activity. Each
 * bridge method comes as a pair where the shorter overload delegates with a null callback id, and
 * postMessage picks one of these overloads by reflection from a JSON envelope; nwVersion decides
 * which JavaScript entry point receives every callback.
 */
package oms.mmc.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.sdk_pay.R;

import java.lang.reflect.Method;

import oms.mmc.pay.OrderAsync;
import oms.mmc.pay.OrderInfo;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.util.CommonUtils;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.util.PackageUtils;
import oms.mmc.web.model.OnlineOrderRecover;
import oms.mmc.web.model.OnlineUserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理JS调用
 */
public class JsCallJavaHandler implements IJsCallJavaCallBack, IJsCallJavaCallBackV2 {
    /**
     * Host activity used as context for dialogs, toasts, the pay launch and device or package
     * lookups; verify also sets its result and finishes it.
     */
    protected Activity activity;
    /**
     * Activity class handed to PayIntentParams.startPay as the screen that runs the payment.
     */
    protected Class<?> payActivityClass;
    /**
     * Target of every loadUrl callback into the page.
     */
    protected WebView webView;
    /**
     * Source of user data, payment switches and the nwVersion flag; it is read on each call, so
     * changes made to it after construction are seen by later bridge calls.
     */
    protected WebIntentParams webIntentParams;

    /**
     * Fixed payloads for verify; they hold no single quotes, so they can be placed inside a
     * single-quoted notify('...') call without escaping.
     */
    private String errorJson="{\"status_code\": 502,\"msg\":\"支付失败\"}";
    private String successJson="{\"status_code\": 200,\"msg\":\"支付成功\"}";

    public JsCallJavaHandler(Activity activity, Class<?> payActivityClass, WebView webView,
                             WebIntentParams intentParams) {
        this.activity = activity;
        this.payActivityClass = payActivityClass;
        this.webView = webView;
        this.webIntentParams = intentParams;
    }

    /**
     * 回调JS方法，callbackId 为空时不回调。
     *
     * @param webView    执行JS的WebView
     * @param callbackId JS回调方法
     * @param state      状态
     */
    public static void callJs(WebView webView, String callbackId, int state, JSONObject json, String fromWhere) {
        // Envelope is {"status": state, "data": json}; a null json leaves out the data key, since
        // org.json's put removes the mapping for a null value.
        JSONObject retJsono = new JSONObject();
        try {
            retJsono.put("status", state);
            retJsono.put("data", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With an empty callback id the envelope is built but never sent, which is how the
        // no-argument overloads stay silent.
        if (!TextUtils.isEmpty(callbackId)) {
            // 转义后放入JS单引号字符串
            String data = retJsono.toString().replace("\\", "\\\\").replace("'", "\\'");
            // A non-empty fromWhere (callers pass nwVersion) routes through
            // MMCWKEventWeb.callJsFunc with the id as a string; otherwise callbackId is used as
            // the name of a global function, e.g. id cb1 yields javascript:cb1('{...}').
            if (!TextUtils.isEmpty(fromWhere)) {
                webView.loadUrl(String.format("javascript:MMCWKEventWeb.callJsFunc('%s', '%s');", callbackId, data));
            } else {
                webView.loadUrl("javascript:" + callbackId + "('" + data + "')");
            }
        }
    }

    public JSONObject getUserJson() {
        JSONObject userJson = new JSONObject();
        try {
            userJson.put("name", webIntentParams.getUserName() == null ? "" : webIntentParams.getUserName());
            // Birthday is divided by 1000 before sending, e.g. 946684800000 becomes 946684800, and
            // 0 stays 0; a null name becomes an empty string so the key is always present.
            userJson.put("birthday", webIntentParams.getBirthday() == 0 ? 0 : webIntentParams.getBirthday() / 1000);
            userJson.put("sex", webIntentParams.getGender());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userJson;
    }

    /**
     * No-argument overloads pass a null callback id, so callJs sends nothing and the page only
     * gets the returned string; the same pattern repeats for every pair below.
     */
    @Override
    public String getUserInfo() {
        return getUserInfo(null);
    }

    /**
     * The same JSON object feeds both the JS callback, with status 1, and the returned string.
     */
    @Override
    public String getUserInfo(String callbackId) {
        JSONObject userJson = getUserJson();
        callJs(webView, callbackId, 1, userJson, webIntentParams.getNwVersion());
        return userJson.toString();
    }

    public JSONObject getDeviceJson(){
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("udid", CommonUtils.getDeviceIdentifier(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  deviceJson;
    }

    @Override
    public String getDeviceInfo() {
        return getDeviceInfo(null);
    }

    @Override
    public String getDeviceInfo(String callbackId) {
        JSONObject deviceJson = getDeviceJson();
        callJs(webView, callbackId, 1, deviceJson, webIntentParams.getNwVersion());
        return deviceJson.toString();
    }

    public JSONObject getAppJson() {
        JSONObject appJson = new JSONObject();
        try {
            appJson.put("appversion", PackageUtils.getVersionName(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  appJson;
    }

    @Override
    public String getAppInfo() {
        return getAppInfo(null);
    }

    @Override
    public String getAppInfo(String callbackId) {
        JSONObject appJson = getAppJson();
        callJs(webView, callbackId, 1, appJson, webIntentParams.getNwVersion());
        return appJson.toString();
    }

    @Override
    public void MMCLogin() {
        MMCLogin(null);
    }

    /**
     * Empty body, as are the other bridge actions down to MMCDailySign; a bridge call reaches them
     * but has no effect unless a subclass overrides them.
     */
    @Override
    public void MMCLogin(String callbackId) {

    }

    @Override
    public void MMCRegist() {
        MMCRegist(null);
    }

    @Override
    public void MMCRegist(String callbackId) {

    }

    @Override
    public void MMCGoto(String json) {
        MMCGoto(json,null);
    }

    @Override
    public void MMCGoto(String json, String callbackId) {

    }

    @Override
    public void MMCShare(String json) {
        MMCShare(json,null);
    }

    @Override
    public void MMCShare(String json, String callbackId) {

    }

    @Override
    public void MMCOpenWindow(String json) {
        MMCOpenWindow(json,null);
    }

    @Override
    public void MMCOpenWindow(String json, String callbackId) {

    }

    @Override
    public void MMCCloseWindow() {
        MMCCloseWindow(null);
    }

    @Override
    public void MMCCloseWindow(String callbackId) {

    }

    @Override
    public void MMCLocalNotification(String json) {
        MMCLocalNotification(json,null);
    }

    @Override
    public void MMCLocalNotification(String json, String callbackId) {

    }

    @Override
    public void MMCComment() {
        MMCComment(null);
    }

    @Override
    public void MMCComment(String callbackId) {

    }

    @Override
    public void MMCDailySign(String json) {
        MMCDailySign(json,null);
    }

    @Override
    public void MMCDailySign(String json, String callbackId) {

    }

    @Override
    public void MMCOnlinePay(String json) {
        MMCOnlinePay(json,null);
    }

    /**
     * Maps the page order onto PayIntentParams and opens payActivityClass. Required keys are
     * order_id and, for payVersion 1, pay_point, otherwise server_id. A missing key makes
     * getString throw, and the catch below drops the whole payment, showing a toast only in debug
     * builds.
     */
    @Override
    public void MMCOnlinePay(String json, String callbackId) {
        if (LogUtil.DEBUG) {
            LogUtil.debug("前端调用支付传递的数据", json);
            Toast.makeText(activity, "请求支付数据："+json, Toast.LENGTH_SHORT).show();
        }
        try {
            JSONObject paramsJson = new JSONObject(json);

            PayIntentParams params = new PayIntentParams();
            // Product id and the wx-v3 switch come from the launch parameters, not from the page;
            // onLineParamsKey is always web_payment.
            params.productid = webIntentParams.getProductId();
            params.onLineParamsKey = "web_payment";
            params.isWxPayV3 = webIntentParams.isWxV3();
            params.onLineOrderId = paramsJson.getString("order_id");

            params.payVersion = webIntentParams.getPayVersion();
            if (params.payVersion == 1) {
                params.onLineServerId = paramsJson.getString("pay_point");
            } else {
                params.onLineServerId = paramsJson.getString("server_id");
            }

            String orderPlatformId = paramsJson.optString("order_platform_id");
            // price is read as a string and parsed as a float, e.g. "9.9" gives 9.9f; a
            // non-numeric value throws NumberFormatException and aborts the payment through the
            // outer catch.
            if (paramsJson.has("price")) {
                params.productPrice = Float.parseFloat(paramsJson.getString("price"));
            }

            // Unlike price, a non-numeric order_platform_id is ignored and orderPlatformid keeps
            // its default.
            if (!TextUtils.isEmpty(orderPlatformId)) {
                try {
                    params.orderPlatformid = Integer.parseInt(orderPlatformId);
                } catch (Exception e) {}
            }
            // In gm mode only gm pay and the ali flag from the launch parameters stay on, and wx
            // and union pay are forced off whatever their own flags say; otherwise the three flags
            // are copied and gm pay is forced off.
            if (webIntentParams.isgm()){
                params.enableAliPay = webIntentParams.isEnableAliPay();
                params.enabGmPay = true;
                params.enabWxPay = false;
                params.enabUnionPay = false;
            }else {
                params.enableAliPay = webIntentParams.isEnableAliPay();
                params.enabWxPay = webIntentParams.isEnabWxPay();
                params.enabUnionPay = webIntentParams.isEnabUnionPay();
                params.enabGmPay = false;
            }
            params.hiddenPrice = webIntentParams.isHiddenPrice();
            params.useAndroidM = webIntentParams.isUseAndroidM();
            // Service content set by the launcher wins; only when it is null is it looked up by
            // order id through OnlineOrderRecover.
            if (webIntentParams.getServiceContent()!=null){
                params.serviceContent = webIntentParams.getServiceContent();
            }else {
                params.serviceContent = OnlineOrderRecover.getServiceContent(activity, params.onLineOrderId); // 历史订单，用来恢复支付服务内容
            }
            // The single consumable SKU is the server id with an online_ prefix, e.g. server id
            // 1001 gives online_1001.
            params.consumableSkus = new String[]{"online_" + params.onLineServerId};
            PayIntentParams.startPay(activity, params, payActivityClass);

        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtil.DEBUG) {
                Toast.makeText(activity, "请传递带有order_id和pay_point的正确的Json", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showDialog(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(content);
        // The click is passed to AutoDataTracker before the dialog is dismissed.
        builder.setPositiveButton(R.string.com_velviria_pay_confirm, new DialogInterface.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                AutoDataTracker.trackDialogClick(dialog, which);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reads userType, cesuanName and cesuanType with opt getters, so missing keys become 0 or an
     * empty string instead of failing. Only invalid JSON or a failure inside OnlineUserManager
     * reaches the catch, which shows a dialog quoting the raw input and returns an empty object so
     * callers can still send and return it.
     */
    public JSONObject getOnlineUserJson(String paramsJson) {
        try {
            JSONObject params = new JSONObject(paramsJson);
            int userType = params.optInt("userType");
            String cesuanName = params.optString("cesuanName");
            String cesuanType = params.optString("cesuanType");
            OnlineUserManager onlineUserManager = OnlineUserManager.getInstance(activity.getApplicationContext());
            return onlineUserManager.getUserInfo(userType, cesuanName, cesuanType);
        } catch (Exception e) {
            showDialog("调用MMCOnlineGetUserInfo方法", "参数有错误:" + paramsJson);
            return new JSONObject();
        }
    }

    @Override
    public String MMCOnlineGetUserInfo(String json) {
        return MMCOnlineGetUserInfo(json,null);
    }

    @Override
    public String MMCOnlineGetUserInfo(String json, String callbackId) {
        JSONObject userJson = getOnlineUserJson(json);
        callJs(webView, callbackId, 1, userJson, webIntentParams.getNwVersion());
        return userJson.toString();
    }

    @Override
    public void MMCOnlineUserInfo(String json) {
        MMCOnlineUserInfo(json,null);
    }

    /**
     * Stores the raw JSON string through OnlineUserManager; callbackId is ignored and the page
     * gets no reply.
     */
    @Override
    public void MMCOnlineUserInfo(String json, String callbackId) {
        OnlineUserManager onlineUserManager = OnlineUserManager.getInstance(activity.getApplicationContext());
        onlineUserManager.saveUserInfo(json);
    }

    @Override
    public String getLastUserInfoFromApp() {
        return getLastUserInfoFromApp(null);
    }

    /**
     * Returns the same data as getUserInfo, built from the launch parameters rather than from any
     * stored online user.
     */
    @Override
    public String getLastUserInfoFromApp(String callbackId) {
        JSONObject userJson = getUserJson();
        callJs(webView, callbackId, 1, userJson, webIntentParams.getNwVersion());
        return userJson.toString();
    }


    /**
     * Same content as getAppJson: only the app version name.
     */
    public JSONObject getCommonJson(){
        JSONObject commonJson = new JSONObject();
        try {
            commonJson.put("appversion",PackageUtils.getVersionName(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  commonJson;
    }
    @Override
    public String MMCGetCommonParams() {
        return MMCGetCommonParams(null);
    }

    @Override
    public String MMCGetCommonParams(String callbackId) {
       JSONObject commonJson = getCommonJson();
       callJs(webView,callbackId,1,commonJson,webIntentParams.getNwVersion());
       return commonJson.toString();
    }

    @Override
    public void verify(String json) {
        verify(json,null);
    }

    /**
     * Requires an orderId key; a missing key or invalid JSON is swallowed by the empty catch, and
     * nothing is verified or sent. The result arrives later through the OrderAsync.verifyOrder
     * callback.
     */
    @Override
    public void verify(String json, final String callbackId) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String orderId = jsonObject.getString("orderId");

            OrderAsync.verifyOrder(activity,orderId, new OrderAsync.OnDataCallBack() {

                @Override
                public void onCallBack(Object data) {
                    handleOrderInfo((OrderInfo) data);
                }

                public void handleOrderInfo( OrderInfo info){
                    // The callback can arrive after the activity is gone; returning early avoids
                    // touching a finished activity and its WebView.
                    if(!DensityUtils.isActivityAlive(activity)){
                        return;
                    }
                    // A null result and an unpaid order both count as failure.
                    if(info==null || !info.getData().getIsPaid()){
                        JSONObject errorCode = null;
                        try {
                            errorCode = new JSONObject(errorJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // callJs is used only when nwVersion and callbackId are both set;
                        // otherwise the raw payload goes to a global notify function.
                        if (!TextUtils.isEmpty(webIntentParams.getNwVersion()) && !TextUtils.isEmpty(callbackId)) {
                            callJs(webView,callbackId,1,errorCode,webIntentParams.getNwVersion());
                        } else {
                            webView.loadUrl("javascript:notify('"+errorJson+"')");
                        }
                    } else {
                        JSONObject successCode = null;
                        try {
                            successCode = new JSONObject(successJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Same routing as the failure branch.
                        if (!TextUtils.isEmpty(webIntentParams.getNwVersion()) && !TextUtils.isEmpty(callbackId)) {
                            callJs(webView,callbackId,1,successCode,webIntentParams.getNwVersion());
                        } else {
                            webView.loadUrl("javascript:notify('"+ successJson +"')");
                        }
                        // Only a paid order ends the page: after the page call has been issued,
                        // the order id is returned under orderid with result code 10003 and the
                        // activity finishes.
                        Intent intent = new Intent();
                        intent.putExtra("orderid",orderId);
                        activity.setResult(10003,intent);
                        activity.finish();
                    }
                }
            });
        } catch (Exception e) {}

    }

    /**
     * Generic entry point taking {"methodName", "params", "callBackID"}, where params that are
     * empty or exactly {} count as absent. With both present the (String, String) overload gets
     * params then id; with one present the one-String overload gets whichever value exists; with
     * neither the no-arg overload runs. E.g. {"methodName":"getAppInfo","callBackID":"cb1"}
     * invokes getAppInfo("cb1"). Any failure, including an exception thrown inside the invoked
     * method, is only printed.
     */
    @Override
    public void postMessage(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            String methodsName =jsonObject.getString("methodName");
            String params=jsonObject.optString("params");
            String callBackID=jsonObject.optString("callBackID");
            boolean isParams = !TextUtils.isEmpty(params)&&!"{}".equals(params);
            boolean isCallBack = !TextUtils.isEmpty(callBackID);
            Method method=null;
            if (isParams){
                if (isCallBack){
                    method = findBridgeMethod(methodsName,new Class[]{String.class,String.class});
                }else{
                    method = findBridgeMethod(methodsName,new Class[]{String.class});
                }
            }else{
                if (isCallBack) {
                    method = findBridgeMethod(methodsName,new Class[]{String.class});
                }else{
                    method = findBridgeMethod(methodsName);
                }
            }

            // An unknown name or argument shape leaves method null and the message is ignored.
            if (method!=null){
                // invoke on this dispatches virtually, so a subclass's overriding implementation
                // is the one that runs.
                method.setAccessible(true);
                if (isParams){
                    if (isCallBack){
                        method.invoke(this,new Object[]{params,callBackID});
                    }else{
                        method.invoke(this,new Object[]{params});
                    }
                }else{
                    if (isCallBack){
                        method.invoke(this,new Object[]{callBackID});
                    }else{
                        method.invoke(this,(Object[]) null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 仅查找JS桥接口中声明的方法
     */
    private Method findBridgeMethod(String name, Class<?>... types) {
        // Walks this class and each superclass, asking their directly implemented interfaces, and
        // through getMethod their superinterfaces, for a public method with exactly these
        // parameter types. The first match wins. Null means no bridge interface declares it, so
        // class-only methods such as showDialog cannot be reached.
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                try {
                    return i.getMethod(name, types);
                } catch (NoSuchMethodException e) {
                    // 继续查找其他接口
                }
            }
        }
        return null;
    }
}
