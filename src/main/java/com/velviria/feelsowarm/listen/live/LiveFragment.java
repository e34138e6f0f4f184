/*
 * Runs the live audio room screen: it loads the room from fragment arguments, builds the player,
 * chat list and mic list, and keeps them in step with room events. Setup is asynchronous. onCreate
 * starts the room request, and initData either builds the player at once or leaves pendingInit so
 * the room callback builds it later. Most behaviour is driven by EventBus: MessageModel events
 * carry numbered room commands, and EventMessage events carry join results and signals from
 * dialogs. Mic state is tracked in several places: onMic, the two closed-mic id lists, a per-room
 * SharedPreferences flag and the talk button's selected state. Closing releases every controller
 * through finishClose.
 */
package com.velviria.feelsowarm.listen.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.JsonHelper;
import com.velviria.feelsowarm.base.pictureselector.PictureSelectorHelper;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.SoftInputUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.base.view.MessageDialog;
import com.velviria.feelsowarm.base.view.StateLayoutHelper;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen.MainFragment;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.adapter.ChatAdapter;
import com.velviria.feelsowarm.listen.adapter.PaiMaiAdapter;
import com.velviria.feelsowarm.listen.adapter.UpingMicListAdapter;
import com.velviria.feelsowarm.listen.bean.MessageModel;
import com.velviria.feelsowarm.listen.bean.MicModel;
import com.velviria.feelsowarm.listen.close.CloseLiveFragment;
import com.velviria.feelsowarm.listen.close.CloseLiveNormalFragment;
import com.velviria.feelsowarm.listen.core.ComingLayout;
import com.velviria.feelsowarm.listen.core.EffectVoiceDialog;
import com.velviria.feelsowarm.listen.core.ListenActivity;
import com.velviria.feelsowarm.listen.dialog.ExitLiveDialog;
import com.velviria.feelsowarm.listen.dialog.MicInviteDialog;
import com.velviria.feelsowarm.listen.event.ListenEvent;
import com.velviria.feelsowarm.listen.im.ImManager;
import com.velviria.feelsowarm.listen.main.ListenFragment;
import com.velviria.feelsowarm.listen.mic.MicActionDialog;
import com.velviria.feelsowarm.listen.mic.PaiMaiDialog;
import com.velviria.feelsowarm.listen.more.MoreActionDialog;
import com.velviria.feelsowarm.listen.navigation.LiveNavigator;
import com.velviria.feelsowarm.listen.popup.MicPopupMenu;
import com.velviria.feelsowarm.listen.popup.UserProfileDialog;
import com.velviria.feelsowarm.listen.request.FollowHelper;
import com.velviria.feelsowarm.listen.reward.RewardDialog;
import com.velviria.feelsowarm.listen.reward.RewardLayout;
import com.velviria.feelsowarm.listen.start.StartLiveFragment;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.feelsowarm.service.page.PageLauncher;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mmc.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click, touch, layout-change and item-click listener for its own views, adapters and
 * dialogs, so onClick and onItemClick dispatch on the view or adapter type.
 */
public class LiveFragment extends BaseWarmFeelingFragment implements View.OnLayoutChangeListener,
        View.OnTouchListener, IOnItemClickListener {

    /**
     * Shown in onCreate and dismissed only on a join result, a close, or when an error dialog is
     * clicked, so it covers the whole asynchronous load.
     */
    private LoadingDialog loadingDialog;
    private LiveModel liveModel;
    public Router router;
    /**
     * Set by initData when the view is ready before the room data has arrived, so that loadRoom
     * knows to call initPlayer itself once liveModel exists.
     */
    private boolean pendingInit;
    // 聊天列表数据
    private List<ChatRoomMessage> messageList = new ArrayList<>();
    // 房间控制
    private RoomController roomController;
    // 聊天 Adapter
    private ChatAdapter chatAdapter;
    // 排麦 Adapter
    private UpingMicListAdapter upingMicListAdapter;
    // 是否已经进入房间
    private boolean hasJoinedChannel;
    // 麦位列表 Entity，用于数据源
    private List<MicModel.ListBean> micRoomData = new ArrayList<>();
    // im 消息管理类
    private ImManager imManager;
    private View topLayout;
    private RecyclerView chatRecycler;
    private RecyclerView micRecycler;
    private ImageView shareButton;
    private View paiMaiButton;
    private View talkButton;
    private EditText inputEdit;
    private View messageButton;
    private View moreButton;
    private TextView micNumberView;
    private View payButton;
    private RewardLayout rewardLayout;
    private View closeButton;
    private View mainLayout;
    private TextView newsView;
    private View inputSendButton;
    private ComingLayout comingLayout;
    /**
     * Read from argument "data1", default true. When true, closing navigates back within the
     * container; when false, closing goes through LiveNavigator.close.
     */
    private boolean isNormalMode;
    private LiveController liveViewController;
    private StateLayoutHelper viewHelper;
    /**
     * True while this user holds a mic seat. It is set by goOnMic and updateTalkButton, and
     * closeLive uses it to choose between leaving the mic and cancelling a queued request.
     */
    private boolean onMic;
    // 本地记录的闭麦麦位ID列表
    private List<String> mCloseMicIds = new ArrayList<>();
    // 收到闭麦消息的用户ID
    private List<String> hostCloseMicIds = new ArrayList<>();
    /**
     * Created lazily by getPrefs; use that method rather than the field.
     */
    private SharedPreferences prefs;
    /**
     * Records that the user confirmed the mic invite dialog before the channel join finished, so
     * the join-success handler can run goOnMic then.
     */
    private boolean pendingRaiseHand;
    /**
     * Set by refreshMicList when the user is already in the mic list before the channel is joined.
     * The join-success handler then restores the talk button from the host-closed flag.
     */
    private boolean pendingMicOn;
    /**
     * Set when requestMic is called before joining, or while pendingMicOn is set. The join-success
     * handler then shows the invite dialog, but only if pendingMicOn is false.
     */
    private boolean pendingMicDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate. The adjust-resize mode lets the
        // mainLayout layout-change handler see the keyboard as a change in bottom.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Registration must happen here because room commands arrive as EventBus posts. onDestroy
        // is the only place it is undone.
        EventBusHelper.register(this);
        router = Router.getInstance();
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        // Starts the asynchronous room load. It may finish before or after initData, which is why
        // pendingInit exists.
        initLiveFromArguments();
    }

    /**
     * Reads three arguments: "data" is the room id, with -1 meaning absent; "data1" is the
     * normal-mode flag; "isFromMaster" marks the owner starting a broadcast. The owner path must
     * call startLive successfully before the room is fetched.
     */
    private void initLiveFromArguments() {
        boolean isFromMaster = getArguments().getBoolean("isFromMaster");
        isNormalMode = getArguments().getBoolean("data1", true);
        int id = getArguments().getInt("data", -1);
        // With no id there is nothing to load, and the dialog's click handler navigates away.
        if (id == -1) {
            showMessageDialog("你想要打开的直播间不存在");
        } else if (isFromMaster) {
            // 房主开播
            LogUtil.d("test", "房主开播，请求开始直播接口");
            FollowHelper.startLive(getActivity(), LiveFragment.class.getSimpleName(), id, success -> {
                LogUtil.d("test", "房主模式--开始直播 => 成功？ " + success);
                // A failed start leaves the screen unusable, so the dialog's only action posts the
                // finish_activity_now event.
                if (!success) {
                    new MessageDialog(getActivity())
                            .setMessage("开始直播失败，请检查网络连接是否稳定，或稍后再试")
                            .setOnItemClickListener((view, pos, data, extra) -> finishActivity())
                            .show();
                } else {
                    loadRoom(id);
                }
            });
        } else {
            loadRoom(id);
        }

    }

    /**
     * Fetches room details. A null result or a room that is no longer live ends in a dialog that
     * leaves the page. Otherwise it stores liveModel and builds the RoomController with the
     * current user. Every later use of roomController depends on this success path.
     */
    private void loadRoom(int id) {
        FollowHelper.getLiveRoom(getActivity(), LiveFragment.class.getSimpleName(), id, result -> {
            if (result == null) {
                showMessageDialog("获取直播间信息失败");
            } else if (!result.isTypeLive()) {
                showMessageDialog("该直播已结束");
            } else {
                liveModel = result;
                UserService userService = (UserService) router.getService(UserService.class.getSimpleName());
                UserInfo userInfo = userService.getUserInfo(getActivity());
                roomController = new RoomController(this,  liveModel);
                roomController.setUserInfo(userInfo);
                // If initData already ran without data, the player is built here. Otherwise
                // initData builds it.
                if (pendingInit) {
                    initPlayer();
                }
            }
        });
    }

    /**
     * Broadcasts the finish_activity_now key with this fragment as sender, for other subscribers
     * to close the host activity.
     */
    private void finishActivity() {
        EventMessage message = new EventMessage();
        message.setSender(this);
        message.setKey("finish_activity_now");
        EventBusHelper.post(message);
    }

    /**
     * Every error dialog uses the same exit: navigate back in the container and dismiss the
     * loading dialog if it is still up, so a failed load never leaves the spinner showing.
     */
    private void showMessageDialog(String msg) {
        new MessageDialog(getActivity())
                .setMessage(msg)
                .setOnItemClickListener((view1, pos, data, extra) -> {
                    LiveNavigator.navigate(this, LiveNavigator.getContainerId(getActivity()), true);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listen_live;
    }

    @Override
    protected void initData() {
        // Relies on initView having already found topLayout and chatRecycler, since both are
        // registered with SoftInputUtils.
        applyLayoutInsets();
        viewHelper = StateLayoutHelper.create(getView());
        // The room request from onCreate may not have returned yet, so player setup is deferred
        // instead of dereferencing a null liveModel.
        if (liveModel == null) {
            pendingInit = true;
        } else {
            initPlayer();
        }
    }

    /**
     * The order matters. The recyclers and adapters must exist before refreshMicList, because its
     * callback notifies upingMicListAdapter. The room controller is initialised before the mic
     * count and talk-button updates that query it.
     */
    private void initPlayer() {
        liveViewController = new LiveController(getActivity(), getView(), liveModel);
        liveViewController.init();
        // 初始化 View
        setupRecyclers();
        // 刷新麦位列表数据
        refreshMicList(false);
        roomController.init();
        // 更新或者请求麦位数量
        roomController.refreshMicCount(micNumberView, false);
        updateMicUi();
        // 设置说话按钮的显示及状态
        updateTalkButton(roomController.isHostMode(), roomController.isHostMode());
        // 重置变声选项
        getPrefs().edit().putInt("live_effect_index", 0).apply();
    }



    /**
     * Uses the private "nl_live" preferences file, which holds the per-room closed-mic flags under
     * "live_close_mic" plus the room id.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences("nl_live", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * The host sees the more-actions button and guests see the reward button; the two are never
     * visible together.
     */
    private void updateMicUi() {
        if (roomController.isHostMode()) {
            payButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);  // 更多
        } else {
            payButton.setVisibility(View.VISIBLE);  // 打赏
            moreButton.setVisibility(View.GONE);
        }
        if (liveViewController != null) {
            liveViewController.refresh();
        }
    }

    private void applyLayoutInsets() {
        SoftInputUtils.init(getActivity());
        SoftInputUtils.adjustView(getActivity(), topLayout);
        SoftInputUtils.adjustView(getActivity(), chatRecycler);
        // Automatic resizing through SoftInputUtils is turned off, and it is turned off again in
        // onResume and onHiddenChanged. The keyboard layout is handled by onLayoutChange instead.
        SoftInputUtils.setAdjustEnabled(getActivity(), false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {
        chatRecycler = (RecyclerView) findView(R.id.listen_live_chat_rec);
        topLayout = findView(R.id.listen_live_top_layout);
        micRecycler = (RecyclerView) findView(R.id.listen_live_guest_list);
        shareButton = (ImageView) findView(R.id.listen_live_share);
        shareButton.setOnClickListener(this);
        paiMaiButton = findView(R.id.listen_live_pai_mai);
        paiMaiButton.setOnClickListener(this);
        talkButton = findView(R.id.listen_live_talk);
        talkButton.setOnClickListener(this);
        inputEdit = (EditText) findView(R.id.listen_live_input);
        // The text input and send button stay hidden until the message button is tapped.
        // onLayoutChange hides them again when the keyboard closes.
        inputEdit.setVisibility(View.GONE);
        messageButton = findView(R.id.listen_live_message);
        messageButton.setOnClickListener(this);
        moreButton = findView(R.id.listen_live_more);
        moreButton.setOnClickListener(this);
        micNumberView = (TextView) findView(R.id.listen_live_mai_number);
        micNumberView.setVisibility(View.GONE);
        payButton = findView(R.id.listen_live_pay);
        payButton.setOnClickListener(this);
        rewardLayout = (RewardLayout) findView(R.id.listen_live_reward_layout);
        rewardLayout.setActivity(getActivity());
        closeButton = findView(R.id.listen_live_close);
        closeButton.setOnClickListener(this);
        mainLayout = findView(R.id.listen_live_main_layout);
        // The main layout's size changes are how keyboard open and close are detected. See
        // onLayoutChange.
        mainLayout.addOnLayoutChangeListener(this);
        // Touching the chat list or background hides the keyboard. onTouch returns false, so
        // normal scrolling still works.
        chatRecycler.setOnTouchListener(this);
        mainLayout.setOnTouchListener(this);
        newsView = (TextView) findView(R.id.listen_live_news);
        newsView.setOnClickListener(this);
        inputSendButton = findView(R.id.listen_live_input_send);
        inputSendButton.setOnClickListener(this);
        inputSendButton.setVisibility(View.GONE);
        comingLayout = (ComingLayout) findView(R.id.listen_live_coming_layout);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * 初始化 IM
     */
    public void initImChannel(UserInfo userInfo) {
        imManager = new ImManager(getActivity(), liveModel, userInfo, roomController.getSession().getRole());
        imManager.resume();
        imManager.join(entering -> {
            if (entering && imManager != null) {
                imManager.login(login -> {
                    if (login) {
                        imManager.subscribe();
                        // 设置有新消息时的监听
                        imManager.setMessageListener(event -> {
                            if (event != null && event.getData() instanceof IMMessage) {
                                ChatRoomMessage message = (ChatRoomMessage) event.getData();
                                messageList.add(message);
                                if (messageList.size() == 1) {
                                    setChatStackFromStart();
                                }
                                chatAdapter.notifyItemInserted(messageList.size() - 1);
                                // Type 1 events always scroll to the newest message. For other
                                // events the list scrolls only if already at the bottom; otherwise
                                // a counter such as "3条新消息" is shown until newsView is tapped.
                                if (event.getType() == 1) {
                                    chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
                                } else {
                                    if (chatRecycler.canScrollVertically(1)) {
                                        newMessageCount++;
                                        newsView.setText(newMessageCount + "条新消息");
                                        newsView.setVisibility(View.VISIBLE);
                                    } else {
                                        chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
                                    }
                                }
                            }
                        });
                        // 加载历史数据
                        imManager.loadHistory(data -> {
                            if (data != null) {
                                messageList.clear();
                                messageList.addAll(data);
                                if (messageList.size() <= 9) {
                                    // 根据聊天内容设置:取消 setStackFromEnd(true)
                                    setChatStackFromStart();
                                }
                                Collections.reverse(messageList);
                                // 监听聊天布局变化
                                chatRecycler.addOnLayoutChangeListener(chatLayoutListener);
                                chatAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // 进入聊天室失败
                        showMessageDialog("进入聊天室失败，你将无法进行文字聊天");
                    }
                });
            }
        });
    }
    /**
     * 设置两个列表
     */
    private void setupRecyclers() {
        // Stack-from-end keeps the newest chat lines at the bottom. setChatStackFromStart undoes
        // this for short lists.
        LinearLayoutManager chatManager = new LinearLayoutManager(getActivity());
        chatManager.setStackFromEnd(true);
        chatRecycler.setLayoutManager(chatManager);
        chatAdapter = new ChatAdapter(getActivity(), messageList);
        chatAdapter.setListener(this);
        chatRecycler.setAdapter(chatAdapter);
        micRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        micRecycler.setHasFixedSize(true);
        // Change animations are turned off on the mic list, so notifyDataSetChanged on each mic
        // update does not animate every row.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) micRecycler.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        // hostCloseMicIds is handed to the mic list adapter, and the message handlers call
        // notifyDataSetChanged after changing it so the rows redraw.
        upingMicListAdapter = new UpingMicListAdapter(micRoomData, hostCloseMicIds);
        // Stable ids are turned on for the mic rows.
        upingMicListAdapter.setHasStableIds(true);
        upingMicListAdapter.setOnItemClickListener(this);
        micRecycler.setAdapter(upingMicListAdapter);
    }

    /**
     * 记录聊天窗口最新消息数量
     */
    private int newMessageCount;

    /**
     * Fires on each layout of the chat list after history loads. The first time the list can
     * scroll further down, it jumps to the last item and unregisters itself, so later user
     * scrolling is not overridden.
     */
    private View.OnLayoutChangeListener chatLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // 列表能继续向下滚动时跳到底部，并移除该监听
            if (chatRecycler.canScrollVertically(1)) {
                chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
                chatRecycler.removeOnLayoutChangeListener(chatLayoutListener);
            }
        }
    };

    /**
     * 设置聊天列表渲染时从开始位置，而不从底部渲染
     */
    private void setChatStackFromStart() {
        // The cast is guarded because setStackFromEnd exists only on LinearLayoutManager.
        if (chatRecycler.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) chatRecycler.getLayoutManager()).setStackFromEnd(false);
        }
    }

    /**
     * 申请上麦
     */
    public void requestMic() {
        // The invite dialog is shown only after the channel join succeeded and no automatic
        // re-seat is pending. Otherwise the request is remembered in pendingMicDialog for the
        // join-success handler.
        if (hasJoinedChannel && !pendingMicOn) {
            MicInviteDialog dialog = new MicInviteDialog(getActivity());
            dialog.setListener(this);
            dialog.show();
        } else {
            pendingMicDialog = true;
        }
    }

    /**
     * Releases and clears the IM manager. Later null checks on imManager rely on it being set to
     * null here.
     */
    public void leaveImChannel() {
        if (imManager != null) {
            imManager.release();
            imManager = null;
        }
    }



    /**
     * Looks the service up by simple class name on every call, so callers always get what the
     * router returns at that moment.
     */
    private LiveService getLiveService() {
        return (LiveService) router.getService(LiveService.class.getSimpleName());
    }

    /**
     * Handles numbered room commands on the main thread. Several branches dereference
     * roomController without a null check, so they assume the room has loaded. Outgoing replies
     * reuse the same numbering, so a handler here often mirrors a sender elsewhere in this class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFromCallBack(final MessageModel message) {
        // A direct 1114 message opens the mic action dialog. The sender is also recorded as the
        // session's anchor, so later direct replies such as 5, 13 and 15 go to whoever sent the
        // invite.
        if (message.getType() == 1114) {
            // 收到点对点消息：上麦邀请
            MicActionDialog dialog = new MicActionDialog(getActivity());
            dialog.setListener(this);
            dialog.show();
            // 更新 Session 中的主播信息
            if (roomController != null && roomController.getSession() != null
                    && !roomController.getSession().getAnchorAccount().equals(message.getFromAccount())) {
                roomController.getSession().setAnchorAccount(message.getFromAccount());
            }
        }  else if (message.getType() == 5) {
            LogUtil.d("test", "接收到不上麦消息请求");
            EventMessage eventMessage = new EventMessage();
            eventMessage.setKey(message.getFromAccount());
            eventMessage.setSender(this);
            eventMessage.setCode(1117);
            EventBusHelper.post(eventMessage);
            // 刷新麦位数量
            roomController.refreshMicCount(micNumberView, true);
        }  else if (message.getType() == 4) {
            EventMessage eventMessage = new EventMessage();
            eventMessage.setKey(message.getFromAccount());
            eventMessage.setSender(this);
            eventMessage.setCode(1117);
            EventBusHelper.post(eventMessage);
            // 刷新麦位数量
            roomController.refreshMicCount(micNumberView, true);
            // 刷新麦位列表数据
            refreshMicList(true);
        }  else if (message.getType() == 8) {
            // 被房主关闭麦位
            updateTalkButton(false, false);
            new MessageDialog(getActivity()).setMessage("你已经被房主闭麦").show();
            getPrefs().edit().putBoolean("live_close_mic" + roomController.getSession().getRoomId(), true).apply();
            // 发送消息：通知其他人我已经被闭麦
            message.setType(18);
            message.setFromRole(roomController.getSession().getRole());
            message.setFromAccount(roomController.getSession().getAccount());
            getLiveService().sendMessage(roomController.getSession().getRoomId(), JsonHelper.toJson(message));
        }  else if (message.getType() == 2) {
            // 直播结束，打开关闭直播页面
            if (roomController != null && roomController.getSession() != null &&
                    !roomController.getSession().getAccount().equals(message.getFromAccount())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", liveModel);
                PageLauncher.launch(getActivity(), CloseLiveNormalFragment.class, bundle);
                EventMessage eventMessage = new EventMessage();
                eventMessage.setSender(this);
                eventMessage.setKey("dismiss_back_dialog");
                EventBusHelper.post(eventMessage);
                EventMessage message1 = new EventMessage();
                message1.setSender(this);
                message1.setKey("update_main_data");
                EventBusHelper.post(message1);
                closeLive();
            }
        } else if (message.getType() == 7) {
            // Only the exact text "1" means single mode. MoreActionDialog sends its click position
            // as the text, so position 1 gives "1" and session mode 1; any other position gives
            // mode 0.
            boolean isSingle = message.getMsg().equals("1");
            if (isSingle) {
                LogUtil.d("test", "房主切换当前的模式为单人模式");
                ToastUtils.getInstance().show(getActivity(), "房主切换当前的模式为单人模式");
                // Switching to single mode hides and mutes this user's talk button.
                updateTalkButton(false, false);
            } else {
                LogUtil.d("test", "房主切换当前的模式为多人模式");
                ToastUtils.getInstance().show(getActivity(), "房主切换当前的模式为多人模式");
            }
            if (roomController != null && roomController.getSession() != null) {
                roomController.getSession().setMode(isSingle ? 1 : 0);
            }
        }  else if (message.getType() == 13) {
            roomController.refreshMicCount(micNumberView, true);
            mCloseMicIds.remove(message.getFromAccount());
            hostCloseMicIds.remove(message.getFromAccount());
        }  else if (message.getType() == 15) {
            String account = message.getFromAccount();
            mCloseMicIds.remove(account);
            hostCloseMicIds.remove(account);
            refreshMicList(true);
        }  else if (message.getType() == 16) {
            // Type 16 carries a full mic list as JSON, as produced by refreshMicList with
            // broadCast true. It replaces the local rows without another request. A null parse or
            // missing list leaves the rows unchanged.
            MicModel micModel = JsonHelper.fromJson(message.getMsg(), MicModel.class);
            if (micModel != null && micModel.getList() != null) {
                micRoomData.clear();
                micRoomData.addAll(micModel.getList());
                upingMicListAdapter.notifyDataSetChanged();
            }
        }  else if (message.getType() == 14) {
            // Zero hides the badge. Above 99 a plus is appended to the number, so 120 shows "120+"
            // and 42 shows "42".
            int count = Integer.parseInt(message.getMsg());
            if (count == 0) {
                micNumberView.setVisibility(View.GONE);
            } else {
                micNumberView.setVisibility(View.VISIBLE);
                micNumberView.setText(count > 99 ? count + "+" : String.valueOf(count));
            }
        }  else if (message.getType() == 9) {
            // 房主将你的麦位移除出去
            leaveMic(true, true);
        }  else if (message.getType() == 1) {  // 进房通知
            // The message text is the joiner's user name. The animation is skipped when it matches
            // this user's own name, since the join-success handler broadcasts this user's own
            // entry.
            String name = message.getMsg();
            if (!TextUtils.isEmpty(name)) {
                if (roomController.getUserInfo() == null || !roomController.getUserInfo().getUserName().equals(name)) {
                    // 自己进房不展示效果
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setSender(this);
                    eventMessage.setKey("action_user_join_show_animation");
                    eventMessage.setData(name);
                    EventBusHelper.post(eventMessage);
                }
            }
        }  else if (message.getType() == 17) {
            // 房主重新开启闭麦的用户
            getPrefs().edit().putBoolean("live_close_mic" + roomController.getSession().getRoomId(), false).apply();
            updateTalkButton(true, true);
            // 发送消息，通知其他人取消闭麦状态
            message.setType(19);
            message.setFromRole(roomController.getSession().getRole());
            message.setFromAccount(roomController.getSession().getAccount());
            getLiveService().sendMessage(roomController.getSession().getRoomId(), JsonHelper.toJson(message));
        }  else if (message.getType() == 18) {
            // 某麦位闭麦
            if (!hostCloseMicIds.contains(message.getFromAccount())) {
                hostCloseMicIds.add(message.getFromAccount());
            }
            upingMicListAdapter.notifyDataSetChanged();
        }  else if (message.getType() == 19) {
            // 某麦位开麦
            hostCloseMicIds.remove(message.getFromAccount());
            upingMicListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs on the posting thread, not the main thread. It only swaps the model reference held here
     * and in the two managers, without touching views.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventLiveModel(LiveModel liveModel) {
        // 刷新最新的直播间数据
        LiveFragment.this.liveModel = liveModel;
        if (roomController != null) {
            roomController.updateLiveModel(LiveFragment.this.liveModel);
        }
        if (imManager != null) {
            imManager.updateLiveModel(LiveFragment.this.liveModel);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageAction(final EventMessage message) {
        // The key is compared against a string here, with an instanceof check, because other
        // events may carry non-string keys.
        if (message.getKey() instanceof String && message.getKey().equals("attention_update")) {  // 关注刷新
            liveViewController.refresh();
        } else if (message.getSender() instanceof EffectVoiceDialog && message.getData() instanceof Boolean) {
            boolean mute = (boolean) message.getData();
            if (talkButton != null) {
                updateTalkButton(true, mute);
                // 发送消息
                MessageModel messageModel = new MessageModel();
                if (!mute) {
                    messageModel.setType(18);
                } else {
                    messageModel.setType(19);
                }
                messageModel.setFromRole(roomController.getSession().getRole());
                messageModel.setFromAccount(roomController.getSession().getAccount());
                getLiveService().sendMessage(roomController.getSession().getRoomId(), JsonHelper.toJson(messageModel));
            }
        } else if (message.getKey() != null && message.getKey().equals("finish_activity_now") &&
                (message.getSender() instanceof StartLiveFragment || message.getSender() instanceof ListenFragment ||
                        message.getSender() instanceof ListenActivity || message.getSender() instanceof CloseLiveFragment ||
                        message.getSender() instanceof RoomController || message.getSender() instanceof MainFragment)) {
            // When the close comes from CloseLiveFragment, this client tells the room the live has
            // ended with type 2. It then reposts the same event object as update_main_data, with
            // this fragment as sender, so it does not match this branch again.
            if (message.getSender() instanceof CloseLiveFragment) {
                MessageModel messageModel = new MessageModel();
                messageModel.setType(2);
                messageModel.setFromRole(roomController.getSession().getRole());
                messageModel.setFromAccount(roomController.getSession().getAccount());
                getLiveService().sendMessage(roomController.getSession().getRoomId(), JsonHelper.toJson(messageModel));
                message.setSender(this);
                message.setKey("update_main_data");
                EventBusHelper.post(message);
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            closeLive();
        } else if (message.getSender() instanceof ListenEvent) {
            if (message.getKey() != null) {
                switch (message.getKey()) {
                    case "chat_room_total_number":
                        int number = (int) message.getData();
                        liveViewController.setTotalNumber(number);
                        break;
                    case "update_chat_room_total_number_add":
                        liveViewController.increaseTotal();
                        break;
                    case "update_chat_room_total_number_sub":
                        liveViewController.decreaseTotal();
                        break;
                    case "action_join_channel_success":
                        // Marks the channel as joined before any pending work, because goOnMic,
                        // updateTalkButton and the leave logic in finishClose all check
                        // hasJoinedChannel.
                        hasJoinedChannel = true;
                        loadingDialog.dismiss();
                        // 处理加入直播间之前点击上麦的申请问题
                        if (pendingRaiseHand) {
                            pendingRaiseHand = false;
                            goOnMic();
                        }
                        if (pendingMicOn) {
                            // When the host had closed this user's mic, only the muted icon is
                            // shown. The break then skips the pending dialog and the entry
                            // broadcast below. Otherwise the voice is opened and 19 is broadcast.
                            if (isMicClosedByHost()) {
                                talkButton.setBackgroundResource(R.drawable.listen_btn_talk_mute);
                                talkButton.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                updateTalkButton(true, true);  // 开启说话
                                MessageModel messageModel = new MessageModel();
                                messageModel.setType(19);
                                messageModel.setFromRole(roomController.getSession().getRole());
                                messageModel.setFromAccount(roomController.getSession().getAccount());
                                getLiveService().sendMessage(roomController.getSession().getRoomId(), JsonHelper.toJson(messageModel));
                            }
                        } else if (pendingMicDialog) {
                            pendingMicDialog = false;
                            MicInviteDialog dialog = new MicInviteDialog(getActivity());
                            dialog.setListener(this);
                            dialog.show();
                        }
                        // 广播自己进入房间
                        if (roomController.getUserInfo() != null) {
                            MessageModel messageModel = new MessageModel();
                            messageModel.setMsg(roomController.getUserInfo().getUserName());
                            messageModel.setType(1);
                            messageModel.setFromAccount(roomController.getSession().getAccount());
                            messageModel.setFromRole(roomController.getSession().getRole());
                            getLiveService().sendMessage(roomController.getSession().getRoomId(), JsonHelper.toJson(messageModel));
                        }
                        break;
                    case "action_join_channel_fail":
                        // The error code sent with the failure is shown as it is, and the dialog's
                        // click runs the full close path.
                        int errorCode = (int) message.getData();
                        new MessageDialog(getActivity())
                                .setMessage("加入房间失败，状态码为：" + errorCode)
                                .setOnItemClickListener((view12, pos, data, extra) -> {
                                    closeLive();
                                })
                                .show();
                        break;
                }
            }
        } else if (message.getSender() instanceof LiveController && message.getKey() != null &&
                message.getKey().equals("action_send_tip_message")) {
            // A tip-message request from the live controller is passed to the IM manager.
            imManager.sendTipMessage();
        }
    }

    /**
     * Reads the per-room flag written by the type 8 handler. Its default of false means rooms
     * never closed by the host count as open.
     */
    private boolean isMicClosedByHost() {
        return getPrefs().getBoolean("live_close_mic" + roomController.getSession().getRoomId(), false);
    }

    @Override
    public void onClick(View view) {
        // The host gets a confirmation dialog before closing. Guests leave directly through
        // onCloseRequest.
        if (view == closeButton) {
            if (roomController.isHostMode()) {
                ExitLiveDialog dialog = new ExitLiveDialog(getActivity());
                dialog.setListener(this);
                dialog.show();
            } else {
                onCloseRequest();
            }
        } else if (view == shareButton) {
            // The share link embeds the room id and is passed with the theme, announcement and
            // cover image.
            String imAccount = "https://h5-sandbox.live-share.example/live?id=" + liveModel.getId();
            ShareService shareService = (ShareService) Router.getInstance().getService(ShareService.class.getSimpleName());
            shareService.showShareDialogForCircleStyle(getFragmentManager(), liveModel.getTheme(), liveModel.getAnnouncement(), imAccount, liveModel.getImageUrl(), true);
        } else if (view == paiMaiButton) {
            // checkLoggedIn returns true when the user is not logged in, so the queue dialog opens
            // only for a logged-in user who is not blocked by checkHostMode.
            if (!checkLoggedIn() && !checkHostMode()) {
                PaiMaiDialog dialog = PaiMaiDialog.newInstance(liveModel, roomController.getGuests(), roomController.isHostMode(), onMic);
                dialog.show(getFragmentManager(), PaiMaiDialog.class.getSimpleName());
                dialog.setOnItemClickListener(this);
                dialog.setCallBack(success -> roomController.refreshMicCount(micNumberView, true));
            }
        } else if (view == talkButton) {
            // While the host has closed this user's mic, the voice dialog is not offered.
            if (isMicClosedByHost()) {
                ToastUtils.getInstance().show(getActivity(), "你已经被房主闭麦");
            } else {
                EffectVoiceDialog dialog = new EffectVoiceDialog();
                Bundle bundle = new Bundle();
                // talkButton is selected exactly when it is closed, so this passes true when the
                // mic is currently open.
                bundle.putBoolean("data", !talkButton.isSelected());
                dialog.setArguments(bundle);
                dialog.showDialog(getFragmentManager());
            }
        } else if (view == moreButton) {
            MoreActionDialog dialog = new MoreActionDialog(getActivity(), liveModel);
            dialog.showAt(getView());
            dialog.setListener(this);
        } else if (view == payButton) {
            if (!checkLoggedIn()) {
                RewardDialog dialog = RewardDialog.newInstance(liveModel);
                dialog.show(getFragmentManager(), RewardDialog.class.getSimpleName());
            }
        } else if (view == messageButton) {
            inputEdit.setVisibility(View.VISIBLE);
            inputSendButton.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(inputEdit);
        } else if (view == newsView) {
            chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
            newsView.setVisibility(View.GONE);
            newMessageCount = 0;
        } else if (view == inputSendButton) {
            sendInputText();
            KeyboardUtils.hideKeyboard(inputEdit);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Enter sends the current input, and Back goes through the same close logic as the back
        // handler.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            sendInputText();
            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ret = onBackPressed();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * In normal mode no teardown happens here. The live model is posted and the fragment navigates
     * away, so the IM manager and controllers keep running. Otherwise the full closeLive runs.
     */
    private void onCloseRequest() {
        if (!isNormalMode) {
            closeLive();
        } else {
            EventMessage message = new EventMessage();
            message.setSender(this);
            message.setData(liveModel);
            EventBusHelper.post(message);
            LiveNavigator.navigate(this, LiveNavigator.getContainerId(getActivity()), false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // A hidden fragment does not handle Back. Otherwise Back is always consumed, either by the
        // host's exit dialog or by onCloseRequest.
        if (isHidden()) {
            return false;
        }
        if (roomController.isHostMode()) {
            ExitLiveDialog dialog = new ExitLiveDialog(getActivity());
            dialog.setListener(this);
            dialog.show();
        } else {
            onCloseRequest();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        SoftInputUtils.setAdjustEnabled(getActivity(), false);
        // The IM manager pauses and resumes with the fragment, and is null before the channel
        // setup or after release.
        if (imManager != null) {
            imManager.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imManager != null) {
            imManager.pause();
        }
    }

    /**
     * 关闭直播
     */
    private void closeLive() {
        // A separate loading dialog is shown so closing has its own message. The server call that
        // matches the mic state, leaving a seat or cancelling a queue request, runs before the
        // local teardown. finishClose runs whether or not that call succeeds, so a network failure
        // never blocks closing.
        LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setMessage("正在关闭，请稍等");
        dialog.show();
        if (onMic) {
            FollowHelper.leaveMic(getActivity(), LiveFragment.class.getSimpleName(), liveModel.getId(), success -> {
                if (success) {
                    // 当前处于上麦状态
                    updateTalkButton(false, false);
                    // 发送消息：下麦请求
                    MessageModel model = new MessageModel();
                    model.setType(15);
                    model.setFromRole(roomController.getSession().getRole());
                    model.setFromAccount(roomController.getSession().getAccount());
                    // Leaving a seat tells the anchor directly with type 15 and clears the room's
                    // closed flag, so a later visit does not start out muted.
                    getLiveService().sendPoint2PointMessage(roomController.getSession().getAnchorAccount(), JsonHelper.toJson(model));
                    // 清空本地的麦位闭麦状态
                    getPrefs().edit().putBoolean("live_close_mic" + roomController.getSession().getRoomId(), false).apply();
                    finishClose(dialog);
                } else {
                    finishClose(dialog);
                }
            });
        } else {
            FollowHelper.cancelMic(getActivity(), LiveFragment.class.getSimpleName(), liveModel.getId(), success -> {
                if (success) {
                    // 刷新麦位数量
                    roomController.refreshMicCount(micNumberView, false);
                    // 发送消息：取消排麦
                    MessageModel model = new MessageModel();
                    model.setType(13);
                    model.setFromRole(roomController.getSession().getRole());
                    model.setFromAccount(roomController.getSession().getAccount());
                    // Cancelling a queue request tells the anchor with type 13 so its queue count
                    // refreshes.
                    getLiveService().sendPoint2PointMessage(roomController.getSession().getAnchorAccount(), JsonHelper.toJson(model));
                }
                finishClose(dialog);
            });
        }
    }

    /**
     * Channel teardown (leave, remove handler, logout, destroy) runs only if the join had
     * succeeded. Each released component is set to null so later null checks skip it. After this,
     * roomController is null, and handlers that dereference it without a check must not run.
     */
    private void finishClose(LoadingDialog dialog) {
        dialog.dismiss();
        LiveService service = getLiveService();
        if (service != null) {
            if (hasJoinedChannel) {
                service.leaveChannel(roomController.getSession().getRoomId());
                service.removeEventHandler();
                service.logout();
                service.destroy();
            }
        }
        if (imManager != null) {
            imManager.release();
            imManager = null;
        }
        if (roomController != null) {
            roomController.release();
            roomController = null;
        }
        if (comingLayout != null) {
            comingLayout.destroy();
            comingLayout = null;
        }
        if (rewardLayout != null) {
            rewardLayout.release();
            rewardLayout = null;
        }
        if (liveViewController != null) {
            liveViewController.release();
            liveViewController = null;
        }
        // Clears the picture selector's cache directory used for images chosen in the more-actions
        // menu.
        com.luck.picture.lib.tools.PictureFileUtils.deleteCacheDirFile(getContext());
        if (!isNormalMode) {
            LiveNavigator.close(this);
        } else {
            LiveNavigator.navigate(this, LiveNavigator.getContainerId(getActivity()), true);
            EventMessage message = new EventMessage();
            message.setSender(this);
            // In normal mode, after navigating back, the event with code 1118 tells other
            // subscribers that this room has closed.
            message.setCode(1118);
            EventBusHelper.post(message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * 发送文字消息
     */
    private void sendInputText() {
        // Returns early when there is no input view. checkLoggedIn returning true means the user
        // was not logged in and has been sent to log in, so nothing is sent.
        if (inputEdit == null || checkLoggedIn()) {
            return;
        }
        String input = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            LogUtil.e("test", "输入的消息不能为空");
            ToastUtils.getInstance().show(getActivity(), "输入的消息不能为空");
        } else {
            imManager.sendText(input);
            inputEdit.setText("");
        }
    }

    /**
     * Returns true, after a toast, when the session user has the host role but the room is not in
     * host mode. Callers treat true as "blocked".
     */
    private boolean checkHostMode() {
        if (!roomController.isHostMode() && roomController.getSession().isHostRole()) {
            ToastUtils.getInstance().show(getActivity(), "当前是房主模式，不能进行该操作");
            return true;
        }
        return false;
    }

    /**
     * Returns true when the user is not logged in, after showing a toast and starting the login
     * flow. A false result means the user is logged in.
     */
    private boolean checkLoggedIn() {
        UserService userService = (UserService) router.getService(UserService.class.getSimpleName());
        if (!userService.isLogin(getActivity())) {
            ToastUtils.getInstance().show(getActivity(), "请先登录");
            LogUtil.d("test", "请先登录");
            userService.goLogin(getActivity());
            return true;
        }
        return false;
    }

    /**
     * 处理所有Adapter或者Dialog的ItemClick事件
     */
    @Override
    public void onItemClick(View clickView, int clickPos, Object adapter, Object data) {
        // Position 1 with a String account, sent from the queue list, invites that user with a
        // direct type 3 message from the host.
        if (adapter instanceof PaiMaiAdapter) {
            if (clickPos == 1 && data instanceof String) {  // 用户邀请
                LogUtil.d("test", "房主邀请用户申请上麦");
                LiveService service = getLiveService();
                MessageModel message = new MessageModel();
                message.setFromRole(roomController.getSession().getRole());
                message.setType(3);
                message.setFromAccount(roomController.getSession().getAccount());
                service.sendPoint2PointMessage((String) data, JsonHelper.toJson(message));
            }
        } else if (adapter instanceof UpingMicListAdapter && data instanceof MicModel.ListBean) {
            if (!checkLoggedIn()) {
                MicModel.ListBean bean = (MicModel.ListBean) data;
                // The host gets the mic menu for any seat, marked closed if either closed list
                // holds the account. A guest gets the menu only for their own seat; tapping anyone
                // else opens their profile.
                if (roomController.isHostMode()) {
                    MicPopupMenu menu = new MicPopupMenu(getActivity(), bean, mCloseMicIds.contains(bean.getWf_id()) || hostCloseMicIds.contains(bean.getWf_id()));
                    menu.showAsDropDown(clickView, -com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(65.0F),
                            -com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(20.0F), Gravity.START);
                    menu.setOnItemClickListener(this);
                } else {
                    if (roomController.getSession().getAccount().equals(bean.getWf_id())) {
                        // For a guest's own seat, it counts as closed if the host flag is set or
                        // mCloseMicIds holds any id, which updateTalkButton fills with this user's
                        // id when muting.
                        MicPopupMenu menu = new MicPopupMenu(getActivity(), bean, isMicClosedByHost() || mCloseMicIds.size() > 0);
                        menu.showAsDropDown(clickView, -com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(65.0F),
                                -com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(20.0F), Gravity.START);
                        menu.setOnItemClickListener(this);
                    } else {
                        // 点击用户弹窗
                        UserProfileDialog dialog = new UserProfileDialog(getActivity(), bean.getUserId(), roomController.isHostMode(), liveModel.getId());
                        dialog.show();
                    }
                }
            }
        } else if (adapter instanceof MicPopupMenu && data instanceof MicModel.ListBean) {  // 点击列表上麦用户之后弹出手动操作菜单
            if (clickPos == 1) {  // 用户信息
                UserProfileDialog dialog = new UserProfileDialog(getActivity(), ((MicModel.ListBean) data).getUserId(), roomController.isHostMode(), liveModel.getId());
                dialog.show();
            } else if (clickPos == 2) {  // 闭麦处理
                LogUtil.d("test", "闭麦");
                if (roomController.isHostMode()) {
                    MicModel.ListBean bean = (MicModel.ListBean) data;
                    MessageModel message = new MessageModel();
                    message.setFromRole(roomController.getSession().getRole());
                    message.setType(8);
                    message.setFromAccount(roomController.getSession().getAccount());
                    // 发送点对点消息
                    getLiveService().sendPoint2PointMessage(bean.getWf_id(), JsonHelper.toJson(message));
                    if (!mCloseMicIds.contains(bean.getWf_id())) {
                        mCloseMicIds.add(bean.getWf_id());
                    }
                } else {
                    updateTalkButton(true, false);
                    MessageModel model = new MessageModel();
                    model.setType(18);
                    model.setFromRole(roomController.getSession().getRole());
                    model.setFromAccount(roomController.getSession().getAccount());
                    getLiveService().sendMessage(roomController.getSession().getRoomId(), JsonHelper.toJson(model));
                }
            } else if (clickPos == 3) {  // 下麦
                LogUtil.d("test", "下麦");
                if (roomController.isHostMode()) {
                    MicModel.ListBean bean = (MicModel.ListBean) data;
                    // 通知用户 我已经将麦位移除出去
                    MessageModel message = new MessageModel();
                    message.setFromRole(roomController.getSession().getRole());
                    message.setType(9);
                    message.setFromAccount(roomController.getSession().getAccount());
                    getLiveService().sendPoint2PointMessage(bean.getWf_id(), JsonHelper.toJson(message));
                } else {
                    leaveMic(false, true);
                }
            } else if (clickPos == 4) {  // 开麦
                if (roomController.isHostMode()) {
                    MicModel.ListBean bean = (MicModel.ListBean) data;
                    // An account listed by a room broadcast but not closed by this host closed its
                    // own mic, so the host cannot reopen it.
                    if (hostCloseMicIds.contains(bean.getWf_id()) && !mCloseMicIds.contains(bean.getWf_id())) {
                        ToastUtils.getInstance().show(getActivity(), "对方自己闭麦了");
                    } else {
                        // 通知开麦
                        MessageModel messageModel = new MessageModel();
                        messageModel.setFromAccount(roomController.getSession().getAccount());
                        messageModel.setFromRole(roomController.getSession().getRole());
                        messageModel.setType(17);
                        getLiveService().sendPoint2PointMessage(bean.getWf_id(), JsonHelper.toJson(messageModel));
                        // 取消闭麦
                        mCloseMicIds.remove(bean.getWf_id());
                        hostCloseMicIds.remove(bean.getWf_id());
                        upingMicListAdapter.notifyDataSetChanged();
                    }
                } else {
                    // 当用户被房主闭麦，无法操作
                    if (isMicClosedByHost()) {
                        ToastUtils.getInstance().show(getActivity(), "你已经被房主闭麦");
                    } else {
                        updateTalkButton(true, true);
                        MessageModel messageModel = new MessageModel();
                        messageModel.setType(19);
                        messageModel.setFromRole(roomController.getSession().getRole());
                        messageModel.setFromAccount(roomController.getSession().getAccount());
                        getLiveService().sendMessage(roomController.getSession().getRoomId(), JsonHelper.toJson(messageModel));
                    }
                }
            }
        } else if (adapter instanceof MoreActionDialog) {
            if (clickPos == 2 && data instanceof Integer) {  // 选择图片
                // onActivityResult handles request code 188, the same number passed to the
                // builder's last call, and sends each chosen image through the IM manager.
                PictureSelectorHelper.open(this)
                        .a(com.luck.picture.lib.config.PictureMimeType.ofImage())
                        .c(9)
                        .e(3)
                        .j(true)
                        .i(false)
                        .a(false)
                        .h(true)
                        .f(60)
                        .g(188);
            } else {
                // 通知直播间切换单人/多人模式
                MessageModel message = new MessageModel();
                message.setFromAccount(roomController.getSession().getAccount());
                message.setFromRole(roomController.getSession().getRole());
                message.setType(7);
                message.setMsg(String.valueOf(clickPos));
                getLiveService().sendMessage(roomController.getSession().getRoomId(), JsonHelper.toJson(message));
            }
        } else if (adapter instanceof MicActionDialog && data instanceof Integer) {  // 房间邀请
            // When the queue dialog is not open, the queue request is cancelled on the server
            // before answering the invite. When it is open, EventMessage code 4 is posted instead.
            if (getFragmentManager().findFragmentByTag(PaiMaiDialog.class.getSimpleName()) == null) {
                FollowHelper.cancelMic(getActivity(), LiveFragment.class.getSimpleName(), liveModel.getId(), success -> {
                    if (success) {
                        // 刷新麦位数量
                        roomController.refreshMicCount(micNumberView, true);
                    } else {
                        LogUtil.d("test", "请求取消排麦出错");
                        ToastUtils.getInstance().show(getActivity(), "网络异常，请重试");
                    }
                });
            } else {
                EventMessage message = new EventMessage();
                message.setSender(this);
                message.setCode(4);
                EventBusHelper.post(message);
            }
            // 1115 is the accept position and leads to goOnMic. Any other value, including a
            // timeout, sends type 5 to the anchor and sets the audio role back to 2.
            if (clickPos == 1115) {  // 同意上麦
                LogUtil.d("test", "同意上麦");
                goOnMic();
            } else {
                // 拒绝上麦
                LogUtil.d("test", "不同意上麦或者是超时");
                MessageModel message = new MessageModel();
                message.setType(5);
                message.setFromRole(roomController.getSession().getRole());
                message.setFromAccount(roomController.getSession().getAccount());
                getLiveService().sendPoint2PointMessage(roomController.getSession().getAnchorAccount(), JsonHelper.toJson(message));
                getLiveService().setUserRole(2);
            }
        } else if (adapter instanceof PaiMaiDialog && clickPos == 2) {  // 下麦
            // Leaving a seat from the queue dialog mirrors leaveMic's success path: it hides the
            // talk button, sends 15 to the anchor and clears the room's closed flag.
            ToastUtils.getInstance().show(getActivity(), "下麦成功");
            updateTalkButton(false, false);
            MessageModel message = new MessageModel();
            message.setType(15);
            message.setFromRole(roomController.getSession().getRole());
            message.setFromAccount(roomController.getSession().getAccount());
            getLiveService().sendPoint2PointMessage(roomController.getSession().getAnchorAccount(), JsonHelper.toJson(message));
            // 清空本地的麦位闭麦状态
            getPrefs().edit().putBoolean("live_close_mic" + roomController.getSession().getRoomId(), false).apply();
        } else if (adapter instanceof UserProfileDialog && data instanceof String) {  // 用户禁言
            if (imManager != null) {
                imManager.muteUser((String) data);
            }
        } else if (adapter instanceof ChatAdapter && data instanceof String) {  // 用户信息
            if (roomController != null && roomController.getSession() != null) {
                UserProfileDialog dialog = new UserProfileDialog(getActivity(), (String) data, roomController.isHostMode(), liveModel.getId());
                dialog.show();
            }
        } else if (adapter instanceof ExitLiveDialog) {
            // Confirming exit opens the close-live page with the current model and silences this
            // client's voice. The room itself closes later, when that page posts
            // finish_activity_now.
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", liveModel);
            PageLauncher.launch(getActivity(), CloseLiveFragment.class, bundle);
            // 关闭直播的声音
            LiveService service = getLiveService();
            service.closeVoice();
        } else if (adapter instanceof UpingMicListAdapter && data == null && clickPos == 1) {
            // The mic list's empty-row click with position 1 reuses the queue button's click
            // handling, including its login and host-mode checks.
            paiMaiButton.performClick();
        } else if (adapter instanceof PaiMaiDialog && clickPos == 3 && data == null) {
            // 取消排麦
            MessageModel model = new MessageModel();
            model.setType(13);
            model.setFromRole(roomController.getSession().getRole());
            model.setFromAccount(roomController.getSession().getAccount());
            // Cancelling a queue request from the queue dialog sends type 13 to the anchor, with
            // the click position as its text.
            model.setMsg(String.valueOf(clickPos));
            getLiveService().sendPoint2PointMessage(roomController.getSession().getAnchorAccount(), JsonHelper.toJson(model));
        } else if (adapter instanceof MicInviteDialog && clickPos == 0 && data == null) {
            // Confirming the invite before the channel join has finished only sets
            // pendingRaiseHand, and the join-success handler then takes the seat.
            if (hasJoinedChannel) {
                goOnMic();
            } else {
                pendingRaiseHand = true;
            }
        }
    }

    private void goOnMic() {
        // Takes a seat on the server. Only on success does it set onMic, send type 4 to the anchor
        // so the anchor rebroadcasts the mic list, open the talk button and post code 5. A failure
        // only shows a toast.
        FollowHelper.joinMic(getActivity(), LiveFragment.class.getSimpleName(), liveModel.getId(), success -> {
            if (success) {
                onMic = true;
                ToastUtils.getInstance().show(getActivity(), "上麦成功");
                MessageModel message = new MessageModel();
                message.setType(4);
                message.setFromRole(roomController.getSession().getRole());
                message.setFromAccount(roomController.getSession().getAccount());
                getLiveService().sendPoint2PointMessage(roomController.getSession().getAnchorAccount(), JsonHelper.toJson(message));
                updateTalkButton(true, true);
                EventMessage message1 = new EventMessage();
                message1.setCode(5);
                message1.setSender(this);
                EventBusHelper.post(message1);
            } else {
                ToastUtils.getInstance().show(getActivity(), "上麦失败，请检查网络是否通畅后重试");
            }
        });
    }

    /**
     * removedByHost picks the host-removal dialog over the success toast, and fromSelf controls
     * the failure toast. The type 9 handler passes (true, true), so a failed host removal also
     * shows the failure toast.
     */
    private void leaveMic(boolean removedByHost, boolean fromSelf) {
        FollowHelper.leaveMic(getActivity(), LiveFragment.class.getSimpleName(), liveModel.getId(), success -> {
            if (success) {
                if (fromSelf && !removedByHost) {
                    ToastUtils.getInstance().show(getActivity(), "下麦成功");
                }
                if (removedByHost) {
                    new MessageDialog(getActivity())
                            .setMessage("房主操作你下麦了")
                            .show();
                }
                updateTalkButton(false, false);
                MessageModel messageModel = new MessageModel();
                messageModel.setType(15);
                messageModel.setFromRole(roomController.getSession().getRole());
                messageModel.setFromAccount(roomController.getSession().getAccount());
                getLiveService().sendPoint2PointMessage(roomController.getSession().getAnchorAccount(), JsonHelper.toJson(messageModel));
                // 清空本地的麦位闭麦状态
                getPrefs().edit().putBoolean("live_close_mic" + roomController.getSession().getRoomId(), false).apply();
            } else {
                if (fromSelf) {
                    ToastUtils.getInstance().show(getActivity(), "下麦失败，请检查网络是否通畅后再试");
                }
            }
        });
    }

    /**
     * 刷新舞台麦位
     *
     * @param broadCast 是否告知其他用户，我已经刷新过数据啦,需要更新 micList
     */
    private void refreshMicList(boolean broadCast) {
        // Reloads the mic seats from the server and replaces the rows. With broadCast true, the
        // full result is sent to the room as type 16 so others can skip the request. With false,
        // it checks whether this user already holds a seat.
        FollowHelper.refreshMicList(getActivity(), LiveFragment.class.getSimpleName(), liveModel.getId(), data -> {
            if (data != null && data.getList() != null) {
                micRoomData.clear();
                micRoomData.addAll(data.getList());
                upingMicListAdapter.notifyDataSetChanged();
                if (broadCast) {
                    MessageModel model = new MessageModel();
                    model.setType(16);
                    model.setMsg(JsonHelper.toJson(data));
                    model.setFromRole(roomController.getSession().getRole());
                    model.setFromAccount(roomController.getSession().getAccount());
                    getLiveService().sendMessage(roomController.getSession().getRoomId(), JsonHelper.toJson(model));
                } else {
                    // 检测麦上列表包含本地用户，则本地用户已经处于上麦位置
                    List<MicModel.ListBean> beans = data.getList();
                    UserInfo userInfo = roomController.getUserInfo();
                    if (userInfo != null) {
                        for (MicModel.ListBean bean : beans) {
                            // The match uses userId against the user's id, and the loop returns at
                            // the first match. If the user holds no seat, the talk button is left
                            // unchanged.
                            if (bean.getUserId().equals(userInfo.getId())) {
                                if (hasJoinedChannel) {
                                    // 获取自己是否被房主闭麦，确定是否有说话按钮
                                    if (isMicClosedByHost()) {
                                        updateTalkButton(true, false);
                                        // 设置fromAccount
                                        MessageModel messageModel = new MessageModel();
                                        messageModel.setType(18);
                                        messageModel.setFromRole(roomController.getSession().getRole());
                                        messageModel.setFromAccount(roomController.getSession().getAccount());
                                        getLiveService().sendMessage(roomController.getSession().getRoomId(), JsonHelper.toJson(messageModel));
                                    } else {
                                        updateTalkButton(true, true);
                                        // 设置fromAccount
                                        MessageModel messageModel = new MessageModel();
                                        messageModel.setType(19);
                                        messageModel.setFromRole(roomController.getSession().getRole());
                                        messageModel.setFromAccount(roomController.getSession().getAccount());
                                        getLiveService().sendMessage(roomController.getSession().getRoomId(), JsonHelper.toJson(messageModel));
                                    }
                                } else {
                                    // 设置自动开启显示说话按钮
                                    pendingMicOn = true;
                                }
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each selected image is sent as its own IM message, in the order the selector returned
        // them. A cancelled pick is ignored.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK && data != null) {
            List<LocalMedia> selectList = PictureSelectorHelper.getResult(data);
            for (LocalMedia media : selectList) {
                imManager.sendMedia(media);
            }
        }
    }

    /**
     * 更新说话按钮的显示及状态
     * @param hasFrame 是否显示该按钮
     * @param isOpen 显示何种图标（开／关）
     */
    private void updateTalkButton(boolean hasFrame, boolean isOpen) {
        // The selected state is the inverse of isOpen, and the talk button click reads it back.
        // Visibility follows hasFrame.
        if (talkButton != null) {
            talkButton.setSelected(!isOpen);
            if (hasFrame) {
                talkButton.setVisibility(View.VISIBLE);
            } else {
                talkButton.setVisibility(View.GONE);
            }
            if (isOpen) {
                talkButton.setBackgroundResource(R.drawable.listen_btn_talk);
            } else {
                talkButton.setBackgroundResource(R.drawable.listen_btn_talk_mute);
            }
            // 进入房间后才设置角色和声音
            if (hasJoinedChannel) {
                if (hasFrame && isOpen) {  // 设置开关
                    getLiveService().setUserRole(1);
                    getLiveService().openVoice();
                    onMic = true;
                } else if (hasFrame && !isOpen) {
                    getLiveService().setUserRole(1);
                    getLiveService().closeVoice();
                    onMic = true;
                } else {
                    getLiveService().setUserRole(2);
                    getLiveService().closeVoice();
                    onMic = false;
                }
                // 更新本地闭麦的ID列表
                if (roomController.getUserInfo() != null) {
                    // Keeps this user's own wf_id in mCloseMicIds exactly while the mic is closed.
                    // The guest mic menu reads this through the size check.
                    String accountId = String.valueOf(roomController.getUserInfo().getWf_id());
                    if (isOpen) {
                        mCloseMicIds.remove(accountId);
                    } else if (!mCloseMicIds.contains(accountId)) {
                        mCloseMicIds.add(accountId);
                    }
                }
            }
        }
    }

    /**
     * for {@link #mainLayout}
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Keyboard detection uses the change in bottom. A drop of more than 300 px that still
        // leaves over half the old height counts as opening. For example, oldBottom 1800 and
        // bottom 1000 passes both tests.
        if (bottom != 0 && oldBottom != 0 && bottom * 2 > oldBottom && bottom + 300 < oldBottom) {
            LogUtil.d("test", "键盘打开");
            // The mic list is detached from the chat list's bottom and centred in the space the
            // chat list and keyboard used to share, raised by 12 dp. For example, a 1400 px space
            // and a 400 px list give a top margin of 500 px minus 12 dp.
            int listHeight = (oldBottom - bottom) + chatRecycler.getHeight();
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) micRecycler.getLayoutParams();
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            params.topMargin = (listHeight - micRecycler.getHeight()) / 2 - com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(12.0F);
            micRecycler.setLayoutParams(params);
        } else if (bottom != 0 && oldBottom != 0 && oldBottom * 2 > bottom && oldBottom + 300 < bottom) {
            LogUtil.d("test", "键盘关闭");
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) micRecycler.getLayoutParams();
            params.bottomToBottom = R.id.listen_live_chat_rec;
            params.topMargin = 0;
            micRecycler.setLayoutParams(params);
            if (inputEdit != null) {
                inputEdit.setVisibility(View.GONE);
                inputSendButton.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((v == mainLayout || v == chatRecycler) && event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboard(inputEdit);
        }
        // Returning false lets the touch continue, so hiding the keyboard never blocks scrolling
        // or clicks.
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keep-screen-on and the state helper follow visibility, so a hidden room neither keeps
        // the screen awake nor updates its state layout.
        if (!hidden) {
            SoftInputUtils.setAdjustEnabled(getActivity(), false);
            if (viewHelper != null) {
                viewHelper.setActive(true);
            }
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            if (viewHelper != null) {
                viewHelper.setActive(false);
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
