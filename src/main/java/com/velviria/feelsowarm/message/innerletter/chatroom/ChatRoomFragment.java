/*
 * Runs a one-to-one private chat screen on the NIM SDK, fed by the InnerLetterModel and a
 * skip-greeting flag from the fragment arguments. initData registers send-status and receive
 * observers, then fetches the other user's profile on a pool thread; when that succeeds, message
 * 222 loads the stored history on the main thread. History, incoming and sent messages, plus local
 * items such as the reminder tip and the album card, all go into the one messages list that
 * ChatAdapter renders. Text and image sends first pass a cached privacy check. exitChat and
 * onDestroyView both unregister the observers and clear the in-chat marker.
 */
package com.velviria.feelsowarm.message.innerletter.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.alert.TipDialog;
import com.velviria.feelsowarm.base.bean.AccompanyInfoModel;
import com.velviria.feelsowarm.base.bean.InnerLetterModel;
import com.velviria.feelsowarm.base.bean.SayHelloModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.pictureselector.PictureSelector;
import com.velviria.feelsowarm.base.util.AccompanyTagUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.SpanUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.AccompanyTagsView;
import com.velviria.feelsowarm.base.view.LayoutHelper2;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.message.MessageDisplayActivity;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.feelsowarm.message.http.MessageApi;
import com.velviria.feelsowarm.message.innerletter.imsetting.ImSettingDialog;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.helper.AutoSendHelper;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomFragment extends BaseWarmFeelingFragment implements View.OnLayoutChangeListener, ChatRoomProtocol.View {
    private boolean skipGreeting;//是否是打招呼页面
    private boolean sendImageEnabled;//是否可以发图片

    private RecyclerView recyclerView;
    private ChatRoomProtocol.Presenter presenter;
    private LinearLayoutManager layoutManager;
    private ChatAdapter adapter;
    private TextView nameView;
    private TextView settingView;
    private EditText inputView;
    private View pictureView;
    /**
     * Only read when skipGreeting is set: the first receive callback stops at its first message
     * without showing anything, and this flips to false.
     */
    private boolean firstLoad = true;
    /**
     * Holds the time of the last entry in the history query result.
     */
    private long lastMessageTime;

    private UserInfo currentUser;
    private InnerLetterModel letterModel;
    private List<ChatMessageModel> messages = new ArrayList<>();

    /**
     * Privacy cache: privacyChecked means a server answer is stored, privacyBlocked means that
     * answer refused sending, and privacyMessage is the toast text shown on each blocked attempt.
     */
    private boolean privacyChecked;
    private boolean privacyBlocked;
    private String privacyMessage;
    /**
     * Holds the raw profile JSON string for a moment inside loadUserInfo, then the parsed user_id;
     * it stays null until that request finishes.
     */
    private String targetUserId;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView tryChatView;
    /**
     * The label.is_accompany value from the profile; only the value 1 loads and shows the
     * companion info panel.
     */
    private int accompanyState;
    private AccompanyTagsView accompanyTagsView;
    private MultiTagsView genderTagsView;
    private ConstraintLayout chatInfoLayout;
    /**
     * Kept so onDestroyView can dispose the album request if it is still pending.
     */
    private Disposable picDisposable;
    private ConstraintLayout focusTipLayout;
    private TextView focusTextView;
    private ImageView rewardView;
    /**
     * Null until the companion profile arrives; a click on the try-chat view does nothing while it
     * is null.
     */
    private AccompanyInfoModel accompanyInfo;

    public ChatRoomFragment() {
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        saveState();

        sendImageEnabled = SpUtils.getBooleanOrDefault("PrivateChatOpenSendImage", true);//默认是true

        presenter = new ChatRoomPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_chatroom;
    }

    @Override
    protected void initData() {
        StatusBarUtil.setStatusBarMode(getActivity(), true);
        StatusBarUtil.fitStatusBar(getActivity(), findView(R.id.message_chatroom_top_view));
        LayoutHelper2.apply(getView());

        // Argument "data" must hold the InnerLetterModel, and an empty one throws. "data2" is the
        // skip-greeting flag, which is false when absent.
        if (getArguments() != null) {
            letterModel = (InnerLetterModel) getArguments().getSerializable("data");
            skipGreeting = getArguments().getBoolean("data2");
            if (letterModel == null) {
                throw new RuntimeException("传递数据不能为空！！！");
            }
            //检测关注的状态
            presenter.checkFocusStatus(getContext(), letterModel.getWfId());
        }

        // setHasFixedSize is allowed because adding items does not change the RecyclerView's own
        // size.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new ChatAdapter(getActivity(), messages);
        recyclerView.setAdapter(adapter);

        //加载用户信息
        currentUser = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).getUserInfo(getActivity());
        nameView.setText(letterModel.getUserName());
        //设置聊天的对象
        NIMClient.getService(MsgService.class).setChattingAccount(letterModel.getWfId(), SessionTypeEnum.P2P);
        //注册监听器
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(sendStatusObserver, true);
        //接收数据
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveMessageObserver, true);
        // requestUserInfo returns its result directly rather than through a callback, so it runs
        // on the AsyncTask pool. History loading waits for it because toChatMessage needs
        // targetUserId.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> loadUserInfo());

        SpUtils.putString("in_chat_page", letterModel.getWfId());//记录当前正在聊天的对象

        if (skipGreeting) {
            //是否跳过打招呼，直接聊天页面
            return;
        }

        // The say-hello request is skipped while auto-send is on; its static callback may then
        // change the auto-send mode for later chats.
        if (!AutoSendHelper.isAutoSendEnabled()) {
            HttpApi.requestSayHello(
                    getActivity(),
                    lastSimpleName,
                    letterModel.getWfId(),
                    false,
                    ChatRoomFragment::handleSayHello);
        }
    }

    /**
     * On success the raw response is parsed, the companion panel and album are requested, and only
     * then is history loading triggered. An empty response or a JSON error calls clearState and
     * returns, so history is never loaded.
     */
    private void loadUserInfo() {
        targetUserId = MessageApi.requestUserInfo(getActivity(), ChatRoomFragment.class.getSimpleName(), letterModel.getWfId());

        if (TextUtils.isEmpty(targetUserId)) {
            ToastUtils.getInstance().show(getActivity(), R.string.internet_fail);
            clearState();
            return;
        }

        try {
            // The response must have a "user_id" string and a "label" string that holds nested
            // JSON with an integer "is_accompany"; a missing key throws JSONException.
            JSONObject targetUserIdjson = new JSONObject(targetUserId);
            targetUserId = targetUserIdjson.getString("user_id");
            String label = targetUserIdjson.getString("label");
            JSONObject labelJson = new JSONObject(label);
            accompanyState = labelJson.getInt("is_accompany");
            loadAccompanyInfo(targetUserId, accompanyState);
            loadDynamicPhotos(targetUserId);
        } catch (JSONException e) {
            e.printStackTrace();
            clearState();
            return;
        }
        // Goes through the main-looper handler because this method runs on a pool thread.
        handler.sendEmptyMessage(222);
    }

    /**
     * Code -1 marks a failed request and leaves the mode unchanged; any other code copies isLimit
     * into AutoSendHelper.
     */
    private static void handleSayHello(SayHelloModel response) {
        if (response.getCode() == -1) { // 请求失败
            return;
        }

        AutoSendHelper.setAutoSendMode(response.getIsLimit());
    }

    /**
     * Asks for the companion profile only when the user is flagged with 1. Any exception thrown
     * while filling the panel is caught and printed, so a bad field leaves the panel partly filled
     * without crashing.
     */
    private void loadAccompanyInfo(String targetUserId, int accompanyState) {
        if (targetUserId != null && accompanyState == 1) {
            //加载陪伴师的信息
            HttpClient.getInstance().get(lastSimpleName, "/company/teacher/v2/" + targetUserId, null, false, new GsonCallback<AccompanyInfoModel>() {
                @Override
                public void handleData(AccompanyInfoModel baseModel) {
                    try {
                        showAccompanyInfo(baseModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows the panel and fills avatar, name, an age-and-gender tag and the companion tag list
     * from the server model.
     */
    private void showAccompanyInfo(AccompanyInfoModel baseModel) {
        this.accompanyInfo = baseModel;
        chatInfoLayout.setVisibility(View.VISIBLE);

        ImageLoadUtils.loadRounded(avatarView, baseModel.getAvatar(), 90);
        userNameView.setText(baseModel.getUser_name());

        List<MultiTagsView.Tag> genderTags = new ArrayList<>();
        // The age is formatted with a 后 suffix, so age 90 becomes "90后".
        String str = String.format("%s后", baseModel.getAge());
        Resources resources = BaseApplication.getApplication().getResources();
        // Gender 1 gets the blue male icon; every other value, unknown ones included, gets the
        // pink female icon.
        if (baseModel.getGender() == 1) {
            genderTags.add(new MultiTagsView.Tag(1, str, Color.parseColor("#77B0F3"), 0, resources.getDrawable(R.drawable.base_user_male)));
        } else {
            genderTags.add(new MultiTagsView.Tag(1, str, Color.parseColor("#F19F9F"), 0, resources.getDrawable(R.drawable.base_user_female)));
        }
        genderTagsView.setItems(genderTags);

        // When the server sends no tags, they are built locally from age, classify and city and
        // stored back on the model before display.
        if (baseModel.getItemAttrs() == null) {
            baseModel.setItemAttrs(AccompanyTagUtils.buildTags(baseModel.getAge(), -2, baseModel.getTeacherClassify(), baseModel.getCity()));
        }
        accompanyTagsView.setItems(baseModel.getItemAttrs());
    }

    /**
     * Bound to the main looper so loadHistoryMessages touches views on the UI thread even though
     * message 222 is sent from a pool thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 222) {
                loadHistoryMessages();
            }
        }
    };

    private void loadHistoryMessages() {
        // An empty message stamped with the current time acts as the query anchor, so QUERY_OLD
        // returns messages older than now.
        IMMessage anchor = MessageBuilder.createEmptyMessage(String.valueOf(letterModel.getWfId()), SessionTypeEnum.P2P, System.currentTimeMillis());

        //请求消息列表
        NIMClient.getService(MsgService.class).queryMessageListExTime(anchor, System.currentTimeMillis() - 1471228928, QueryDirectionEnum.QUERY_OLD, Integer.MAX_VALUE).setCallback(new RequestCallback<List<IMMessage>>() {

            // Each result is converted and appended to the shared list, then the whole list is
            // reversed in place. That flips any items already in it too, along with the fetched
            // ones.
            @Override
            public void onSuccess(List<IMMessage> param) {
                for (IMMessage message : param) {
                    messages.add(toChatMessage(message));
                    lastMessageTime = message.getTime();
                }

                Collections.reverse(messages);

                adapter.notifyDataSetChanged();

                //需要监听fragment布局的变化
                recyclerView.addOnLayoutChangeListener(scrollOnLayoutListener);

                // The 100 ms delay lets the adapter lay out the new rows before the jump.
                handler.postDelayed(() -> scrollToBottom(), 100);

                // Called after the history is in place, so the tip, when shown, becomes the last
                // row.
                addRemindTip();

                clearState();
            }

            // Jumps to the last row only when more than 5 messages are loaded; shorter lists stay
            // at the top.
            private void scrollToBottom() {
                if (messages.size() > 5 && null != layoutManager && null != adapter) {
                    layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
                }
            }

            // A failed query still calls clearState but leaves the list empty.
            @Override
            public void onFailed(int code) {
                clearState();
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * Maps an SDK message to the adapter model. isMine picks the sender id and avatar, and the
     * type code set here picks the row kind.
     */
    private ChatMessageModel toChatMessage(IMMessage message) {
        ChatMessageModel chatMessageModel = new ChatMessageModel();

        // Mine means the sender account equals the current user's wf_id as a string.
        boolean isMine = message.getFromAccount().equals(String.valueOf(currentUser.getWf_id()));
        chatMessageModel.setMine(isMine);
        // Other people's messages are attributed to targetUserId, which is why history loading
        // waits for the profile request.
        chatMessageModel.setFromWho(chatMessageModel.isMine() ? currentUser.getId() : targetUserId);
        chatMessageModel.setAvatar(chatMessageModel.isMine() ? currentUser.getAvatar() : letterModel.getAvatar());
        chatMessageModel.setTime(message.getTime());

        // The systemType checks run before the text and image checks, so a tagged message always
        // gets its special row type whatever its SDK type.
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension != null) {
            Object systemType = remoteExtension.get("systemType");
            Object orderId = remoteExtension.get("conversation_id");

            if ("company_order_single_msg".equals(systemType)) {
                chatMessageModel.setMsgType(isMine ? 7 : 6);
                // String concatenation turns a missing conversation_id into the text "null" rather
                // than a null value.
                chatMessageModel.setAccompanyOrderId("" + orderId);
                chatMessageModel.setMessage(message.getContent());
                return chatMessageModel;
            } else if ("xz_yq".equals(systemType)) {
                chatMessageModel.setMsgType(isMine ? 9 : 8);
                // The content gets " 点击添加信息" appended and styled through SpanUtils.
                chatMessageModel.setMessage(new SpanUtils().append(message.getContent()).append(" 点击添加信息").applyStyle().create());
                return chatMessageModel;
            }
        }

        // Type codes: text is 2 when mine and 0 otherwise, image is 3 or 0+1, and anything else is
        // 4, the same code the album card uses.
        if (message.getMsgType() == MsgTypeEnum.text) {
            chatMessageModel.setMsgType(isMine ? 2 : 0);
            chatMessageModel.setMessage(message.getContent());
        } else if (message.getMsgType() == MsgTypeEnum.image) {
            chatMessageModel.setMsgType(isMine ? 3 : 1);
            chatMessageModel.setImageAttachment((ImageAttachment) message.getAttachment());
        } else {
            chatMessageModel.setMsgType(4);
        }
        return chatMessageModel;
    }

    /**
     * presenter.checkShouldShowPic gates this per target user. On success the album arrives in
     * addPhotoListMessage; errors are only printed.
     */
    private void loadDynamicPhotos(String targetUserId) {
        //如果同一天只加载一次
        if (!presenter.checkShouldShowPic(targetUserId)) {
            LogUtil.log(lastSimpleName, "当天已展示过该达人的相册，不再展示");
            return;
        }

        // The request is passed targetUserId, 1 and 4, and its Disposable is kept for
        // onDestroyView.
        picDisposable = ServiceRouter.getService(DiscoverService.class)
                .requestDynamicPictureList(targetUserId, 1, 4)
                .subscribe((DynamicPhotosModel bean) -> addPhotoListMessage(targetUserId, bean),
                        (Throwable throwable) -> throwable.printStackTrace());
    }

    /**
     * A null, list-less or empty album adds nothing and does not record a show time, so the next
     * open tries again.
     */
    private void addPhotoListMessage(String targetUserId, DynamicPhotosModel bean) {
        if (null == bean || bean.getList() == null || bean.getList().isEmpty()) {
            return;
        }
        LogUtil.log(lastSimpleName, "请求对方相册结果: " + bean.getList().size());

        ChatMessageModel model = new ChatMessageModel();
        model.setTime(System.currentTimeMillis());
        model.setPicModel(bean);
        model.setFromWho(this.targetUserId);
        model.setMsgType(4);
        messages.add(model);
        // Only the new last position is notified, then the list scrolls to it.
        adapter.notifyItemRangeChanged(messages.size() - 1, 1);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);

        // Recorded only after the card is added, so the daily gate counts shown cards and not
        // requests.
        presenter.saveShowPicTime(targetUserId);
    }

    /**
     * Appends a type-5 tip row when the presenter allows it. The text comes from SpUtils key
     * ChatRoomRemindTipText, falling back to the built-in warning.
     */
    public void addRemindTip() {
        if (presenter.shouldShowRemindTip()) {
            String remindText = SpUtils.getStringOrDefault("ChatRoomRemindTipText", "聊天过程中，如果对方让你感到不适（发布广告，黄赌毒等低俗违规信息），请点击右上角聊天设置，进行举报或拉黑");

            //添加提醒消息
            ChatMessageModel messageModel = new ChatMessageModel();
            messageModel.setTime(System.currentTimeMillis());
            messageModel.setMessage(remindText);
            messageModel.setMsgType(5);
            messages.add(messageModel);
            adapter.notifyItemRangeChanged(messages.size() - 1, 1);
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    protected void initViews(View root) {
        findView(R.id.message_chatroom_back).setOnClickListener(this::onBackClick);
        settingView = (TextView) findView(R.id.message_chatroom_setting);
        settingView.setOnClickListener(this);
        nameView = (TextView) findView(R.id.message_chatroom_name);
        nameView.setOnClickListener(this);
        inputView = (EditText) findView(R.id.message_chatroom_input);
        recyclerView = (RecyclerView) findView(R.id.message_chatroom_rec);

        // The fragment itself listens to root layout changes to catch the keyboard opening; see
        // onLayoutChange below.
        getView().addOnLayoutChangeListener(this);

        pictureView = findView(R.id.message_chatroom_picture);
        pictureView.setOnClickListener(this);

        chatInfoLayout = (ConstraintLayout) findView(R.id.message_chat_include);
        avatarView = findViewById(R.id.message_item_main_list_img);
        userNameView = findViewById(R.id.message_item_main_list_name);
        tryChatView = findViewById(R.id.message_dialog_try_to_chat_go);
        tryChatView.setOnClickListener(this);

        accompanyTagsView = findViewById(R.id.message_item_main_list_tags);
        genderTagsView = findViewById(R.id.message_gender_tag_view);

        //设置图片
        pictureView.setVisibility(sendImageEnabled ? View.VISIBLE : View.GONE);

        // The follow tip stays as laid out until the presenter calls showFocusView.
        focusTipLayout = (ConstraintLayout) findView(R.id.focus_tip_view);
        focusTextView = (TextView) findView(R.id.message_chat_room_focus_tv);
        focusTextView.setOnClickListener(this);
        rewardView = (ImageView) findView(R.id.message_chatroom_reward);
        rewardView.setOnClickListener(this);
    }

    private void onBackClick(View v) {
        exitChat();
    }

    /**
     * Sent messages reach the list only through this observer, once the SDK reports a status for
     * them.
     */
    private Observer<IMMessage> sendStatusObserver = (IMMessage message) -> onMessageStatusChanged(message);

    /**
     * Only the current user's messages are handled. Success appends the message and scrolls to it,
     * failure deletes it from local chat history, and other statuses are only logged.
     */
    private void onMessageStatusChanged(IMMessage message) {
        LogUtil.log("test", "发送消息的状态 => " + message.getStatus() + " ， 发送的账号 => " + message.getFromAccount());

        if (message.getStatus() == MsgStatusEnum.success && TextUtils.equals(message.getFromAccount(), String.valueOf(currentUser.getWf_id()))) {
            messages.add(toChatMessage(message));
            adapter.notifyItemRangeChanged(messages.size() - 1, 1);
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        } else if (message.getStatus() == MsgStatusEnum.fail && TextUtils.equals(message.getFromAccount(), String.valueOf(currentUser.getWf_id()))) {
            NIMClient.getService(MsgService.class).deleteChattingHistory(message);
        }
    }

    private Observer<List<IMMessage>> receiveMessageObserver = (List<IMMessage> list) -> {
        onReceiveMessages(list);
    };

    /**
     * Runs for each batch the SDK delivers while registered. Only text or image messages whose
     * sender is this chat's wfId are shown, and each one shown triggers a reward-letter check over
     * the whole list.
     */
    private void onReceiveMessages(List<IMMessage> list) {
        for (IMMessage message : list) {
            // In skip-greeting mode the first callback returns here, so the rest of that batch is
            // not handled either.
            if (skipGreeting && firstLoad) {//跳过第一次消息
                firstLoad = false;
                return;
            }

            //这两个账号的消息不处理
            if ("10000000".equals(message.getFromAccount()) || "20000000".equals(message.getFromAccount())) {
                continue;
            }

            //如果存在文字和图片！！！
            if ((message.getMsgType() == MsgTypeEnum.text || message.getMsgType() == MsgTypeEnum.image) && message.getFromAccount().equals(letterModel.getWfId())) {
                messages.add(toChatMessage(message));
                adapter.notifyItemRangeChanged(messages.size() - 1, 1);
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);

                //检测存在有效的打赏信
                presenter.checkIsValidRewardLetter(getContext(), letterModel.getWfId(), messages);
            }
        }
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitChat();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            sendTextMessage();
        }

        return super.onFragmentKeyDown(keyCode, event);
    }

    /**
     * Calls back false at once with the stored toast while blocked, and true at once after a
     * passing check. Otherwise it asks the server and stores the result in handlePrivacyResult.
     */
    private void checkCanSend(OrderAsync.OnDataCallBack<Boolean> callback) {
        if (privacyBlocked) {
            ToastUtils.getInstance().show(getActivity(), privacyMessage);
            callback.onCallBack(false);
            return;
        }

        if (privacyChecked) {
            callback.onCallBack(true);
            return;
        }

        // Sends targetUserId, so the check needs loadUserInfo to have finished first.
        HttpApi.checkPrivacyState(
                getActivity(),
                ChatRoomFragment.class.getSimpleName(),
                targetUserId,
                (StateResult model) -> handlePrivacyResult(callback, model));
    }

    /**
     * privacyChecked is set before any branch, so one answer, pass or fail, is reused until
     * resetPrivacyState clears it.
     */
    private void handlePrivacyResult(OrderAsync.OnDataCallBack callback, StateResult stateResult) {
        privacyChecked = true;
        // A null result, an unsuccessful response or an inactive state all count as blocked.
        if (stateResult == null || !stateResult.isSuccess() || stateResult.isStateActive() != true) {
            privacyBlocked = true;

            if (stateResult != null) {
                privacyMessage = stateResult.getMsg();
            }

            // The server message is used when present, otherwise the built-in privacy text.
            if (TextUtils.isEmpty(privacyMessage)) {
                privacyMessage = "对方开启了隐私设置，不能正常发送";
            }

            ToastUtils.getInstance().show(getActivity(), privacyMessage);
            callback.onCallBack(false);
            return;
        }

        callback.onCallBack(true);
    }

    /**
     * Trims the input and rejects empty text and sensitive words locally before any privacy
     * request is made.
     */
    private void sendTextMessage() {
        String text = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.getInstance().show(getActivity(), R.string.message_no_empty);
            return;
        }

        if (ServiceRouter.getService(ListenService.class).isContainsSensitiveWord(text)) {
            showToast("你输入的内容含有敏感信息");
            return;
        }

        // The text is captured now, so edits made while the privacy check runs do not change what
        // is sent.
        checkCanSend((Boolean confirmed) -> onSendConfirmed(text, confirmed));
    }

    /**
     * A refused check leaves the input text in place; only a confirmed send clears it.
     */
    private void onSendConfirmed(String text, Boolean confirmed) {
        if (!confirmed) {//有关隐私设置
            return;
        }

        IMMessage message = MessageBuilder.createTextMessage(letterModel.getWfId(), SessionTypeEnum.P2P, text);
        // Every outgoing message carries the sender's profile fields from buildRemoteExtension.
        message.setRemoteExtension(buildRemoteExtension());
        sendMessage(message);

        inputView.setText("");
    }

    /**
     * Sending is asynchronous. Success needs no work here because sendStatusObserver appends the
     * message, and failures only show a dialog or toast.
     */
    private void sendMessage(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
            }

            @Override
            public void onFailed(int code) {
                if (code == 7101) {//已被对方拉黑
                    TipDialog.create(getActivity()).setContentText("发送失败，你已经被该用户拉入黑名单").show();
                } else {
                    // The numeric error code is shown only when BaseApplication.TEST_URL is set;
                    // otherwise the toast shows just the prefix.
                    String errorCode = BaseApplication.TEST_URL ? String.valueOf(code) : "";
                    ToastUtils.getInstance().show(getActivity(), "发送失败 " + errorCode);
                }
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * Builds a new map on each call from currentUser's avatar, id, wf_id and user name.
     */
    private Map<String, Object> buildRemoteExtension() {
        Map<String, Object> temp = new HashMap<>();
        temp.put("avatar", currentUser.getAvatar());
        temp.put("userId", currentUser.getId());
        temp.put("wf_id", currentUser.getWf_id());
        temp.put("userName", currentUser.getUserName());
        return temp;
    }

    /**
     * Clears the in-chat marker and unregisters both observers before leaving. The "openFrom"
     * argument decides between finishing the host activity and switching back to
     * MsgCenterFragment.
     */
    private void exitChat() {
        SpUtils.remove("in_chat_page");
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(sendStatusObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveMessageObserver, false);
        // Only the value "other" finishes the activity. Any other value, or no arguments, casts
        // the host to MessageDisplayActivity, which must then be the host.
        if (getArguments() != null && getArguments().getString("openFrom", "").equals("other")) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ((MessageDisplayActivity) getActivity()).switchFragment(ChatRoomFragment.class, MsgCenterFragment.class, true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == settingView) {
            // The settings dialog gets the chat partner's wfId as "data" and the current user id
            // as "data1".
            ImSettingDialog dialog = new ImSettingDialog();
            Bundle bundle = new Bundle();
            bundle.putString("data", letterModel.getWfId());
            bundle.putString("data1", currentUser.getId());
            dialog.setArguments(bundle);
            // Whatever the dialog reports, the privacy cache is cleared, so the next send asks the
            // server again.
            dialog.setCallback((Boolean change) -> resetPrivacyState(change));
            dialog.show(getFragmentManager(), ImSettingDialog.class.getSimpleName());
        } else if (view == pictureView) {
            // Picking images goes through the same privacy gate as text.
            checkCanSend((Boolean confirmed) -> openPictureSelector(confirmed));
        } else if (view == tryChatView) {
            if (accompanyInfo == null || getActivity() == null) {
                return;
            }
            ServiceRouter.getService(AccompanyService.class)
                    .showBuyDialog(
                            getActivity(),
                            accompanyInfo.getAvatar(),
                            accompanyInfo.getUser_name(),
                            accompanyInfo.getPrice(),
                            accompanyInfo.getUser_id());
        } else if (view == focusTextView) {
            PageLoadTracker.onEvent("V110_Privatemessage_followbutton_click");
            // The follow request goes to the presenter, which reports back through showFocusView.
            presenter.reqFocusLetterUser(getContext());
        } else if (view == rewardView) {
            if (letterModel == null) {
                return;
            }

            PageLoadTracker.onEvent("V110_Privatemessage_Exceptionalbutton_click");
            // Opens the reward dialog for targetUserId with the partner's name and avatar from
            // letterModel; the numeric and string arguments are passed as they stand.
            ServiceRouter.getService(ListenService.class).showRewardDialog(
                    -1,
                    targetUserId,
                    "3",
                    "7",
                    letterModel.getUserName(),
                    letterModel.getAvatar());
        }
    }

    /**
     * The change flag is ignored; both flags are always reset.
     */
    private void resetPrivacyState(Boolean change) {
        privacyBlocked = false;
        privacyChecked = false;
    }

    private void openPictureSelector(Boolean confirmed) {
        if (!confirmed) {//有关隐私设置
            return;
        }

        // Up to 9 images with request code 188, which onActivityResult matches.
        PictureSelector.Builder builder = new PictureSelector.Builder().setMaxCount(9).setRequestCode(188);
        PictureSelector.from(this).start(builder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each selected path becomes its own image message with the same remote extension, sent
        // one after another.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK && data != null) {
            List<String> paths = PictureSelector.extractPaths(data);
            for (String path : paths) {
                File file = new File(path);
                IMMessage message = MessageBuilder.createImageMessage(letterModel.getWfId(), SessionTypeEnum.P2P, file);
                message.setRemoteExtension(buildRemoteExtension());
                sendMessage(message);
            }
        }
    }

    /**
     * One-shot scroll after history loads: it stays attached until a layout pass finds the list
     * can scroll further down, then jumps to the last row and removes itself.
     */
    private View.OnLayoutChangeListener scrollOnLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if ((null != recyclerView && recyclerView.canScrollVertically(1)) && null != layoutManager) {
                layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
                recyclerView.removeOnLayoutChangeListener(scrollOnLayoutListener);
            }
        }
    };

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The bottom must shrink by more than 500 px and by less than half. From 1800 to 1000 it
        // scrolls (1800 > 1500 and 1800 < 2000); from 1800 to 800 it does not (1800 is not below
        // 1600).
        if (oldBottom > bottom && bottom > 0 && oldBottom > 0 && oldBottom < bottom * 2 && oldBottom > bottom + 500) {
            LogUtil.log("test", "键盘弹出");
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void showFocusView(boolean isShow) {
        focusTipLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops a pending album request so its callback cannot add to the list after the views are
        // gone.
        if (picDisposable != null) {
            picDisposable.dispose();
        }

        // Resets the SDK chatting account to "all" and repeats the exitChat cleanup, so leaving
        // without exitChat still unregisters both observers.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.P2P);

        SpUtils.remove("in_chat_page");
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(sendStatusObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveMessageObserver, false);
    }
}
