/*
 * Shows a bottom-sheet profile card for one user inside a live room (cardType 0) or a lobby room
 * (cardType 1), with follow, message, mute, block, room-manager, report and up-mic actions. The
 * Builder collects the room context, and build() runs initFromBuilder to validate and copy it,
 * then shows the dialog. When initContent runs, it binds the views and calls loadInfoData. That
 * method decides which action rows are visible and requests the profile from the endpoint chosen
 * by cardType; bindUserInfo then fills the card, and refreshMuteState asks the chat room service
 * whether the target is muted. Clicks go through onClick: some actions go to the
 * IOnItemClickListener with a type code, and others send HTTP requests whose results are posted on
 * the event bus.
 */
package com.velviria.feelsowarm.listen_component.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.coorchice.library.SuperTextView;
import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.helper.NewUserWindow;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.HttpToast;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.NumberFormatUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.GuardianCorpsView;
import com.velviria.feelsowarm.base.view.PrettyAccountTagView;
import com.velviria.feelsowarm.base.view.UserAvatarView;
import com.velviria.feelsowarm.database.entity.user.Guard;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.bean.FriendCardInfoModel;
import com.velviria.feelsowarm.listen_component.bean.LiveUserInfo;
import com.velviria.feelsowarm.listen_component.util.PhotoPreviewHelper;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.ui.UserTagView;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds its state in fields filled once by initFromBuilder; userInfo stays null until a profile
 * response binds successfully, and most click handling depends on it.
 */
public class InfoDialog extends BaseGestureFragmentDialog implements View.OnClickListener {

    /**
     * Room id sent as live_id or lobby_id (see getIdKey); initFromBuilder rejects 0.
     */
    private int liveId;
    private String chatRoomId;
    /**
     * targetUid is the user shown on the card; currentUid is compared with it, and a match makes
     * isRoomHost true, which the permission checks treat as the room owner.
     */
    private String targetUid;
    private String currentUid;
    private boolean isRoomOwner;
    private boolean isRoomManager;
    private boolean isRoomHost;
    /**
     * True when the logged-in viewer (currentUser) is the card's user; set in loadInfoData before
     * any click can be handled.
     */
    private boolean isSelf;
    private boolean showManagerButton = false;

    /**
     * 0 普通直播间
     * 1 大厅直播间
     */
    private int cardType = 0;
    /**
     * Like isRoomOwner, it lets the viewer act on others, but in loadInfoData it hides
     * bottomContainer while bottomContainer1 stays visible.
     */
    private boolean isLiveOwner;

    /**
     * When a listener is set, confirming a manager change in cancelManager/setManager calls it
     * instead of sending requestSetManager; returns this so it can be chained after build().
     */
    public InfoDialog setManagerClickListener(OnLiveManagerClickListener managerClickListener) {
        this.managerClickListener = managerClickListener;
        return this;
    }

    /**
     * isAdd is true for granting the manager role and false for removing it; uid and wfId come
     * from the bound profile.
     */
    public interface OnLiveManagerClickListener {
        void clickLiveManagerButton(boolean isAdd, String uid, String wfId);
    }

    private OnLiveManagerClickListener managerClickListener;

    /**
     * Sizes the sheet from screen height, for example with a 2000px screen: heightPercent 700,
     * maxPercent 1500, the drag range rect spans y 700..1500, and if getScreenHeight() also
     * returns 2000 the max move height is (2000-700)/2 = 650.
     */
    @Override
    public void setupWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(com.velviria.plat.base.R.style.BottomDialogAnimation);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;

            double heightPercent = ScreenUtils.getScreenHeight(ApplicationHolder.getContext()) * 0.35;
            double maxPercent = ScreenUtils.getScreenHeight(ApplicationHolder.getContext()) * 0.75;

            int max = getScreenHeight() - (int) heightPercent;

            gestureLayout.setMaxMoveHeight(max / 2);
            RectF inRangeRect = new RectF();
            inRangeRect.set(0, (int) heightPercent, getResources().getDisplayMetrics().widthPixels, (int) maxPercent);
            gestureLayout.setInRange(inRangeRect);

            UserService service = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
            UserInfo userInfo = service.getUserInfo(getContext());

            boolean isLiveOrMyself = false;

            // Viewing one's own card never shows the delete/operation rows, so the shorter height
            // is used.
            if (userInfo != null && userInfo.getId().equals(targetUid)) {
                isLiveOrMyself = true;
            }
            boolean showDelete = false;
            if (!isLiveOrMyself) {
                // Mirrors the isShowButton rule in loadInfoData so the taller 401dp height matches
                // the extra row; targetUid is non-empty here because build() validates it before
                // showing.
                showDelete = isRoomOwner || (isRoomManager && !targetUid.equals(currentUid)) || (isLiveOwner && !targetUid.equals(currentUid));
            }
            // activityRef is weak and may be cleared, so dp conversion falls back to the
            // application context.
            if (activityRef != null && activityRef.get() != null) {
                params.height = DensityUtils.dpToPx(activityRef.get(), showDelete ? 401 : 356);
            } else {
                params.height = DensityUtils.dpToPx(BaseApplication.getApplication(), showDelete ? 401 : 356);
            }

            params.dimAmount = 0.5f;// 设置对话框之外的屏幕变暗
            window.setAttributes(params);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listen_info_dialog;
    }

    /**
     * Weak so the dialog does not keep the activity reachable after it is destroyed; every use
     * must tolerate get() returning null.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Copies the builder state and throws IllegalArgumentException when liveId is 0 or targetUid
     * is empty; build() calls it before showing, so a bad builder fails before any window appears.
     */
    private void initFromBuilder(Builder builder) {
        activityRef = new WeakReference<>(builder.activity);
        cardType = builder.cardType;
        isRoomOwner = builder.isOwner;
        isLiveOwner = builder.isLiveOwner;
        isRoomManager = builder.isManager;
        liveId = builder.liveId;
        chatRoomId = builder.chatRoomId;
        itemClickListener3 = builder.itemClickListener;
        showAccompanyButton = builder.showAccompanyButton;
        showManagerButton = builder.showManagerButton;
        // Builder has no setter for this set, so each dialog starts with an empty set.
        mutedUserIds = builder.mutedUserIds;

        if (liveId == 0 || TextUtils.isEmpty(builder.targetUid)) {
            throw new IllegalArgumentException();
        }

        // Must follow the activityRef assignment because loadUserInfo reads activityRef.get().
        loadUserInfo();

        targetUid = builder.targetUid;
        currentUid = builder.currentUid;
    }

    /**
     * Fetches the logged-in viewer; a null result is how checkLogin detects a logged-out viewer.
     */
    private void loadUserInfo() {
        UserService service = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        currentUser = service.getUserInfo(activityRef.get());
    }

    private UserInfo currentUser;

    /**
     * Runs from initContent after the views are bound, because it sets container visibility. For
     * example, a room manager viewing the host gets isRoomHost true, so both rows are hidden,
     * while the room owner sees them for anyone except themselves.
     */
    private void loadInfoData() {
        isSelf = currentUser != null && currentUser.getId().equals(targetUid);
        isRoomHost = TextUtils.equals(targetUid, currentUid);
        boolean isShowButton = !isSelf && (isRoomOwner || (isRoomManager && !isRoomHost) || (isLiveOwner && !isRoomHost));

        if (isShowButton) {
            bottomContainer1.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(isLiveOwner ? View.GONE : View.VISIBLE);
        } else {
            bottomContainer.setVisibility(View.GONE);
            bottomContainer1.setVisibility(View.GONE);
        }

        // Broader than the row rule: any of the three room roles may see the block button and
        // triggers the mute-state lookup.
        final boolean isOwner = isRoomOwner || isRoomManager || isLiveOwner;

        // For a cardType other than 0 or 1 the callback stays null, while getInfoUrl and getIdKey
        // fall back to the live-room values.
        GsonCallback httpCallback = null;

        if (cardType == 0) {
            httpCallback = new GsonCallback<LiveUserInfo>() {
                @Override
                public void handleData(LiveUserInfo data) {
                    bindUserInfo(data, targetUid, isOwner, isSelf);
                }
            };

        } else if (cardType == 1) {
            // The lobby response wraps the same LiveUserInfo in a data field, so both paths end in
            // bindUserInfo.
            httpCallback = new GsonCallback<FriendCardInfoModel>() {
                @Override
                public void handleData(FriendCardInfoModel data) {
                    bindUserInfo(data.getData(), targetUid, isOwner, isSelf);
                }
            };

        }

        HttpClient.getInstance().get(getClass().getSimpleName(), getInfoUrl(), (body) -> fillRequestParams(body), false, httpCallback);
    }

    /**
     * For example, cardType 1 with liveId 42 gives obj_uid=<target uid> and lobby_id="42".
     */
    private void fillRequestParams(Map body) {
        body.put("obj_uid", targetUid);
        int id = liveId;
        String key = getIdKey();
        body.put(key, String.valueOf(id));
    }

    /**
     * Repurposes the two buttons in purple for accompany users; onClick checks isAccompanyUser to
     * send these buttons to the accompany home page and the order dialog instead.
     */
    private void setupAccompanyButtons() {

        int purpleColor = Color.parseColor("#7B62EC");

        homeButton.setText("资料");
        homeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_ziliao_company_info, 0, 0, 0);
        homeButton.setStrokeColor(purpleColor);
        homeButton.setTextColor(purpleColor);
        attentionButton.setText("邀约");
        attentionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_ziliao_company_order, 0, 0, 0);
        attentionButton.setSolid(purpleColor);

    }

    /**
     * Any cardType except 1 uses live_id, matching getInfoUrl's default branch.
     */
    private String getIdKey() {

        if (cardType != 1) {
            return "live_id";
        } else {
            return "lobby_id";
        }
    }

    private String getInfoUrl() {
        String url;
        switch (cardType) {
            case 0:
                url = "/live/user/info";
                break;
            case 1:
                url = "/live/lobby/user/card";
                break;
            default:
                url = "/live/user/info";
        }

        return url;
    }

    /**
     * Returns early when the context is no longer valid, since the response can arrive after the
     * dialog is gone. On a request error it shows the server message or a default one and leaves
     * userInfo null, so later clicks are ignored.
     */
    private void bindUserInfo(LiveUserInfo info, String uid, boolean isOwner, boolean isSelf) {
        if (DensityUtils.isInvalidContext(getContext())) {
            return;
        }

        if (info.isRequestError()) {
            String msg = "获取用户信息失败,请重试";
            if (!TextUtils.isEmpty(info.getMsg())) {
                msg = info.getMsg();
            }
            ToastUtils.getInstance().show(activityRef.get(), msg);
            return;
        }

        userInfo = info;

        Label label = userInfo.getLabel();
        if (label != null) {
            // Stays false when the profile has no label, so such users always get the follow/IM
            // buttons.
            isAccompanyUser = label.getIsAccompany() == 1 && showAccompanyButton;
        }

        if (isAccompanyUser) {
            setupAccompanyButtons();
        } else {

            // is_followed == 1 swaps the follow button for the message button.
            updateFollowButton(info.getIs_followed() == 1);
        }

        nameText.setText(info.getUser_name());
        String desc = info.getDescription();
        // A description made only of spaces, such as "   ", hides the view because the trimmed
        // text is empty.
        descText.setVisibility(!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(desc.trim()) ? View.VISIBLE : View.GONE);
        descText.setText(desc);

        publishNumText.setText(formatCount(info.getPublish_num()));
        followNumText.setText(formatCount(info.getFollow_num()));
        fansNumText.setText(formatCount(info.getFans_num()));

        avatarView.setAvatarFull(info.getAvatar(), userInfo.getCrown_day(), userInfo.getHeadWearUrl(), info.getGender());

        // Only room roles (isOwner) trigger the chat room mute lookup; otherwise the mute button
        // is never made visible here.
        refreshMuteState(uid, isOwner);

        blockButton.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        if (isOwner) {
            blockButton.setText(info.getBlack_id() > 0 ? "取消拉黑" : "拉黑");

        }

        // This local variable shadows the field and uses type == 2, not the label flag, to choose
        // the tag style.
        if (label != null && contentView != null) {
            boolean isAccompanyUser = userInfo.getType() == 2;
            UserTagView userTagView = contentView.findViewById(R.id.user_infor_tag_view);
            userTagView.setLabel(label, 10, 6, 1, isAccompanyUser);
        }


        // The manager button shows for a room owner viewing someone else when showManagerButton is
        // set; the next block also shows it for every cardType 0 card, whatever the flag is. Its
        // text follows is_manager == "yes".
        if (showManagerButton && isRoomOwner && !isSelf) {
            setManagerButton.setVisibility(View.VISIBLE);
            setManagerButton.setText("yes".equals(info.getIs_manager()) ? "取消房管" : "设为房管");
        }

        if (cardType == 0 && isRoomOwner && !isSelf) {
            setManagerButton.setVisibility(View.VISIBLE);
            setManagerButton.setText("yes".equals(info.getIs_manager()) ? "取消房管" : "设为房管");
        }

        // INVISIBLE, not GONE, keeps the icon's space in the layout.
        giftIcon.setVisibility(userInfo.isTalentOrAccompany() ? View.VISIBLE : View.INVISIBLE);

        Guard guard = info.getGuard();
        if (guard == null) {
            guardView.setVisibility(View.GONE);
        } else {
            // A guard with grade 0 or less is treated the same as no guard.
            if (guard.getGrade() > 0) {
                guardView.setVisibility(View.VISIBLE);
                guardView.setGuardWithLevel(guard.getGrade(), guard.getLevel(), guard.getGuardName());
            } else {
                guardView.setVisibility(View.GONE);
            }
        }

        prettyAccountView.setAccount(userInfo.getWf_id());

        if (NewUserWindow.instance.isWithinWindowOf(userInfo.getCreated_at())) {//判断用户是否为新用户
            newUserIcon.setVisibility(View.VISIBLE);
        } else {
            newUserIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the target in the chat room by wf_id, but records the result in mutedUserIds by
     * uid. Only the first returned member counts, and an empty or null result clears the whole
     * set, not just this uid. The mute button is made visible only at the end of this callback.
     */
    private void refreshMuteState(final String uid, boolean isOwner) {
        if (isOwner) {
            ArrayList<String> uids = new ArrayList<>();
            uids.add(String.valueOf(userInfo.getWf_id()));
            NIMClient.getService(ChatRoomService.class).fetchRoomMembersByIds(chatRoomId, uids)
                    .setCallback(new RequestCallbackWrapper<List<ChatRoomMember>>() {
                        @Override
                        public void onResult(int code, List<ChatRoomMember> result, Throwable exception) {
                            onMembersFetched(code, result, exception);
                        }

                        public void onMembersFetched(int code, List<ChatRoomMember> data, Throwable exception) {
                            if (data != null && !data.isEmpty()) {
                                ChatRoomMember member = data.get(0);
                                LogUtil.log("test", member.getMemberType() + " : " + member.getTempMuteDuration() + " : " + member.isMuted());
                                if (member.isMuted()) {
                                    if (!mutedUserIds.contains(uid)) {
                                        mutedUserIds.add(uid);
                                    }

                                } else {
                                    mutedUserIds.remove(uid);
                                }
                            } else {
                                LogUtil.log("test", code + " : ");
                                mutedUserIds.clear();
                            }


                            if (mutedUserIds.contains(uid)) {
                                muteButton.setText("取消禁言");
                                muteButton.setSelected(true);
                            } else {
                                muteButton.setText("禁言");
                                muteButton.setSelected(false);
                            }
                            muteButton.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    private String formatCount(int num) {
        return NumberFormatUtils.formatCount(num);
    }

    /**
     * Null until bindUserInfo succeeds; onClick returns immediately while it is null.
     */
    private LiveUserInfo userInfo;
    private SuperTextView homeButton;
    private TextView imButton;
    private SuperTextView attentionButton;
    private View bottomContainer;
    private View bottomContainer1;
    private TextView upMicButton;
    private TextView blockButton;

    private TextView muteButton;
    private TextView setManagerButton;
    private TextView reportButton;
    private UserAvatarView avatarView;
    private TextView nameText;
    private TextView descText;
    private TextView publishNumText;
    private TextView followNumText;
    private TextView fansNumText;
    private ImageView giftIcon;
    private GuardianCorpsView guardView;
    private View contentView;
    private PrettyAccountTagView prettyAccountView;
    private ImageView newUserIcon;

    private boolean showAccompanyButton;

    /**
     * Binds every view and click listener before calling loadInfoData last, because that method
     * and its response callbacks write to these fields.
     */
    @Override
    protected void initContent(View views) {
        contentView = views;
        homeButton = views.findViewById(R.id.listen_live_info_button_home);
        homeButton.setOnClickListener(this);
        attentionButton = views.findViewById(R.id.listen_live_info_button_attention);

        attentionButton.setOnClickListener(this);
        imButton = views.findViewById(R.id.listen_live_info_button_im);
        imButton.setOnClickListener(this);
        muteButton = views.findViewById(R.id.listen_live_info_no_allow_speak);
        muteButton.setOnClickListener(this);
        setManagerButton = views.findViewById(R.id.listen_live_info_set_room_manager);
        setManagerButton.setOnClickListener(this);
        upMicButton = views.findViewById(R.id.listen_live_info_up_mic);
        upMicButton.setOnClickListener(this);
        blockButton = views.findViewById(R.id.listen_live_info_operate_block);
        blockButton.setOnClickListener(this);
        reportButton = views.findViewById(R.id.listen_live_info_jubao);
        reportButton.setOnClickListener(this);

        // Underlines the report link with antialiased text.
        reportButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        reportButton.getPaint().setAntiAlias(true);
        avatarView = views.findViewById(R.id.listen_live_info_head);
        avatarView.setOnClickListener(this);
        giftIcon = views.findViewById(R.id.listen_live_info_liwuqiang);

        giftIcon.setOnClickListener(this);

        views.findViewById(R.id.listen_live_info_liwuqiang).setOnClickListener(this);

        nameText = views.findViewById(R.id.listen_live_info_username);
        descText = views.findViewById(R.id.listen_live_info_desc);

        bottomContainer = views.findViewById(R.id.listen_live_info_bottom_container);
        bottomContainer1 = views.findViewById(R.id.listen_live_info_bottom_container1);
        publishNumText = views.findViewById(R.id.listen_live_info_dongtai_number);
        followNumText = views.findViewById(R.id.listen_live_info_attention_number);
        fansNumText = views.findViewById(R.id.listen_live_info_fans_number);
        guardView = views.findViewById(R.id.user_infor_tag_guard);
        prettyAccountView = views.findViewById(R.id.user_info_tag_pretty_account);

        newUserIcon = views.findViewById(R.id.user_infor_tag_NewUser);

        avatarView.setGenderScale(0.16f);
        loadInfoData();
    }

    /**
     * Uids currently muted in the room; refreshMuteState and the mute click keep it in step with
     * the mute button's selected state.
     */
    private Set<String> mutedUserIds = new HashSet<>();

    /**
     * Lets the caller set the mute button from outside: type 1 shows it as muted; clear == true
     * leaves the button untouched. mutedUserIds is not changed here.
     */
    public void setMuteState(int type, boolean clear) {
        if (!clear) {
            boolean muted = type == 1;
            muteButton.setText(muted ? "取消禁言" : "禁言");
            muteButton.setSelected(muted);
        }
    }

    @Override
    public void onClick(View v) {

        if (userInfo == null) {
            return;
        }

        // Accompany users get the order flow; a plain user cannot follow themselves; otherwise the
        // follow state is toggled on the server.
        if (v == attentionButton) {

            if (isAccompanyUser) {
                showOrderDialog();
                return;
            }

            if (isSelf) {
                ToastUtils.getInstance().show(activityRef.get(), R.string.base_follow_myself_error);
                return;
            }

            requestFollow();

        } else if (v == homeButton) {
            if (isAccompanyUser) {
                ServiceRouter.getService(AccompanyService.class).openAccompanyHomeActivity(activityRef.get(), userInfo.getId());
            } else {
                MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
                mineService.openUserInfoActivity(activityRef.get(), userInfo.getId());
            }
            dismiss();

        } else if (v == muteButton) {
            // checkOperatePermission returns true when the target is self, host or manager, after
            // showing a toast.
            if (checkOperatePermission("不能对%s禁言")) {
                return;
            }

            // The button flips first, then the listener gets type 1 to unmute (the button was
            // selected) or 0 to mute.
            int type;
            if (muteButton.isSelected()) {
                mutedUserIds.remove(userInfo.getId());
                muteButton.setText("禁言");
                muteButton.setSelected(false);
                type = 1;
            } else {
                mutedUserIds.add(userInfo.getId());
                muteButton.setText("取消禁言");
                muteButton.setSelected(true);

                type = 0;
            }

            if (itemClickListener3 != null && userInfo != null) {
                itemClickListener3.onItemClick(v, type, this, userInfo);
            }

        } else if (v == reportButton) {
            // Reporting needs a logged-in viewer, so currentUser is non-null past this check; 7
            // and the room id are passed to the report flow as given.
            if (checkLogin()) return;
            if (currentUser.getId().equals(userInfo.getId())) {
                ToastUtils.getInstance().show(activityRef.get(), R.string.no_report_to_self);
                return;
            }

            UserService service = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
            service.report(activityRef.get(), 7, String.valueOf(liveId), userInfo.getId());
        } else if (v == avatarView) {
            if (TextUtils.isEmpty(userInfo.getAvatar())) {
                ToastUtils.getInstance().show("此用户还没上传过头像哦");
                return;
            }

            // Disabled before the preview opens so further taps cannot start another preview from
            // this click.
            avatarView.setEnabled(false);
            PhotoPreviewHelper.showUserPhotoPreview(getContext(), this, avatarView.getUsericon(), userInfo);
        } else if (v == setManagerButton) {

            // A manager change is refused while the target shows as muted, judged from the mute
            // button's text.
            if (TextUtils.equals(muteButton.getText(), "取消禁言")) {
                ToastUtils.getInstance().show(R.string.cancel_ban_speak_first);
                return;
            }

            if ("yes".equals(userInfo.getIs_manager())) {
                new AccompanyCloseTipsDialog(getContext())
                        .setTexts("是否将" + userInfo.getUser_name() + "取消房管", "取消", "确定")
                        .setOkCallback((confirm) -> cancelManager(confirm))
                        .show();

            } else {

                new AccompanyCloseTipsDialog(getContext())
                        .setTexts("是否将" + userInfo.getUser_name() + "设置为房管", "取消", "确定")
                        .setOkCallback((confirm) -> setManager(confirm))
                        .show();
            }
            // The card closes right after the confirmation dialog opens; the confirm callbacks
            // still act on this dialog's fields.
            dismiss();

        } else if (v == upMicButton) {

            // Type 2 tells the listener to bring the user onto a mic.
            if (itemClickListener3 != null) {
                itemClickListener3.onItemClick(v, 2, this, userInfo);
            }
            dismiss();
        } else if (v == imButton) {
            if (activityRef.get() == null) {
                return;
            }
            MsgCenterService mineService = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
            mineService.goInnerLetterActivity(activityRef.get(), userInfo.getUser_name(), String.valueOf(userInfo.getWf_id()), userInfo.getAvatar());
            dismiss();
        } else if (v.getId() == R.id.listen_live_info_liwuqiang) {
            PageLoadTracker.onEvent("V115_Live_Profilecard_Presentswall_click");
            ServiceRouter.getService(MineService.class).goWall(activityRef.get(), userInfo.getId());
        } else if (v == blockButton) {

            if (checkOperatePermission("不能拉黑%s")) {
                return;
            }

            // The current button text picks the prompt; both prompts call blockUser, which flips
            // the text.
            boolean isBlock = TextUtils.equals(blockButton.getText().toString(), "拉黑");
            if (isBlock) {
                new AccompanyCloseTipsDialog(v.getContext())
                        .setTexts("是否将" + userInfo.getUser_name() + "拉入黑名单", "取消", "确定")
                        .setOkCallback((confirm) -> blockUser(v, confirm))
                        .show();
            } else {
                new AccompanyCloseTipsDialog(v.getContext())
                        .setTexts("是否将" + userInfo.getUser_name() + "取消拉黑", "取消", "确定")
                        .setOkCallback((confirm) -> blockUser(v, confirm))
                        .show();
            }
        }
    }

    /**
     * With a listener the change is delegated and the card closes; otherwise the lobby endpoint is
     * called with action "cancel", and the given text is applied on success.
     */
    private void cancelManager(Boolean confirm) {
        if (managerClickListener != null) {

            managerClickListener.clickLiveManagerButton(false,userInfo.getId(),userInfo.getWf_id());
            dismiss();
        } else {
            requestSetManager("cancel", "设置房管");
        }

    }

    /**
     * Same split as cancelManager, sending action "add" when no listener is set.
     */
    private void setManager(Boolean confirm) {
        if (managerClickListener!=null){
            managerClickListener.clickLiveManagerButton(true,userInfo.getId(),userInfo.getWf_id());
            dismiss();
        }else {

            requestSetManager("add", "取消房管");
        }
    }

    /**
     * Sends type 3 to the listener and flips the button text only when a listener exists; the card
     * is dismissed in both cases. confirm is not read.
     */
    private void blockUser(View v, Boolean confirm) {
        if (itemClickListener3 != null && userInfo != null) {
            itemClickListener3.onItemClick(v, 3, this, userInfo);
            blockButton.setText(TextUtils.equals(blockButton.getText().toString(), "拉黑") ? "取消拉黑" : "拉黑");
        }
        dismiss();
    }

    /**
     * Checks self, then host, then manager, and stops at the first match; for example, "不能对%s禁言"
     * with the host gives "不能对房主禁言". Returns true when the action must stop.
     */
    private boolean checkOperatePermission(String format) {
        if (isSelf) {
            ToastUtils.getInstance().show(String.format(format, "自己"));
            return true;
        } else if (isRoomHost) {
            ToastUtils.getInstance().show(String.format(format, "房主"));
            return true;
        } else if (TextUtils.equals(userInfo.getIs_manager(), "yes")) {
            ToastUtils.getInstance().show(String.format(format, "房管"));
            return true;
        }
        return false;
    }

    /**
     * Viewers cannot order from themselves; otherwise the card closes before the buy dialog opens.
     */
    private void showOrderDialog() {
        if (isSelf) {
            ToastUtils.getInstance().show(R.string.no_order_to_self);
        } else {
            dismiss();
            ServiceRouter.getService(AccompanyService.class).showBuyDialog(activityRef.get(), userInfo.getAvatar(), userInfo.getUser_name(), 0, userInfo.getId());
            MobclickAgent.onEvent(getContext(), "V095_orderhall_orderbutton_click ");
        }
    }

    /**
     * Always posts to the lobby manager endpoint. On success it sets the button text, stores
     * is_manager as "yes" for "add" and "no" otherwise, and posts an event with code 50002
     * carrying that value and the wf_id. On error it shows the body's message if one is present,
     * and any exception while reading the body is only printed.
     */
    private void requestSetManager(String action, String message) {

        HttpClient.getInstance().post(getClass().getSimpleName(), "/live/lobby/friend/manager", (body) -> fillManagerParams(action, body), new GsonCallback<StateResult>() {
            @Override
            public void handleData(StateResult data) {
                setManagerButton.setText(message);

                userInfo.setIs_manager("add".equals(action) ? "yes" : "no");
                EventMessage eventMessage = new EventMessage();
                eventMessage.setMessage(userInfo.getIs_manager());
                eventMessage.setData(userInfo.getWf_id());
                eventMessage.setCode(50002);
                EventBusUtils.post(eventMessage);
            }

            @Override
            public void onError(Response<StateResult> response) {
                super.onError(response);
                try {
                    StateResult data = response.body();
                    if (data != null) {
                        ToastUtils.getInstance().show(data.getMsg());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * For example, liveId 42, action "add" gives lobby_id="42", manager_uid=<target uid>,
     * action="add".
     */
    private void fillManagerParams(String action, Map body) {
        body.put("lobby_id", String.valueOf(liveId));
        body.put("manager_uid", targetUid);
        body.put("action", action);
    }

    /**
     * Returns true, after a toast, when no user is logged in, so callers return on true.
     */
    private boolean checkLogin() {
        if (currentUser != null) {
            return false;
        }
        ToastUtils.getInstance().show(activityRef.get(), R.string.please_login_first);
        return true;
    }

    private boolean isAccompanyUser;
    /**
     * Receives mute (0/1), up-mic (2) and block (3) requests with this dialog and the bound
     * profile.
     */
    private IOnItemClickListener itemClickListener3;

    /**
     * Toggles following on the server and lets the response decide the new state. Error toasts run
     * before the context check, so they can still show after the card closes; the button swap, the
     * code-10010 event and the success toast need a valid context and a non-null body.
     */
    private void requestFollow() {
        if (userInfo == null) {
            return;
        }

        PostRequest request = OkGo.post(HttpApi.getApiUrl("/interaction/follow"))
                .tag(InfoDialog.class.getSimpleName())
                .params("follow_uid", userInfo.getId());

        request.cacheMode(CacheMode.NO_CACHE)
                .execute(new com.velviria.feelsowarm.base.http.JsonStreamCallback<StateResult>() {
                    @Override
                    public void onSuccess(Response<StateResult> data) {
                        HttpToast.toastError(data);
                        if (DensityUtils.isInvalidContext(getContext())) {
                            return;
                        }

                        if (data.isSuccessful()) {
                            StateResult result = data.body();

                            if (result != null) {
                                updateFollowButton(result.isStateActive());
                                notifyFollowChanged(result.isStateActive(), userInfo.getId());

                                if (result.isNotActive()) {
                                    ToastUtils.getInstance().show(activityRef.get(), R.string.cancel_focus_success);

                                } else {
                                    ToastUtils.getInstance().show(activityRef.get(), R.string.focus_success);
                                }
                            }
                        }
                    }

                });
    }

    /**
     * Posts the new follow state with the user id so other screens can update; code 10010
     * identifies the event.
     */
    private void notifyFollowChanged(boolean active, String wuid) {

        attentionButton.setSelected(active);

        EventMessage msg = new EventMessage();
        msg.setData(active);
        msg.setMessage(wuid);
        msg.setCode(10010);
        EventBusUtils.post(msg);
    }

    /**
     * A followed user shows the message button instead of the follow button, and the reverse.
     */
    private void updateFollowButton(boolean isFollow) {
        if (isFollow) {
            attentionButton.setVisibility(View.GONE);
            imButton.setVisibility(View.VISIBLE);
        } else {
            attentionButton.setVisibility(View.VISIBLE);
            imButton.setVisibility(View.GONE);
        }
    }

    /**
     * liveId and targetUid are required, because build() throws without them; build() also shows
     * the dialog, so callers get back an already-showing instance.
     */
    public static class Builder {

        private FragmentActivity activity;
        private boolean isOwner;
        private boolean isLiveOwner;
        private boolean isManager;
        private int liveId;
        private String targetUid;
        private String currentUid;
        private String chatRoomId;
        private IOnItemClickListener itemClickListener;
        private boolean showAccompanyButton;
        private int cardType;
        private boolean showManagerButton = false;
        private Set<String> mutedUserIds = new HashSet<>();

        public static Builder create() {
            return new Builder();
        }

        public Builder setActivity(FragmentActivity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setOwner(boolean owner) {
            this.isOwner = owner;
            return this;
        }

        public Builder setShowAccompanyButton(boolean showAccompanyButton) {
            this.showAccompanyButton = showAccompanyButton;
            return this;
        }

        public Builder setItemClickListener(IOnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

        public Builder setLiveId(int liveId) {
            this.liveId = liveId;
            return this;
        }

        public Builder setTargetUid(String targetUid) {
            this.targetUid = targetUid;
            return this;
        }

        public Builder setShowManagerButton(boolean showManagerButton) {
            this.showManagerButton = showManagerButton;
            return this;
        }

        public Builder setCurrentUid(String currentUid) {
            this.currentUid = currentUid;
            return this;
        }

        public Builder setChatRoomId(String chatRoomId) {
            this.chatRoomId = chatRoomId;
            return this;
        }

        public Builder setManager(boolean isManager) {
            this.isManager = isManager;
            return this;
        }

        /**
         * initFromBuilder must run before showing, because setupWindow reads targetUid and the
         * room flags that it sets.
         */
        public InfoDialog build() {
            InfoDialog infoDialog = new InfoDialog();
            infoDialog.initFromBuilder(this);
            showWithMargins(activity, infoDialog, "", 0, 15);
            return infoDialog;
        }

        public Builder setCardType(int cardType) {
            this.cardType = cardType;
            return this;
        }

        public Builder setLiveOwner(boolean liveOwner) {
            isLiveOwner = liveOwner;
            return this;
        }
    }


}
