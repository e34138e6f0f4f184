/*
 * Shows an incoming or outgoing accompany call screen driven by intent extras. initData reads the
 * conversation and mode flags and binds the views, initViews fills in avatar, name and tips, and
 * onResume starts the ring audio and vibration. Clicks either start the conversation on the server
 * and open LiveRoomActivity, or cancel it through one of two endpoints chosen by isNewCall; each
 * success path resets the shared accompany data and finishes. Back and minimize leave only when
 * overlay permission exists, and they leave a floating call view behind. Between onCreate and
 * onDestroy the activity listens on the event bus, so an AccompanyFinishCallModel event closes it.
 */
package com.velviria.feelsowarm.accompany.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.callback.AccompanyStringHttpCallback;
import com.velviria.feelsowarm.accompany.util.AccompanyDataReset;
import com.velviria.feelsowarm.accompany.util.AccompanyTimeoutManager;
import com.velviria.feelsowarm.accompany.util.VibrateUtils;
import com.velviria.feelsowarm.base.bean.AccompanyFinishCallModel;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.MessageCallback;
import com.velviria.feelsowarm.base.util.AudioPlayer;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permison.FloatWindowManager;

@RouteNode(desc = "陪伴业务通用界面", path = "/call")
public class CallActivity extends BaseWarmFeelingActivity {

    private TextView nameText;
    private TextView tipsText;
    private ImageView avatarView;
    private TextView acceptButton;
    private TextView refuseButton;
    private TextView minButton;
    private TextView backButton;
    private TextView sureRefuseButton;

    /**
     * Order data from the "data" extra; when null, the avatar, name, custom ringtone and floating
     * view are skipped.
     */
    private AccompanyOrderModel.ConversationBean conversation;

    /**
     * Read from the "data1" extra and sent as conversation_id in every POST made by this screen.
     */
    private String conversationId;
    private boolean showUserInfo; // 控制显示普通用户资料（true 显示） 还是显示老师资料（false显示）
    /**
     * True for the caller who is waiting for the other side: the accept button becomes a cancel
     * button and the refuse button is hidden.
     */
    private boolean isWaitingForAccept;
    /**
     * Defaults to true when the "newCall" extra is absent, so cancelling then goes to the dialing
     * endpoint.
     */
    private boolean isNewCall; // 新订单取消时需要进行 /conversation/dialing 的处理

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_activity_call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; while registered, userCancelOrder can close the
        // screen.
        EventBusUtils.register(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to defaults: newCall is true, the other flags are false and
            // the objects stay null.
            isNewCall = intent.getBooleanExtra("newCall", true);
            conversation = (AccompanyOrderModel.ConversationBean) intent.getSerializableExtra("data");
            conversationId = intent.getStringExtra("data1");
            showUserInfo = intent.getBooleanExtra("data2", false);
            isWaitingForAccept = intent.getBooleanExtra("data3", false);
        }
        StatusBarUtil.setImmersive(getActivity());
        nameText = findViewById(R.id.accompany_call_name);
        tipsText = findViewById(R.id.accompany_call_tips);
        avatarView = findViewById(R.id.accompany_call_avatar);
        acceptButton = findViewById(R.id.accompany_call_accept);
        refuseButton = findViewById(R.id.accompany_call_refuse);
        minButton = findViewById(R.id.accompany_call_min);
        backButton = findViewById(R.id.accompany_call_back);
        sureRefuseButton = findViewById(R.id.accompany_call_sure_refuse);
        setClickListeners(acceptButton, refuseButton, minButton, backButton, sureRefuseButton);
    }

    // 设置通用view的点击事件
    private void setClickListeners(View... views) {
        // Guards against a null or empty varargs array; each element is used directly, so every
        // view passed in must be non-null.
        if (views != null && views.length > 0) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 等待接单界面需要播放自定义的音频
        if (isWaitingForAccept && !showUserInfo) {
            if (conversation != null && !TextUtils.isEmpty(conversation.getVoice())) {
                AudioPlayer.getInstance().play(CallActivity.this, conversation.getVoice(), true);
            } else {
                AudioPlayer.getInstance().playRaw(CallActivity.this, R.raw.acc_user_call, true);
            }
        } else {
            AudioPlayer.getInstance().playRaw(CallActivity.this, R.raw.acc_user_call, true);
        }
        // Runs on every resume, so returning to this screen restarts both the ring and the
        // vibration.
        VibrateUtils.vibrate(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    protected void initViews() {
        if (conversation != null) {
            // showUserInfo picks which side is displayed: true uses avatar and user_name, false
            // uses the teacher_user_ fields.
            ImageLoadUtils.loadUserCircle(avatarView, showUserInfo ? conversation.getAvatar() : conversation.getTeacher_user_avatar());
            nameText.setText(showUserInfo ? conversation.getUser_name() : conversation.getTeacher_user_name());
        }
        // Waiting mode reuses the accept button as the cancel button; onClick checks the same flag
        // to route that button to cancelCall(true).
        if (isWaitingForAccept) {
            tipsText.setText("正在等待对方接受邀请…");
            refuseButton.setVisibility(View.GONE);
            acceptButton.setText("取消");
            // 设置图片
            acceptButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_call_refuse2, 0, 0);
        } else {
            tipsText.setText("正等待你开始陪伴聊天...");
        }
    }

    @Override
    public void onClick(int id) {

        // Minimize shares the back path, so it leaves only when the float window can be shown.
        if (id == R.id.accompany_call_min) {
            onBackPressed();
        } else if (id == R.id.accompany_call_refuse) {
            // The first refuse tap only swaps in the confirm and back buttons; the actual cancel
            // happens on accompany_call_sure_refuse.
            setButtonsVisibility(View.GONE, View.VISIBLE);
        } else if (id == R.id.accompany_call_accept) {
            if (isWaitingForAccept) {
                cancelCall(true);
            } else {
                // Accepting posts conversation_id to /company/conversation/start; the screen
                // changes only in the success callback.
                HttpClient.getInstance().post(getTagName(), "/company/conversation/start", this::putConversationId, new AccompanyStringHttpCallback() {

                    @Override
                    public void handleMessage(String data) {
                        // 接受成功
                        int liveRoomModel = conversation.isFree() ? 1 : 2;
                        // Free conversations open the room with model 1 and paid ones with model
                        // 2; the current user owns the room when they are the conversation's
                        // teacher.
                        boolean self = ServiceRouter.getService(UserService.class).checkSelfByUserId(conversation.getTeacher_user_id());
                        // Action "1" is passed along, but because conversation is set here, the
                        // room takes its conversation id from the conversation instead.
                        LiveRoomActivity.startLiveRoom(CallActivity.this, self, liveRoomModel, "1", conversation);
                        // 跳转后 ，重置全局信息
                        AccompanyDataReset.resetAccompany();
                        // Global accompany data is reset only after the room has been launched
                        // with the conversation, and then this screen finishes.
                        closeScreen();
                    }
                });
            }
        } else if (id == R.id.accompany_call_sure_refuse) {
            cancelCall(false);
        } else if (id == R.id.accompany_call_back) {
            setButtonsVisibility(View.VISIBLE, View.GONE);
        }
    }

    /**
     * Fills the request parameters for the start call with the id taken from the intent.
     */
    private void putConversationId(Map map) {
        map.put("conversation_id", conversationId);
    }

    // 取消等待 ，拒绝分两个接口 消息结构一致
    // confirmed 用户主动取消
    private void cancelCall(boolean confirmed) {
        // The endpoint is chosen by isNewCall, not by confirmed. New calls post action stop to
        // /company/conversation/dialing and cancel the timeout registered under 777. Other calls
        // post teacher_cancel to /company/conversation/cancel. Both paths reset the shared data
        // and finish on success.
        if (isNewCall) {
            HttpClient.getInstance().post(getTagName(), "/company/conversation/dialing", this::putStopParams, new MessageCallback() {
                @Override
                public void handleMessage(String data) {
                    AccompanyTimeoutManager.getInstance().cancelTimeout(777);
                    if (confirmed) {
                        showToast("已取消请求呼叫");
                    } else {
                        showToast("已取消请求呼叫");
                    }
                    // 重置全局信息
                    AccompanyDataReset.resetAccompany();
                    closeScreen();
                }
            });

        } else {
            HttpClient.getInstance().post(getTagName(), "/company/conversation/cancel", this::putTeacherCancelParams, new AccompanyStringHttpCallback() {

                @Override
                public void handleMessage(String data) {
                    // 重置全局信息
                    AccompanyDataReset.resetAccompany();
                    closeScreen();
                }
            });
        }
    }

    private void putStopParams(Map map) {
        map.put("conversation_id", conversationId);
        map.put("action", "stop");
    }

    private void putTeacherCancelParams(Map map) {
        map.put("conversation_id", conversationId);
        map.put("action", "teacher_cancel");
    }

    /**
     * The first value applies to the normal row (accept, minimize, refuse) and the second to the
     * confirm row (sure refuse, back). Callers pass opposite values so only one row shows; for
     * example, refuse passes GONE and VISIBLE.
     */
    private void setButtonsVisibility(int firstAcceptVisibility, int secondRefuseVisibility) {
        acceptButton.setVisibility(firstAcceptVisibility);
        minButton.setVisibility(firstAcceptVisibility);
        refuseButton.setVisibility(firstAcceptVisibility);
        sureRefuseButton.setVisibility(secondRefuseVisibility);
        backButton.setVisibility(secondRefuseVisibility);
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Without overlay permission the press is swallowed and the screen stays open.
        boolean result = tryShowFloatWindow();
        if (result) {
            super.onBackPressed();
        }
    }

    private boolean tryShowFloatWindow() {
        // The permission result alone decides the return value; the floating view additionally
        // needs a known conversation and shows the teacher's avatar.
        boolean result = FloatWindowManager.getInstance().checkFloatPermission(this);
        if (result) {
            if (conversation != null) {
                ServiceRouter.getService(AccompanyService.class).showCallFloatView(conversation.getTeacher_user_avatar());
            }
        }
        return result;
    }

    /**
     * Delivered on the main thread, so finishing happens on the UI thread whichever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userCancelOrder(AccompanyFinishCallModel model) {
        // 取消界面
        closeScreen();
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
