/*
 * Coordinates the accompany feature's pop-ups through one lazily created shared instance:
 * red-packet send and receive windows, close tips, try-to-chat dialogs and a loading dialog. The
 * continue-time window, the receive window and the loading dialog are kept in fields, so showing a
 * new one first dismisses the old one. A red-packet click shows the receive window at once when
 * the chat model already marks the packet as received. Otherwise it first fetches the packet from
 * the server, and opening the packet posts a receive request whose result is written back into the
 * chat model and the caller's callback. Try-to-chat flows fetch the teacher's view info, ask for
 * the record-audio permission, then show the dialog, and a shared flag drops repeat requests while
 * one is pending.
 */
package com.velviria.feelsowarm.accompany.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.accompany.callback.AccompanyHttpCallback;
import com.velviria.feelsowarm.accompany.dialog.AccompanyLedTipDialog;
import com.velviria.feelsowarm.accompany.dialog.ContinueTimeDialog;
import com.velviria.feelsowarm.accompany.dialog.RedPacketReceiveDialog;
import com.velviria.feelsowarm.accompany.dialog.SendRedPacketDialog;
import com.velviria.feelsowarm.accompany.dialog.TryToChatDialog;
import com.velviria.feelsowarm.accompany.model.SendRedPacketModel;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog;
import com.velviria.feelsowarm.base.alert.BaseCodeGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.AccompanyViewInfoModel;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.Consumer;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.MessageCallback;
import com.velviria.feelsowarm.base.util.PermissionRequester;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.listen_component.bean.ChatModel;
import com.velviria.feelsowarm.listen_component.bean.TeacherInfoModel;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import oms.mmc.util.LogUtil;

public class AccompanyDialogManager {

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static AccompanyDialogManager sInstance;

    /**
     * The open ContinueTimeDialog, if any; it is replaced on each showSendPacketDialog call and
     * closed through dismissPopup.
     */
    private ContinueTimeDialog sendPacketDialog;
    /**
     * The last receive window shown; requestReceivePacket and its callback drive animation and
     * received state through this field, not through a captured reference.
     */
    private RedPacketReceiveDialog receivePacketDialog;
    /**
     * Set to null by dismissLoading, so a second dismiss does nothing until showLoading creates
     * another dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * True while a view-info request from loadTeacherInfoAndChat or showLobbyTryToChat is pending;
     * both methods check it, so a request from either one blocks the other until handleData or
     * onError clears it.
     */
    private boolean isRequestingTeacher = false;

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each building an instance.
     */
    public static AccompanyDialogManager getInstance() {
        if (sInstance == null) {
            synchronized (AccompanyDialogManager.class) {
                if (sInstance == null) {
                    sInstance = new AccompanyDialogManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * A fresh SendRedPacketDialog is built on every call and is not kept in a field, so
     * dismissSendPacketDialog cannot close it.
     */
    public void showAccompanyDialog(Context context, int banlance, Consumer<Map<String, String>> sendRedPacketCallback, Consumer<Boolean> rechargeCallback) {
        SendRedPacketDialog sendRedPacketDialog = new SendRedPacketDialog(context);
        sendRedPacketDialog.loadBalance(banlance);
        // 下面是发送红包和充值的点击回调
        sendRedPacketDialog.setSendCallback(sendRedPacketCallback);
        sendRedPacketDialog.setRechargeCallback(rechargeCallback);
        sendRedPacketDialog.show();
    }

    /**
     * The dialog opens on the application's current activity rather than on a passed context; type
     * and callback go straight to showTips.
     */
    public void showConfirmDialog(int type, BaseCallBack callback) {
        AccompanyCloseTipsDialog dialog = new AccompanyCloseTipsDialog(getCurrentActivity());
        dialog.showTips(type, callback);
    }

    public void dismissSendPacketDialog() {
        dismissPopup(sendPacketDialog);
    }

    /**
     * Returns whether the window was showing, so callers can tell whether they closed something; a
     * null or already hidden window gives false and is left alone.
     */
    private boolean dismissPopup(PopupWindow popupWindow) {
        boolean showing = popupWindow != null && popupWindow.isShowing();
        if (showing) {
            popupWindow.dismiss();
        }
        return showing;
    }

    /**
     * Both red-packet windows are closed before the new one is built on the current activity. With
     * no current activity the method returns after those dismissals, and sendPacketDialog still
     * points at the old, dismissed window.
     */
    public void showSendPacketDialog(String avatar, String payeeName, String payeeId, int teacherPrice, int miniTimeLong, int myCoin, BaseCallBack<Integer> callback) {
        // 需要先关闭掉可能存在的对话框
        dismissReceivePacketDialog();
        dismissSendPacketDialog();

        Context context = getCurrentActivity();
        if (context == null) {
            return;
        }
        sendPacketDialog = new ContinueTimeDialog(context);
        sendPacketDialog.setCallback(callback);
        sendPacketDialog.setData(avatar, payeeName, payeeId, teacherPrice, miniTimeLong, myCoin);
        sendPacketDialog.showInWindow();
    }

    /**
     * data1 on the chat model caches whether the packet was received, and data2 caches the
     * SendRedPacketModel fetched from the server. Example: with data1 true the window opens from
     * cached data2; with data1 null or false the packet is fetched first.
     */
    public void onRedPacketClick(View view, ChatModel model, BaseCallBack<Integer> callBack) {
        dismissReceivePacketDialog();

        // 获取所点击红包的 Packet ID
        String packetId = model.getMessage().getRemoteExtension().get("red_packet_id").toString();

        // 下面标识当前红包的已领取还是未领取的状态
        Object data1 = model.getData1();
        boolean received = false;
        // A null data1 counts as not received; a non-Boolean data1 would throw ClassCastException
        // on this cast.
        if (data1 != null && (boolean) data1) {
            received = true;
        }

        if (received) { // 已被领取，直接弹框显示
            showReceivePacketDialog(model, callBack, packetId);
        } else { // 未被领取，需要先判断红包的领取状态，再做弹框
            // The network check guards only the fetch; an already received packet still opens
            // offline from cached data2.
            if (AccompanyNavigator.showNoNetworkTip(view)) return;

            // Set before the request so the Boolean unboxing in showReceivePacketDialog finds
            // false rather than null when the server status is not received.
            model.setData1(false);
            // received is reassigned above, so it is not effectively final; the anonymous callback
            // needs this copy, which is always false in this branch.
            boolean finalReceived = received;
            HttpClient.getInstance().get(getClass().getSimpleName(), "/ncoin/packet", map -> map.put("packet_id", packetId), false, new GsonCallback<SendRedPacketModel>() {
                @Override
                public void handleData(SendRedPacketModel sendRedPacketModel) {
                    model.setData2(sendRedPacketModel); // 此处2代表数据体
                    String status = sendRedPacketModel.getStatus();
                    boolean innerReceived = "received".equals(status);
                    // Since finalReceived is false, this runs only when the status is "received":
                    // data1 becomes true and the callback gets 0. Any other status leaves data1
                    // false and calls back nothing.
                    if (finalReceived != innerReceived) {
                        model.setData1(true); // 1 代表已领取未领取的数据
                        // 如果之前的状态和自己刷新的状态不一样，说明别人已经领取了，需要刷新下UI
                        callBack.call(0);
                    }

                    // A failure while building the window, such as a non-numeric coin string, is
                    // printed instead of being thrown out of the HTTP callback.
                    try {
                        showReceivePacketDialog(model, callBack, packetId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Needs data2 already set, otherwise getWord runs on null and throws, and needs data1 to be a
     * non-null Boolean for unboxing. The coin string is parsed as an int: "12" gives 12, and a
     * non-number throws NumberFormatException.
     */
    private void showReceivePacketDialog(ChatModel model, BaseCallBack<Integer> callBack, String packetId) {
        SendRedPacketModel data2 = (SendRedPacketModel) model.getData2();
        receivePacketDialog = new RedPacketReceiveDialog(getCurrentActivity());
        receivePacketDialog.bindRedPacket(model, data2.getWord(), Integer.parseInt(data2.getCoin()));
        // 如果自己打开的时候，红包已经被领取了，则更新下 UI
        receivePacketDialog.updateReceiveState((Boolean) model.getData1());
        receivePacketDialog.setOpenTag(packetId);
        if (!model.isSelf()) { // 如果不是自己发的，才可以点击领取
            receivePacketDialog.setOpenClickListener((v) -> requestReceivePacket(packetId, model, callBack, v));
        }
        receivePacketDialog.showInWindow();
    }

    //领取红包
    private void requestReceivePacket(String packetId, ChatModel chatModel, BaseCallBack callBack, View v) {
        receivePacketDialog.setAnimating(true);
        HttpClient.getInstance().postAndCopyParams(getClass().getSimpleName(), "/ncoin/packet/receive/exclusive", map -> map.put("packet_id", packetId), new MessageCallback() {
            @Override
            public void handleMessage(String message) {
                try {
                    JSONObject object = new JSONObject(message);
                    String status = object.getString("status");
                    if ("received".equals(status)) { //领取成功
                        if (receivePacketDialog.isShowing()) {
                            receivePacketDialog.updateReceiveState(true);
                        }

                        //更新红包领取状态
                        chatModel.setData1(true);
                        callBack.call(1);
                    } else {
                        ToastUtils.getInstance().show(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // JSON without "status" (or without "msg" on the failure path) lands here and
                    // is only printed, leaving the chat model unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                receivePacketDialog.setAnimating(false);
                super.onFinish();
            }
        });
    }

    public boolean dismissReceivePacketDialog() {
        return dismissPopup(receivePacketDialog);
    }

    public void release() {
    }

    /**
     * context must be a FragmentActivity or the cast throws; the try-to-chat dialog is shown
     * whether the permission is granted or denied.
     */
    public void tryToChat(Context context, TeacherInfoModel teacherInfo, AccompanyViewInfoModel model, boolean isInCompany) {
        PermissionRequester.requestRecordAudioPermission((FragmentActivity) context,aBoolean -> {
            showTryToChatDialog(model, teacherInfo, context, aBoolean);
        });
    }

    /**
     * The dialog opens on the application's current activity, while the LED tip that follows uses
     * the fragment manager of the passed context. Any dismissal of the try-to-chat dialog opens
     * that LED tip.
     */
    private void showTryToChatDialog(AccompanyViewInfoModel model, TeacherInfoModel teacherInfo, Context context, Boolean isChat) {
        TryToChatDialog tryToChatDialog = new TryToChatDialog();
        tryToChatDialog.setExclusivePrice(model.getTryPrice());
        tryToChatDialog.setViewInfo(model);
        tryToChatDialog.setIntroduce(model.getWord());
        tryToChatDialog.setOnDismissListener(dialog -> showLedTipDialog(teacherInfo, context, dialog));
        tryToChatDialog.setData(teacherInfo.getAvatar(), teacherInfo.getUser_name(), teacherInfo.getPrice(),
                teacherInfo.getUser_id());
        BaseCodeGestureFragmentDialog.showDialog(
                (FragmentActivity) BaseApplication.getApplication().getCurrentActivity(),
                tryToChatDialog);
    }

    private void showLedTipDialog(TeacherInfoModel teacherInfo, Context context, DialogInterface dialog) {
        AccompanyLedTipDialog ledTipDialog = AccompanyLedTipDialog.newInstance(teacherInfo.getAvatar(),
                String.valueOf(teacherInfo.getPrice()), teacherInfo.getUser_id());
        ledTipDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "TryToChatDialog");
    }

    /**
     * Any previous loading dialog is closed first so only one is tracked. A failed show is
     * printed, and the dialog stays in the field for dismissLoading to clear.
     */
    public void showLoading(Context context) {
        LogUtil.log("test", "showLoading" + context);
        dismissLoading();

        loadingDialog = new LoadingDialog(context);
        try {
            loadingDialog.setLoadingText("").show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为当前的Activity显示loading对话框
     */
    public void showLoadingForCurrentActivity() {
        if (getCurrentActivity() != null) {
            showLoading(getCurrentActivity());
        }
    }

    private Context getCurrentActivity() {
        return BaseApplication.getApplication().getCurrentActivity();
    }

    /**
     * The field is cleared in finally, so even a dismiss that throws leaves the manager ready to
     * show a new dialog.
     */
    public void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }

        try {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadingDialog = null;
        }
    }

    /**
     * Does nothing while a request is pending or when teacherInfo is null. Otherwise it fetches
     * the teacher's view info by user id and passes the model to tryToChat.
     */
    public void loadTeacherInfoAndChat(Context context, TeacherInfoModel teacherInfo, String channelId, BaseCallBack<String> callBack) {
        if (isRequestingTeacher) {
            return;
        }

        if (teacherInfo != null) {
            isRequestingTeacher = true;

            HttpClient.getInstance().get("TryToChatDialog", "/company/teacher/viewinfo/" + teacherInfo.getUser_id(), null, false, new AccompanyHttpCallback<AccompanyViewInfoModel>() {
                @Override
                public void handleData(AccompanyViewInfoModel accompanyViewInfoModel) {
                    AccompanyDialogManager.this.tryToChat(context, teacherInfo, accompanyViewInfoModel, true);

                    // The flag covers only the network request; it is cleared once tryToChat has
                    // started the permission request, without waiting for the dialog.
                    isRequestingTeacher = false;
                }

                @Override
                public void onError(Response<AccompanyViewInfoModel> response) {
                    super.onError(response);
                    isRequestingTeacher = false;
                }
            });
        }
    }

    /**
     * Uses the same guard and request as loadTeacherInfoAndChat. The dialog is built from the
     * passed avatar, name and id, with the price from the server model and the channel "lobby",
     * and no LED tip follows its dismissal.
     */
    public void showLobbyTryToChat(Context context, String avatar, String name, int price, String teacherUserId) {
        if (isRequestingTeacher) {
            return;
        }
        isRequestingTeacher = true;
        HttpClient.getInstance().get("TryToChatDialog", "/company/teacher/viewinfo/" + teacherUserId, null, false, new AccompanyHttpCallback<AccompanyViewInfoModel>() {
            @Override
            public void handleData(AccompanyViewInfoModel accompanyViewInfoModel) {
                PermissionRequester.requestRecordAudioPermission((FragmentActivity) context, aBoolean -> {
                    showLobbyTryToChatDialog(accompanyViewInfoModel, name, avatar, teacherUserId, aBoolean);
                });
                isRequestingTeacher = false;
            }

            @Override
            public void onError(Response<AccompanyViewInfoModel> response) {
                super.onError(response);
                isRequestingTeacher = false;
            }

            private void showLobbyTryToChatDialog(AccompanyViewInfoModel accompanyViewInfoModel, String name, String avatar,
                                                  String teacherUserId, Boolean aBoolean) {
                TryToChatDialog tryToChatDialog = new TryToChatDialog();
                tryToChatDialog.setExclusivePrice(accompanyViewInfoModel.getTryPrice());
                tryToChatDialog.setViewInfo(accompanyViewInfoModel);
                tryToChatDialog.setChannel("lobby");
                tryToChatDialog.setIntroduce(accompanyViewInfoModel.getWord());
                tryToChatDialog.setData(avatar, name,
                        accompanyViewInfoModel.getPrice(),
                        teacherUserId);
                BaseCodeGestureFragmentDialog.showDialog(
                        (FragmentActivity) BaseApplication.getApplication().getCurrentActivity(),
                        tryToChatDialog);
            }
        });
    }

}
