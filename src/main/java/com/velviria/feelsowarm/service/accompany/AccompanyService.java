/*
 * Declares the operations of the accompany feature: opening its screens and dialogs; starting,
 * checking, cancelling and evaluating orders; and querying call and room state. Several methods
 * report back through BaseCallBack instead of returning a value. isUserAccompanying,
 * checkIsTimeOut and getCallConversation answer directly.
 */
package com.velviria.feelsowarm.service.accompany;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.velviria.feelsowarm.base.bean.TeacherOrderCountModel;
import com.velviria.feelsowarm.base.bean.guide.AccompanyGuideModel;
import com.velviria.feelsowarm.base.bean.makefriendsroom.AccompanyActionModel;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.database.entity.user.UserInfo;

import org.jetbrains.annotations.NotNull;

public interface AccompanyService {
    /**
     * Returns a Class rather than an instance, so the caller is left to create or use that class.
     */
    Class<?> getFragmentMainClass();

    /**
     * 打开伴读呼叫界面
     */
    void openAccompanyLiveActivity(FragmentActivity context, boolean isCaller, int caller, String order);

    /**
     * 打开其他用户伴读信息编辑界面
     * @param activity 上下文
     * @param userId 用户ID
     */
    void openAccompanyEditInfoActivity(Activity activity, String userId);

    /**
     * 打开伴读首页
     * @param activity 上下文
     * @param name 名字
     */
    void openAccompanyHomeActivity(Activity activity, String name);

    /**
     * 开始订单(用户伴读的第一件事)
     *
     * @param orderId  订单id
     */
    void startOrder(FragmentActivity activity, String orderId);

    /**
     * Takes the same activity and order id parameters as startOrder.
     */
    void startOrderNew(FragmentActivity activity, String orderId);

    /**
     * 静默用户评价数据请求接口
     *
     * @param orderId  订单id
     */
    void requestCompany(FragmentActivity activity, String orderId);

    /**检测订单状态*/
    void checkAccompanyLedOrder(String orderId, BaseCallBack<Object> orderStatusCallBack);

    /**教师取消订单*/
    void teacherCancelOrder(String orderId);

    void minToMax(Context activity);

    /**
     * The parameter is a conversation string, matching the type getCallConversation returns.
     */
    void userCancelOrder(String conversation);

    /**
     * 发起陪伴
     */
    void openInitiateCompanyActivity(Fragment fragment, String orderId, String goType, String userName);

    /**
     * 显示提现余额不足对话框
     */
    void showBuyDialog(Context activity, String price, String goType, int type, String fromPage);

    void accompanyLedAway(AccompanyActionModel model);


    /**
     * 获取伴读教师今日接单数量
     * @param isShowLoadingDialog 是否显示Loading
     */
    void accompanyNoStartOrder(Context activity,boolean isShowLoadingDialog,BaseCallBack<TeacherOrderCountModel> requestBack);

    void startAccompanyOrder(Context context, String tag);

    /**
     * 查询用户是否在对局房间中
     */
    boolean isUserAccompanying(String userId);

    void targetCancel();

    /**
     * 对方无响应
     */
    void timeOutToCancel();

    void checkAndRequestCompany(FragmentActivity fragment, String tag);

    /**
     * Takes an order id and an overTime long and answers with a boolean directly, with no
     * callback.
     */
    boolean checkIsTimeOut(String orderId, long overTime);

    void checkStatus(FragmentActivity context, UserInfo contact, @NotNull BaseCallBack<Boolean> callBack);

    void enterRoom(Activity context, String startOrder);

    /**
     * The outcome is reported through the Boolean callback, not a return value.
     */
    void closeToLogout(BaseCallBack<Boolean> insure);

    String getCallConversation();

    void showCallFloatView(String type);

    /**
     * This is one of two overloads: this one takes no callback, and the next adds a
     * BaseCallBack<Boolean> for the outcome.
     */
    void openEvaluate(FragmentActivity activity, String orderId);

    void openEvaluate(FragmentActivity activity, String orderId, BaseCallBack<Boolean> callBack);

    void showAccompanyGuideDialog(FragmentManager manager, AccompanyGuideModel guideModel);

    void openCompanionInfoDialog(FragmentActivity activity, Bundle bundle);

    /**
     * The VIP flag is supplied by the caller alongside the order id.
     */
    void openCall(Context context, String orderId, boolean isVip);
}
