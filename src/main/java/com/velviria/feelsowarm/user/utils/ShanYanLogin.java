/*
 * Runs one-key phone-number login through the ShanYan SDK and swaps the carrier token for a
 * UserInfo from the app server. initSdk runs once in the main process. checkAndLogin requests the
 * phone-state permission and then calls startPhoneAuth. That method installs the custom auth-page
 * theme and pre-fetches the number. On code 1022, login opens the auth page. On token code 1000,
 * the JSON fields are posted to /user/login/no/pwd/v2. Every outcome reaches the caller through
 * OnLoginCallback. One instance is shared through a holder class, and its resource-name fields
 * feed the theme.
 */
package com.velviria.feelsowarm.user.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.PermissionRequester;
import com.velviria.feelsowarm.database.entity.user.UserInfo;

import java.util.Map;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.LogUtil;

import org.json.JSONObject;

public class ShanYanLogin {

    private ShanYanLogin() {
    }

    /**
     * The holder class is initialised on the first call, which creates INSTANCE lazily and exactly
     * once under JVM class-initialisation rules.
     */
    public static ShanYanLogin getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化闪验
     *
     * @param appId  闪验在平台上注册的应用标识
     * @param appKey 闪验在平台上注册的应用秘钥
     */
    public static void initSdk(String appId, String appKey) {
        // Other processes of the app skip SDK initialisation entirely.
        if (DateUtils.isMainProcess(BaseApplication.getApplication())) {
            OneKeyLoginManager.getInstance().init(BaseApplication.getApplication(), appId, appKey, new InitListener() {
                @Override
                public void getInitStatus(int code, String result) {
                    // Code 1022 is treated as success; any other code only logs the SDK's result
                    // text.
                    if (code == 1022) {
                        LogUtil.info("闪验初始化成功");
                    } else {
                        LogUtil.info("闪验初始化失败：" + result);
                    }
                }
            });
        }
    }

    private static class SingletonHolder {
        private static final ShanYanLogin INSTANCE = new ShanYanLogin();
    }

    /**
     * Drawable resource names, not IDs, handed to the UI builder's path setters in
     * buildAuthUiConfig.
     */
    private String logoResName = "user_login_logo";
    private String backIconName = "base_ic_back_white";
    private String backgroundName = "user_sy_login_bg";
    private String loginButtonBgName = "user_sy_login_btn_bg";

    public void checkAndLogin(FragmentActivity activity, OnLoginCallback callback) {
        PermissionRequester.requestReadPhoneStatePermission(activity, new OrderAsync.OnDataCallBack() {
            @Override
            public void onCallBack(Object o) {
                // The permission result arrives as an Object and is cast to Boolean.
                startAuthIfGranted((Boolean) o);
            }

            public void startAuthIfGranted(Boolean granted) {
                // When permission is denied nothing follows, and neither callback method is
                // called.
                if (granted) {
                    startPhoneAuth(activity, callback);
                }
            }
        });
    }

    public void startPhoneAuth(Activity activity, OnLoginCallback callback) {
        // The custom theme is set only with a callback, because its extra button reports through
        // that callback; with null, the SDK keeps whatever theme it already had.
        if (callback != null) {
            OneKeyLoginManager.getInstance().setAuthThemeConfig(buildAuthUiConfig(activity, callback));
        }
        // 预取号
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                LogUtil.debug("闪验 getPhoneInfoStatus: " + result);
                // With a null callback the pre-fetch still runs, but its result is only logged.
                if (callback == null) {
                    return;
                }
                // 预取号成功
                if (code == 1022) {
                    // 预取号成功后拉起授权页
                    login(callback);
                    return;
                }
                // 预取号失败
                callback.onError(result);
            }
        });
    }

    public void login(final OnLoginCallback callback) {
        // The first listener only logs whether the auth page opened; the second receives the token
        // result.
        OneKeyLoginManager.getInstance().openLoginAuth(true, 10, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                //拉起授权页的回调
                LogUtil.log((Object) "test", "gotoLogin.getOpenLoginAuthStatus" + code + "/" + result);
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                // Code 1000 carries a JSON token payload. If parsing or sending throws, the
                // exception is only printed and the callback hears nothing.
                if (code == 1000) {
                    //请求获取token成功回调
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String appId = jsonObject.optString("appId");
                        String accessToken = jsonObject.optString("accessToken");
                        // The "telecom" value travels as operator here and is sent back under the
                        // "telecom" key.
                        String operator = jsonObject.optString("telecom");
                        String timestamp = jsonObject.optString("timestamp");
                        String randoms = jsonObject.optString("randoms");
                        String version = jsonObject.optString("version");
                        String sign = jsonObject.optString("sign");
                        String device = jsonObject.optString("device");//设备标识

                        // loginToServer takes sign, version, device in that order, while
                        // fillLoginParams takes device, sign, version, so keep the arguments
                        // aligned by name when editing either signature.
                        loginToServer(appId, accessToken, operator, timestamp, randoms, sign, version, device, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Any other code passes the SDK's result text on; the callback must be
                    // non-null here, since it is used without a check.
                    callback.onError(result);
                }
            }
        });
    }

    /**
     * 手机号登录
     */
    private void loginToServer(String appId,
                               String accessToken,
                               String telecom,
                               String timestamp,
                               String randoms,
                               String sign,
                               String version,
                               String device,
                               OnLoginCallback callback) {
        // Every '+' in the signature is replaced with the literal text %2B before sending; for
        // example "ab+c+d" becomes "ab%2Bc%2Bd".
        String encodedSign = sign.replaceAll("\\+", "%2B");
        // The lambda fills the request's parameter map with the eight token fields, the signature
        // already rewritten.
        HttpClient.getInstance().post("", "/user/login/no/pwd/v2",
                map -> fillLoginParams(appId, accessToken, telecom, timestamp, randoms, device, encodedSign, version, map),
                new GsonCallback<UserInfo>() {
                    @Override
                    public void handleData(UserInfo data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<UserInfo> response) {
                        // The base class handling runs first, then the caller gets the fixed
                        // message "登录失败" instead of the HTTP details.
                        super.onError(response);
                        callback.onError("登录失败");
                    }
                }
        );
    }

    /**
     * onError receives the SDK result text, "登录失败" after a server failure, or "其他号码登录" when the
     * extra button on the auth page is tapped.
     */
    public interface OnLoginCallback {
        void onSuccess(UserInfo info);

        void onError(String msg);
    }

    /**
     * A raw Map is filled with keys that match the SDK JSON names, since operator was read from
     * "telecom".
     */
    private static void fillLoginParams(String appId,
                                        String accessToken,
                                        String telecom,
                                        String timestamp,
                                        String randoms,
                                        String device,
                                        String sign,
                                        String version,
                                        Map map) {
        map.put("appId", appId);
        map.put("accessToken", accessToken);
        map.put("telecom", telecom);
        map.put("timestamp", timestamp);
        map.put("randoms", randoms);
        map.put("device", device);
        map.put("sign", sign);
        map.put("version", version);
    }

    /**
     * Builds the auth-page look. Logo, number, slogan and login button are placed by fixed
     * vertical offsets, and the privacy checkbox starts unchecked. An extra "其他号码登录" text view is
     * added to the page.
     */
    private com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig buildAuthUiConfig(Activity activity, OnLoginCallback callback) {
        TextView textView = new TextView(activity);
        textView.setText("其他号码登录");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // dp2px turns the 400 dp top margin into pixels for this screen, which places the extra
        // text below the login button.
        relativeParams.setMargins(0, com.chuanglan.shanyan_sdk.utils.AbScreenUtils.dp2px(activity, 400), 0, 0);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(relativeParams);
        // 自定义授权页面
        return new com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig.Builder()
                .setNavColor(Color.parseColor("#FFFFFFFF"))
                .setNavText("")
                .setNavReturnImgPath(backIconName)
                .setNavReturnImgHidden(false)
                .setAuthBGImgPath(backgroundName)
                .setLogoImgPath(logoResName)
                .setLogoOffsetY(86)
                .setLogoWidth(143)
                .setLogoHeight(51)
                .setLogoHidden(false)
                .setNumberColor(Color.WHITE)
                .setNumFieldOffsetY(235)
                .setNumberSize(20)
                .setSloganTextColor(Color.parseColor("#b3ffffff"))
                .setSloganOffsetY(265)
                .setSloganHidden(false)
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath(loginButtonBgName)
                .setLogBtnOffsetY(310)
                .setLogBtnTextSize(18)
                .setLogBtnWidth(300)
                .setLogBtnHeight(45)
                .addCustomView(textView, true, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        // Tapping the extra text reports its own label as the error message, so
                        // callers can tell it apart from real failures by that string.
                        callback.onError("其他号码登录");
                    }
                }).setAppPrivacyColor(0xb3ffffff, Color.WHITE)
                .setPrivacyOffsetBottomY(30)
                .setAppPrivacyOne("暖流用户协议", "https://terms.example/userProtocol")
                .setUncheckedImgPath("sy_uncheck")
                .setCheckedImgPath("sy_check")
                .setPrivacyState(false)
                .build();
    }

    /**
     * 取消授权页
     */
    public void dismissAuthPage() {
        // Closes the SDK's auth activity if it is showing.
        OneKeyLoginManager.getInstance().finishAuthActivity();
    }
}
