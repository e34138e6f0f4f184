/*
 * Bridges calls from a web page's JavaScript to app screens and services: each public handler
 * parses its JSON parameter, looks up a service through Router or ServiceRouter, and usually
 * answers the page through callJs with the method id it was given. Answers go through onCallBack
 * or onPayCallBack into callBack, which always sends status 1 with a JSON payload and the "-"
 * version from the WebIntentParams built at construction. The callbackId field is shared state:
 * handleUpdateApp and handleOpenPraise set it, most other handlers clear it, and onPause uses it
 * to report the praise request and answer the page. The top-right menu entries live in a
 * WebMoreHelper, which handleSendBarSetting fills and getMoreJsList reads.
 */
package com.velviria.feelsowarm.mine.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.RewardInfoModel;
import com.velviria.feelsowarm.base.bean.UpdateGuardNameModel;
import com.velviria.feelsowarm.base.bean.room.JsCallLiveModel;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.api.RemoteApi;
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.dialog.PlayInBackFloatManager;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CompanyJsCallModel;
import com.velviria.feelsowarm.mine.model.MoreJsModel;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.ncoin.NcoinService;
import com.velviria.feelsowarm.service.pay.PayCallback;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.service.warmword.WarmWordService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oms.mmc.util.LogUtil;
import oms.mmc.web.JsCallJavaHandler;
import oms.mmc.web.WebIntentParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js交互类
 */
public class WarmWordJavascriptInterface extends JsCallJavaHandler implements WarmWordJsBridge {

    /**
     * Created in both constructors, so handleSendBarSetting and getMoreJsList never see it null.
     */
    private WebMoreHelper webMoreHelper;

    /**
     * JS callback id kept across a trip to the app market. It is non-empty only after
     * handleUpdateApp or handleOpenPraise, and handlers such as companyJsCall,
     * openUserInfoActivity and handlePullGiftBar set it back to null, so onPause answers only when
     * one of those two was the latest call.
     */
    private String callbackId;

    /**
     * The "-" set here is the version argument that every callJs in this class sends, because
     * webIntentParams is this object.
     */
    private static WebIntentParams getEmptyWebIntentParams() {
        WebIntentParams webIntentParams = new WebIntentParams();
        webIntentParams.setNwVersion("-");
        return webIntentParams;
    }

    /**
     * Passes null as the class argument to JsCallJavaHandler; the three-argument constructor
     * supplies one instead.
     */
    public WarmWordJavascriptInterface(Activity activity, WebView webView) {
        super(activity, null, webView, getEmptyWebIntentParams());
        webMoreHelper = new WebMoreHelper();
    }

    public WarmWordJavascriptInterface(Activity activity, WebView webView, Class klass) {
        super(activity, klass, webView, getEmptyWebIntentParams());
        webMoreHelper = new WebMoreHelper();
    }

    @Override
    public void MMCShare(String param, String callMetodId) {
        // The base handler runs first, then the share goes out through ShareService. Missing keys
        // become empty strings through optString, and malformed JSON is only logged, so no share
        // starts. This override sends nothing back to JS.
        super.MMCShare(param, callMetodId);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(param);
            String title = jsonObject.optString("title");
            String imageUrl = jsonObject.optString("thumb");
            String content = jsonObject.optString("description");
            String url = jsonObject.optString("shareLink");
            ShareService shareService = (ShareService) Router.getInstance().getService(ShareService.class.getSimpleName());
            shareService.share(activity, title, content, url, imageUrl, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转页面
     * <p>
     * 调跳转逻辑
     */
    @Override
    public void MMCGoto(String param, String methodId) {
        super.MMCGoto(param, methodId);
        try {
            JSONObject jsonObject = new JSONObject(param);
            String controller = jsonObject.optString("controller");

            // The page is answered with status 1 and an empty object only when gotoView returns
            // true, so an unknown controller gets no reply from this override.
            if (gotoView(controller, jsonObject)) {
                callJs(webView, methodId, 1, new JSONObject(), webIntentParams.getNwVersion());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 任务跳转映射
     *
     * @param controller
     * @return
     */
    private boolean gotoTaskView(String controller) {
        // Maps a mission controller name to an event code. For example, "wc_mission_live" gives
        // 15011, and the main activity is opened, an EventMessage carrying 15011 is posted on the
        // event bus, and the web activity is finished. Any other name leaves the code at 0 and
        // returns false.
        if (TextUtils.isEmpty(controller)) {
            return false;
        }
        int eventCode = 0;
        switch (controller) {
            case "wc_misson_like":
                eventCode = 15001;
                break;
            case "wc_mission_attention":
                eventCode = 15003;
                break;
            case "wc_mission_playback":
                eventCode = 15004;
                break;
            case "wc_mission_charge":
                eventCode = 15005;
                break;
            case "wc_mission_discover":
                eventCode = 15010;
                break;
            case "wc_mission_live":
                eventCode = 15011;
                break;
            case "wc_mission_homepage":
                eventCode = 15012;
                break;
        }
        // 0 serves as the "no match" marker, since no case assigns it.
        if (eventCode == 0) {
            return false;//没有处理
        }

        //已处理
        MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        // The main activity is requested before the event is posted and the web activity is
        // finished last, so the page closes only after the switch is under way.
        mainService.openMainActivity(activity);
        EventMessage eventMessage = new EventMessage();
        eventMessage.setCode(eventCode);
        EventBusUtils.post(eventMessage);
        if (activity != null) {
            activity.finish();
        }
        return true;
    }

    /**
     * 跳转界面
     *
     * @param controller
     * @param jsonObject
     * @return true 已处理
     */
    private boolean gotoView(String controller, JSONObject jsonObject) {
        // Login, recharge, magic finger, warm heart value and personal center are handled here.
        // Every other controller falls through to gotoTaskView, whose result becomes this method's
        // result and decides whether MMCGoto answers JS.
        if (TextUtils.isEmpty(controller)) {
            return false;
        }
        switch (controller) {
            case "wc_login": {
                UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
                userService.goLogin(activity);
                return true;
            }
            case "wc_recharge": {//充值
                // gotoParams is optional; without it, or without a numeric recharge_type, the
                // recharge screen opens with 0.
                int defRecharge = 0;
                JSONObject gotoParamsJson = jsonObject.optJSONObject("gotoParams");
                if (gotoParamsJson != null) {//充值
                    defRecharge = gotoParamsJson.optInt("recharge_type");
                }
                NcoinService ncoinService = (NcoinService) Router.getInstance().getService(NcoinService.class.getSimpleName());
                ncoinService.goRechargeActivity(activity, defRecharge);
                return true;
            }
            case "wc_magicFinger": {//魔法
                MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
                // This case and the next open the same screen and differ only in the int passed: 2
                // here, 0 below.
                mineService.openWarmHeartValueActivity(activity, 2);
                //进入魔法界面
                return true;
            }
            case "wc_warmHeartValue": {//爱心
                MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
                mineService.openWarmHeartValueActivity(activity, 0);
                //进入爱心界面
                return true;
            }
            case "wc_personalCenter": {//进入个人中心
                // user_id stays empty when gotoParams is absent, and it is passed on unchanged to
                // openUserInfoActivity.
                String id = "";
                JSONObject gotoParamsJson = jsonObject.optJSONObject("gotoParams");
                if (gotoParamsJson != null) {
                    id = gotoParamsJson.optString("user_id");
                }
                openUserInfoActivity(id);
                return true;
            }
            default:
                return gotoTaskView(controller);
        }
    }


    /**
     * 公司接口
     *
     * @param param
     * @param methodId
     */
    public void handlePrivateChat(String param, String methodId) {//私聊
        // This and the other company entry points only forward a fixed method name to
        // companyJsCall, which does the parsing and routing.
        companyJsCall("handlePrivateChat", param, methodId);
    }

    public void handleCancelAccountSuccess(String param) {//注销成功
        // Logs out, unregisters the account and closes the page only when an activity is present.
        // The param is not read and nothing is sent back to JS.
        if (activity != null) {
            ServiceRouter.getService(UserService.class).logOut(activity);
            ServiceRouter.getService(UserService.class).unRegisterAccount();
            activity.finish();
        }
    }

    public void handleCompanyEvaluate(String param, String methodId) {//评价
        companyJsCall("handleCompanyEvaluate", param, methodId);
    }

    public void handleAnotherCompanyOrder(String param, String methodId) {//再来一单
        companyJsCall("handleAnotherCompanyOrder", param, methodId);
    }

    public void handleEnterCompanyRoom(String param, String methodId) {//进入聊天房
        companyJsCall("handleEnterCompanyRoom", param, methodId);
    }

    public void handleRequestCompany(String param, String methodId) {//请求下单
        companyJsCall("handleRequestCompany", param, methodId);
    }

    public void handleGetCallingOrder(String methodId) {//获取当前正在进行中的订单id
        // The answer carries conversation_id only when AccompanyService reports a non-empty one;
        // otherwise the page gets an empty object.
        String conversationId = ServiceRouter.getService(AccompanyService.class).getCallConversation();
        Map<String, Object> items = new HashMap<>();
        if(!TextUtils.isEmpty(conversationId)) {
            items.put("conversation_id", conversationId);
        }
        onCallBack(methodId, items);
    }

    /**
     * @param methodName
     * @param param      JS调用参数
     * @return true 已处理， false 未处理
     */
    private boolean companyJsCall(String methodName, String param, String methodId) {
        // Clearing callbackId stops a pending praise answer from firing on the next onPause. If
        // Gson yields no model, the page gets {"status":"-1"} through onPayCallBack and false is
        // returned.
        callbackId = null;
        CompanyJsCallModel companyJsCallModel = GsonHolder.fromJson(param, CompanyJsCallModel.class);
        if (companyJsCallModel == null) {
            onPayCallBack(methodId, "-1");
            return false;
        }
        switch (methodName) {
            case "handlePrivateChat"://私聊
                // Most cases answer JS right away, before opening their screen.
                onCallBack(methodId, null);
                ServiceRouter.getService(MsgCenterService.class).goInnerLetterActivity(activity, companyJsCallModel.getUser_name(), companyJsCallModel.getWf_id(), companyJsCallModel.getAvatar());
                return true;
            case "handleCompanyEvaluate"://评价
                // Evaluation answers JS only when the evaluate callback fires. Like the request
                // case below, it requires the host activity to be a FragmentActivity, or the cast
                // throws ClassCastException.
                ServiceRouter.getService(AccompanyService.class).openEvaluate((FragmentActivity) activity, companyJsCallModel.getConversation_id(), result -> onCallBack(methodId, null));
                return true;
            case "handleAnotherCompanyOrder"://再来一单
                onCallBack(methodId, null);
                ServiceRouter.getService(AccompanyService.class).showBuyDialog(activity, companyJsCallModel.getAvatar(), companyJsCallModel.getUser_name(), companyJsCallModel.getPrice(),companyJsCallModel.getUser_id());
                return true;
            case "handleEnterCompanyRoom"://进入聊天房
                onCallBack(methodId, null);
                ServiceRouter.getService(AccompanyService.class).enterRoom(activity, companyJsCallModel.getConversation_id());
                return true;
            case "handleRequestCompany"://请求下单
                onCallBack(methodId, null);
                ServiceRouter.getService(AccompanyService.class).checkAndRequestCompany((FragmentActivity) activity, companyJsCallModel.getConversation_id());
                return true;
            default:
                // An unknown name still gets an empty answer, but the method returns false.
                onCallBack(methodId, null);
                return false;
        }
    }

    /**
     * 获取用户信息
     *
     * @param methodId
     */
    public void getUserMessage(String methodId) {
        // When logged in, the answer carries is_login "1" plus token, user_id and wf_id; otherwise
        // it carries only is_login "0". A JSONException leaves whatever was already put, and that
        // partial object is still sent.
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        JSONObject jsonObject = new JSONObject();
        try {
            if (userService.isLogin(activity)) {//判断是否登录
                UserInfo userInfo = userService.getUserInfo(activity);
                jsonObject.put("is_login", "1");
                jsonObject.put("token", userInfo.getToken());
                jsonObject.put("user_id", userInfo.getId());
                jsonObject.put("wf_id", userInfo.getWf_id());
            } else {
                jsonObject.put("is_login", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(webView, methodId, 1, jsonObject, webIntentParams.getNwVersion());
    }

    /**
     * 获取直播间信息，包括正在播放（听）的直播间信息和群聊信息
     *
     * @param methodId
     */
    public void getLiveRoomInfo(String methodId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Any exception from ListenService is only logged, and the page still gets status 1
            // with whichever fields were put.
            int liveId = ServiceRouter.getService(ListenService.class).getCurrentPlayingRoomId();
            String chatroomId = ServiceRouter.getService(ListenService.class).getCurrentPlayingChatRoomId();
            jsonObject.put("live_id", liveId);
            jsonObject.put("chatroom_id", chatroomId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callJs(webView, methodId, 1, jsonObject, webIntentParams.getNwVersion());
    }

    /**
     * 获取应用版本信息
     *
     * @param methodId
     */
    public void getAppVersion(String methodId) {
        // The version stays an empty string if the package lookup fails, so the page always
        // receives a "version" key.
        String version = "";
        try {
            String packageName = BaseApplication.getApplication().getPackageName();
            PackageManager manager = BaseApplication.getApplication().getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(webView, methodId, 1, jsonObject, webIntentParams.getNwVersion());
    }

    /**
     * 处理app升级
     *
     * @param callbackId
     */
    public void handleUpdateApp(String callbackId) {
        // The id is stored before the market intent starts, so onPause can answer once the user
        // comes back. If no app handles the market URI, the exception is only logged and the id
        // stays set.
        this.callbackId = callbackId;
        Uri uri = Uri.parse("market://details?id=" + BaseApplication.getApplication().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理跳转到评价页面
     *
     * @param callbackId
     */
    public void handleOpenPraise(String callbackId) {
        // Same callback handling as handleUpdateApp, but the market is opened through
        // AppUtils.openAppMarket.
        this.callbackId = callbackId;
        AppUtils.openAppMarket(activity);
    }

    /**
     * 跳转用户资料页
     *
     * @param userId
     */
    private void openUserInfoActivity(String userId) {
        // Clearing the id means leaving for the profile screen does not trigger the praise answer
        // in onPause.
        callbackId = null;
        MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        mineService.openUserInfoActivity(activity, userId);
    }

    /**
     * 拉出打赏条
     *
     * @param param
     * @param methodId
     */
    public void handlePullGiftBar(String param, String methodId) {
        // The page is answered with an empty object each time the dialog reports a successful gift
        // send. An unparsable param only shows a toast and never answers JS.
        callbackId = null;
        RewardInfoModel rewardInfoModel = GsonHolder.fromJson(param, RewardInfoModel.class);
        if (rewardInfoModel != null) {
            rewardInfoModel.setSendGiftSuccessCallback(new BaseCallBack<RewardGiftListModel.GiftBean>() {
                @Override
                public void call(RewardGiftListModel.GiftBean params) {
                    onCallBack(methodId, new HashMap<>());
                }
            });
            ServiceRouter.getService(ListenService.class).showRewardDialog(rewardInfoModel);
        } else {
            ToastUtils.getInstance().show(R.string.param_exception);
        }
    }

    /**
     * 执行支付
     *
     * @param param
     * @param methodId
     */
    public void wxPay(String param, String methodId) {
        // An empty param, a malformed JSON or a missing "params" object returns silently with no
        // JS answer. A missing WeChat install shows a toast instead.
        if (TextUtils.isEmpty(param)) {
            return;
        }
        if (!AppUtils.isWeChatInstalled()) {
            ToastUtils.getInstance().show(R.string.please_install_wechat);
            return;
        }

        JSONObject jo = null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            jo = jsonObject.optJSONObject("params");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (jo == null) {
            return;
        }
        // Copied into a final local because jo is reassigned above, and the lambda may capture
        // only effectively final variables.
        JSONObject finalJo = jo;
        // The payment is started on the UI thread, since this method may be invoked off it.
        activity.runOnUiThread(() -> startPay(finalJo, methodId));
    }

    /**
     * 开始支付
     *
     * @param jo
     */
    private void startPay(JSONObject jo, String callbackId) {
        // The three PayCallback outcomes are turned into the status strings "success", "failture"
        // and "cancel", each sent with the method id from wxPay.
        NcoinService ncoinService = (NcoinService) Router.getInstance().getService(NcoinService.class.getSimpleName());
        ncoinService.wxpay(activity, jo, new PayCallback() {

            @Override
            public void onPaySuccess() {
                onPayCallBack(callbackId, "success");
            }

            @Override
            public void onPayFailture() {
                onPayCallBack(callbackId, "failture");
            }

            @Override
            public void onPayCancel() {
                onPayCallBack(callbackId, "cancel");
            }
        });
    }

    /**
     * 支付结果回调
     *
     * @param callbackId
     * @param result
     */
    private void onPayCallBack(String callbackId, String result) {
        // Wraps the result as {"status": result}. For example, a cancelled payment sends
        // {"status":"cancel"} with status 1.
        JSONObject data = new JSONObject();
        try {
            data.put("status", result);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        callBack(callbackId, data);
    }

    /**
     * 回调js
     *
     * @param callbackId
     */
    public void onCallBack(String callbackId, Map<String, Object> callBackMap) {
        // Each map entry is copied into a JSONObject, and a null map gives an empty object. A
        // JSONException stops the copy at that key, but the entries already put are still sent.
        JSONObject data = new JSONObject();
        if (callBackMap != null) {
            Set<String> vKeys = callBackMap.keySet();
            try {
                for (String key : vKeys) {
                    data.put(key, callBackMap.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callBack(callbackId, data);


    }

    /**
     * 回调js
     *
     * @param methodId
     * @param jsonObject
     */
    private void callBack(String methodId, JSONObject jsonObject) {
        // Silently skipped when webView or webIntentParams is null, so callers get no error if the
        // page is gone.
        if (webView != null && webIntentParams != null) {
            callJs(webView, methodId, 1, jsonObject, webIntentParams.getNwVersion());
        }
    }

    /**
     * 录制右上对应的功能
     *
     * @param param
     * @param methodId
     */
    public void handleSendBarSetting(String param, String methodId) {
        // Makes sure the defaults exist, then rebuilds the custom menu from the param. The page is
        // not answered.
        webMoreHelper.initDefaultMoreJsList();
        webMoreHelper.parseList(param);
    }

    public List<MoreJsModel> getMoreJsList() {
        return webMoreHelper.getMoreJsList();
    }

    /**
     * 更新用户信息
     *
     * @param param
     * @param methodId
     */
    public void handleUpdateUserInfo(String param, String methodId) {
        // guard_name is converted with toString and broadcast as an UpdateGuardNameModel. The
        // user-info refresh and the answer happen even when the param fails to parse or lacks the
        // key.
        Map<String, Object> map = GsonHolder.fromJson(param, Map.class);
        if (map != null && map.containsKey("guard_name")) {
            UpdateGuardNameModel updateGuardNameModel = new UpdateGuardNameModel(map.get("guard_name").toString());
            EventBusUtils.post(updateGuardNameModel);
        }
        UserService userService = ServiceRouter.getService(UserService.class);
        userService.otherNotifyUpdateUserInfo();
        callBack(methodId, null);
    }

    /**
     * 更新自己守护的用户
     *
     * @param param
     * @param methodId
     */
    public void handleUpdateUserShowSelfGuard(String param, String methodId) {
        // The param is not read; this only triggers a user-info refresh and answers the page.
        UserService userService = ServiceRouter.getService(UserService.class);
        userService.otherNotifyUpdateUserInfo();
        callBack(methodId, null);
    }

    /**
     * 更新背景图
     *
     * @param param
     * @param methodId
     */
    public void handleUpdateBackUrl(String param, String methodId) {
        Map<String, Object> map = GsonHolder.fromJson(param, Map.class);
        // Only a present back_url reaches masterChangeBj; the answer is sent either way.
        if (map != null && map.containsKey("back_url")) {
            ListenService listenService = ServiceRouter.getService(ListenService.class);
            listenService.masterChangeBj(map.get("back_url").toString());
        }
        callBack(methodId, null);
    }

    /*打开新人礼包*/
    public void handleOpenNewComerPackage(String methodId) {
        callbackId = null;
        UserService userService = ServiceRouter.getService(UserService.class);
        // The page is answered only when the dialog's item-click listener fires, not when the
        // dialog opens. The host activity must be a FragmentActivity for the cast.
        userService.showNewUserAwardDialog((FragmentActivity) activity, "newbie_task", "0", new IOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data, Object extra) {
                callBack(methodId, null);
            }
        });
    }

    public void handleOpenProfilePage(String methodId) {
        MineService mineService = ServiceRouter.getService(MineService.class);
        mineService.openEditUserInfoActivity(activity, "newbieTask");
        // Answers immediately after starting the edit screen, then clears the pending praise id.
        callBack(methodId, null);
        callbackId = null;
    }


    public void handleOpenDynamicPublish(String methodId) {
        DiscoverService discoverService = ServiceRouter.getService(DiscoverService.class);
        // Opens the publish screen without answering the page.
        discoverService.gotoReleaseDynamicActivity(activity);
        callbackId = null;
    }

    public void handleOpenDynamicPage(String methodId) {
        callbackId = null;
        MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        mainService.openMainActivity(activity);
        // Posts the same code 15010 that gotoTaskView uses for "wc_mission_discover", then answers
        // the page and closes it.
        EventBusUtils.postCodeEvent(15010);
        callBack(methodId, null);
        if (activity != null) {
            activity.finish();
        }
    }

    public void handleOpenExpertCard(String methodId) {
        callbackId = null;
        WarmWordService warmWordService = ServiceRouter.getService(WarmWordService.class);
        warmWordService.showWarmWordActivity(activity);
        callBack(methodId, null);
    }

    public void handleOpenLiveRoom(String param, String methodId) {
        // The order matters. An ongoing accompany session stops here, and a visible floating
        // player is handled by its own click with a null view and stops too; both returns skip the
        // JS answer. Otherwise the main activity opens and live_type 6 goes to ListenService, 13
        // goes to FriendsService, and any other type only opens the main activity. An exception is
        // logged and the page is still answered. A null model gets no answer.
        LogUtil.d(param);
        callbackId = null;
        JsCallLiveModel jsCallLiveModel = GsonHolder.fromJson(param, JsCallLiveModel.class);
        if (jsCallLiveModel != null) {
            try {
                AccompanyService accompanyService = ServiceRouter.getService(AccompanyService.class);
                if (accompanyService.isUserAccompanying("不能进入其他房间")) {
                    return;
                }
                RoomEntryManager roomEntryManager = RoomEntryManager.getInstance();
                if (roomEntryManager.isFloatingShown()) {
                    PlayInBackFloatManager.getInstance().onClick(null);
                    return;
                }
                MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
                mainService.openMainActivity(activity);
                if (jsCallLiveModel.getLive_type() == 6) {
                    ListenService listenService = ServiceRouter.getService(ListenService.class);
                    listenService.gotoLiveRoom(false, jsCallLiveModel.getLive_id(), activity);
                } else if (jsCallLiveModel.getLive_type() == 13) {
                    FriendsService friendsService = ServiceRouter.getService(FriendsService.class);
                    friendsService.openFriendsRoomActivity(jsCallLiveModel.getLive_id());
                }
                if (activity != null) {
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callBack(methodId, null);
        }
    }

    public void handleCloseWebView(String methodId) {
        // Closes the page without answering JS.
        if (activity != null) {
            activity.finish();
        }
    }

    public void handleOpenCompanyPage(String methodId) {
        callbackId = null;
        MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        mainService.openMainActivity(activity);
        // The page is answered before event 15003 is posted and before the activity finishes.
        callBack(methodId, null);
        EventBusUtils.postCodeEvent(15003);
        if (activity != null) {
            activity.finish();
        }
    }

    public void handleWarmHeartValueHistory(String methodId) {
        MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        // Opens the history screen and closes the page without answering JS.
        mineService.openWarmHeartValueHistoryActivity(activity);
        if (activity != null) {
            activity.finish();
        }
    }

    public void onPause() {
        // Runs only while a praise or update id is pending. Error, value and empty results all
        // route to onDataNotFound, which answers the page with the id read at that moment. The
        // field is not reset here, so each later onPause repeats the request until another handler
        // clears it.
        if (!TextUtils.isEmpty(callbackId)) {
            RemoteApi.instance.praiseApp()
                    .subscribe(new ResultObserver<Void>() {
                        @Override
                        public void onError(int code, int subCode, String msg) {
                            onDataNotFound();
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            onDataNotFound();
                        }

                        @Override
                        public void onDataNotFound() {
                            super.onDataNotFound();
                            callBack(callbackId, null);
                        }
                    });
        }
    }
}
