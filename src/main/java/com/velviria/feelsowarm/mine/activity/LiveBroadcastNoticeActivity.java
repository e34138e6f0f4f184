/*
 * Shows the preview page of a scheduled live broadcast whose numeric id comes from the intent. The
 * page loads the broadcast detail and its guest list over HTTP. The detail callback fills in the
 * host info and start time, then shows either a cancelled state or a countdown. The host gets
 * cancel and start buttons, while other users get a follow button and a viewer count. A countdown
 * end time kept in wall-clock milliseconds lets onResume restart the timer that onStop cancels.
 * Following updates the button and the count, and a successful cancel posts event 15008 on the
 * event bus.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.GuestModel;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.UrlUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.adapter.GuestAdapter;
import com.velviria.feelsowarm.mine.util.LiveNoticeCountDownTimer;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.feelsowarm.service.user.UserService;
import oms.mmc.util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class LiveBroadcastNoticeActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    /**
     * Live id passed under the "data" extra; it must parse as an int, because both HTTP loads call
     * Integer.parseInt on it, which throws otherwise.
     */
    private String dataId;
    private UserInfo userInfo;
    private TextView timeText;
    private TextView noticeButton;
    private TextView observedCountText;
    private ImageView shareButton;
    private TextView nameText;
    private TextView signatureText;
    private TextView themeText;
    private TextView startTimeText;
    private RecyclerView guestListView;
    private ImageView avatarImage;
    private ImageView genderIcon;
    private TextView titleText;
    private TextView cancelButton;
    private TextView startButton;
    private PlatLoadStateView loadStateView;
    private ScrollView scrollView;

    /**
     * Null until the detail request returns a model; shareLive, openUserProfile and cancelLive
     * return early while it is null.
     */
    private LiveModel liveModel;
    /**
     * Starts as listenedNum × joinBase from the detail and goes up by one locally after each
     * successful follow.
     */
    private int observedCount;
    private LiveNoticeCountDownTimer countDownTimer;

    /**
     * Wall-clock time in milliseconds when the countdown ends. A value of 0 means there is no
     * countdown to resume, either because none ran or because the broadcast was cancelled.
     */
    private long countDownEndTime = 0;

    /**
     * True when the logged-in user is the host; this picks the host or the viewer layout and the
     * time-up wording.
     */
    private boolean isSelfLive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * A null activity or an empty id makes the call do nothing; the id travels under the "data"
     * extra that initViews reads.
     */
    public static void launch(Activity activity, String liveId) {
        if (activity == null || TextUtils.isEmpty(liveId)) {
            return;
        }
        Intent intent = new Intent(activity, LiveBroadcastNoticeActivity.class);
        intent.putExtra("data", liveId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_live_broadcast_notice;
    }

    @Override
    protected void initViews() {
        // The id and user are read here, but the views the callbacks bind are looked up in
        // initData, so those callbacks rely on initData having run.
        dataId = getIntent().getStringExtra("data");

        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(getActivity());

        loadLiveDetail();
        loadGuestList();
    }

    @Override
    protected void initData() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            supportActionBar.setTitle(Html.fromHtml("<font color='#000000'>预告</font>"));
            supportActionBar.setHomeAsUpIndicator(R.drawable.base_back_arrow);

            // Wraps the share icon at the end of the action bar; it only exists when there is an
            // action bar, so shareButton can stay null.
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END);
            shareButton = new ImageView(this);
            shareButton.setImageResource(R.drawable.base_share_black);
            supportActionBar.setCustomView(shareButton, layoutParams);
            supportActionBar.setDisplayShowCustomEnabled(true);

            shareButton.setOnClickListener(this);
        }

        timeText = findViewById(R.id.mine_activity_live_broadcast_notice_time);
        noticeButton = findViewById(R.id.mine_activity_live_broadcast_notice_notice);
        observedCountText = findViewById(R.id.mine_activity_live_broadcast_notice_observed_number);
        nameText = findViewById(R.id.mine_activity_live_broadcast_notice_name);
        signatureText = findViewById(R.id.mine_activity_live_broadcast_notice_signature);
        themeText = findViewById(R.id.mine_activity_live_broadcast_notice_theme);
        startTimeText = findViewById(R.id.mine_activity_live_broadcast_notice_start_time);
        guestListView = findViewById(R.id.mine_activity_live_broadcast_notice_guest_list);
        avatarImage = findViewById(R.id.mine_activity_live_broadcast_notice_avatar);
        genderIcon = findViewById(R.id.mine_activity_live_broadcast_notice_gender_icon);
        titleText = findViewById(R.id.mine_activity_live_broadcast_notice_title);
        cancelButton = findViewById(R.id.mine_activity_live_broadcast_notice_cancel);
        startButton = findViewById(R.id.mine_activity_live_broadcast_notice_start);
        loadStateView = findViewById(R.id.base_list_wait);
        scrollView = findViewById(R.id.mine_activity_live_broadcast_notice_scrollview);
        // Only the notice button gets its listener here; cancel and start buttons are wired in
        // bindLiveData, so they respond only once a model is loaded.
        noticeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == shareButton) {
            shareLive();

        } else if (v == noticeButton) {
            openUserProfile();

        } else if (v == cancelButton) {
            showCancelDialog();

        } else if (v == startButton) {
            showStartLiveDialog();

        }
    }

    private void showCancelDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage("确定取消吗？");
        dialog.setPositiveButton("确定", (dialog1, which) -> {
            cancelLive();
        });
        dialog.setNegativeButton("取消", null);
        dialog.create().show();
    }

    private void showStartLiveDialog() {
        // The host is checked before the dialog opens, and startLive checks again on confirm
        // because the state can change while the dialog is shown.
        if (ServiceRouter.getService(AccompanyService.class).isUserAccompanying("不能开启直播")) {
            return;
        }
        new AccompanyCloseTipsDialog(this).setTexts("是否开启本场直播？", "在想想", "立刻开始").setOkCallback((aBoolean) -> {
            startLive(aBoolean);
        }).showDialog();
    }

    /**
     * Declines to start while the user is in an accompany session or a private chat, each with its
     * own message. Otherwise it opens the main activity and asks the listen service to start this
     * broadcast. liveModel is non-null here because the start button only gets its listener after
     * a model is bound.
     */
    private void startLive(Boolean aBoolean) {
        // 检查伴读
        AccompanyService service = ServiceRouter.getService(AccompanyService.class);
        if (service.isUserAccompanying("不能开启直播")) {
            return;
        }

        if (service.isUserAccompanying("不能开启直播")) {
            return;
        }

        // 检查私聊
        FriendsService friendsService = ServiceRouter.getService(FriendsService.class);
        if (friendsService.isUserFriendMini("不能开启直播")) {
            return;
        }

        MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        mainService.openMainActivity(this);

        ListenService listenService = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
        listenService.newLiveForMaster(liveModel.getId());
        return;
    }

    private void openUserProfile() {
        if (liveModel != null) {
            focusTalent(liveModel.getUserId());
        }
    }

    private void shareLive() {
        if (liveModel == null) {
            return;
        }

        ShareService shareService = (ShareService) Router.getInstance().getService(ShareService.class.getSimpleName());
        // Shares the theme as title, the host name plus a fixed suffix as text, an H5 link
        // carrying the live id and the host avatar.
        shareService.share(getActivity(), liveModel.getTheme(), liveModel.getUserName().concat("的聊天室预告"), UrlUtils.getH5Url("/foreshow?id=" + liveModel.getId()), liveModel.getAvatar(), true);
    }

    /**
     * The followed state shows grey text on a transparent background and makes the button
     * unclickable, so a second tap can't send another follow request.
     */
    private void updateNoticeButton(boolean isFocus) {
        String buttonText;
        int backgroundRes;
        int color;
        if (isFocus) {
            buttonText = "你已关注Ta，开播会通知你哦~";
            backgroundRes = R.drawable.oms_mmc_transparent;
            color = 0xff666666;
        } else {
            buttonText = "开播通知我";
            backgroundRes = R.drawable.base_bg_red_radius_23;
            color = Color.WHITE;
        }
        noticeButton.setText(buttonText);
        noticeButton.setBackgroundResource(backgroundRes);
        // Clickability is restored on the unfollowed state, so a failed follow lets the user try
        // again.
        noticeButton.setClickable(!isFocus);
        noticeButton.setTextColor(color);
    }

    private void loadLiveDetail() {
        HttpApi.getLiveDetail(getActivity(), getTagName(), Integer.parseInt(dataId), (model) -> {
            onLiveLoaded(model);
        });
    }

    /**
     * A null model, meaning the request failed, leaves the page unbound with liveModel still null.
     */
    private void onLiveLoaded(LiveModel model) {
        if (model == null) {
            return;
        }
        liveModel = model;
        bindLiveData();
    }

    private void bindLiveData() {
        if (userInfo != null) {
            // Objects.equals compares the ids as objects, so two null ids count as equal; without
            // a user, isSelfLive stays false.
            isSelfLive = Objects.equals(userInfo.getId(), liveModel.getUserId());
        }

        // The follow state is fetched asynchronously and only rewrites the notice button when its
        // result arrives.
        loadFocusState();
        // Example: listenedNum 12 and joinBase 3 give 36 viewers shown.
        observedCount = liveModel.getExtend().getListenedNum() * liveModel.getExtend().getJoinBase();

        ImageLoadUtils.loadUserCircle(avatarImage, liveModel.getImageUrl());

        // Gender 0 shows the female icon and 1 the male icon; any other value shows a transparent
        // image.
        switch (liveModel.getGender()) {
            case 0:
                genderIcon.setImageResource(R.drawable.base_user_female);
                break;
            case 1:
                genderIcon.setImageResource(R.drawable.base_user_male);
                break;
            default:
                genderIcon.setImageResource(R.drawable.oms_mmc_transparent);
        }

        nameText.setText(liveModel.getUserName());
        signatureText.setText(liveModel.getSignature());
        themeText.setText(liveModel.getTheme());

        long liveAt;
        try {
            // liveAt is in seconds. A bad value returns here, so the start time, the cancelled
            // state, the countdown and the host or viewer buttons are all left unset.
            liveAt = Long.parseLong(liveModel.getLiveAt());

        } catch (Exception e) {
            return;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm 开始", Locale.CHINA);
        // The value is multiplied by 1000 because SimpleDateFormat.format takes epoch
        // milliseconds.
        startTimeText.setText(simpleDateFormat.format(liveAt * 1000));

        if (liveModel.isCancel()) {
            showCancelled();

        } else {
            computeCountDown();

            if (isSelfLive) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(this);
                startButton.setVisibility(View.VISIBLE);
                startButton.setOnClickListener(this);

                // The scroll view's bottom margin grows by 75dp only while the host's two buttons
                // are shown.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams.bottomMargin = DensityUtils.dp2px(this, 75.0F);
                scrollView.setLayoutParams(layoutParams);

            } else {
                observedCountText.setVisibility(View.VISIBLE);
                noticeButton.setVisibility(View.VISIBLE);
                showObservedCount(observedCount);
            }
        }
    }

    private void showObservedCount(int number) {
        observedCountText.setText(String.format(Locale.CHINA, "已有%d人围观", number));
    }

    public void loadGuestList() {
        loadStateView.showLoading(guestListView);
        HttpApi.getLiveGuests(getActivity(), getTagName(), Integer.parseInt(dataId), (list) -> {
            onGuestsLoaded(list);
        });
    }

    private void retryLoadGuests(View v) {
        loadGuestList();
    }

    /**
     * A null list means the request failed and shows a retry that reruns loadGuestList. An empty
     * list hides the whole guest section, not just the list.
     */
    private void onGuestsLoaded(List<GuestModel> guestModelList) {
        if (guestModelList == null) {
            loadStateView.showFail(guestListView, this::retryLoadGuests);
            return;
        }
        if (guestModelList.isEmpty()) {
            loadStateView.showEmpty(guestListView);
            findViewById(R.id.mine_activity_live_broadcast_notice_guest_list_parent).setVisibility(View.GONE);
        } else {
            loadStateView.showContent(guestListView);
            setGuestList(guestModelList);
        }

    }

    private void setGuestList(List<GuestModel> guestModelList) {
        // A new layout manager and adapter are set on every successful load, so a retry replaces
        // the previous list.
        guestListView.setLayoutManager(new LinearLayoutManager(this));
        guestListView.setHasFixedSize(true);
        GuestAdapter guestAdapter = new GuestAdapter();
        guestAdapter.setNewData(guestModelList);
        guestListView.setAdapter(guestAdapter);
    }


    /**
     * Both fields are in seconds. Example: time 1000 and liveAt 1600 give 600 × 1000 = 600000 ms,
     * a 10-minute countdown.
     */
    private void computeCountDown() {
        long countdownStart;
        long liveAt;
        try {
            countdownStart = Long.parseLong(liveModel.getTime()) * 1000;
            liveAt = Long.parseLong(liveModel.getLiveAt()) * 1000;
        } catch (Exception e) {
            return;
        }
        long countdown = liveAt - countdownStart;
        startCountDown(countdown);
        // The end time is only recorded for a positive countdown. If the start time has already
        // passed, onResume has nothing to restart and the time-up state is shown at once.
        if (countdown > 0) {
            countDownEndTime = System.currentTimeMillis() + countdown;
        }
    }

    private void startCountDown(long countdown) {
        // Zero or negative means the start time has passed, so no timer is created and the time-up
        // text is shown directly.
        if (countdown <= 0) {
            updateStateView(LiveState.STATE_TIMEUP);
            return;
        }
        countDownTimer = new LiveNoticeCountDownTimer(countdown, timeText, new PublicItemClickListener() {

            @Override
            public void onClick(PublicItemBaseModel model, int requestCode, Object... args) {
                // 16: the timer hands over its current instance; 17: the countdown has finished
                if (requestCode == 16) {
                    // Keeping the instance the timer hands over means cancelCountDown stops the
                    // timer that is actually running.
                    countDownTimer = LiveNoticeCountDownTimer.class.cast(args[0]);

                } else if (requestCode == 17) {
                    updateStateView(LiveState.STATE_TIMEUP);
                }
            }
        });
        countDownTimer.start();
    }

    private void updateStateView(LiveState state) {
        if (state == LiveState.STATE_COUNTDOWN) {
            titleText.setText("开播倒计时");
        }

        if (state == LiveState.STATE_TIMEUP) {
            // The host sees zeros and a prompt to start now, while viewers see a waiting message
            // in a larger text size.
            if (isSelfLive) {
                timeText.setText("00:00:00");
                titleText.setText("已超过约定时间，请立即开播");
                startButton.setText("立即开播");
            } else {
                timeText.setTextSize(17);
                timeText.setText("房主正赶来，等他一下~");
                titleText.setText("开播时间已到");
            }
        }

        if (state == LiveState.STATE_BROADCASTING) {
        }
    }

    /**
     * A user who is not logged in is sent to login and this screen is finished, so no follow
     * request is made.
     */
    public void focusTalent(String talentId) {
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        if (!userService.isLogin(getApplicationContext())) {
            userService.goLogin(getActivity());
            ToastUtils.getInstance().show(getApplicationContext(), R.string.please_login_first);
            finish();
            return;
        }

        HttpApi.focusUser(this, getTagName(), talentId, (result) -> {
            onFocusResult(result);
        });
    }

    private void onFocusResult(StateResult stateResult) {
        // A null result or an inactive state both count as failure and reset the button to its
        // unfollowed look.
        if (stateResult == null || !stateResult.isStateActive()) {
            ToastUtils.getInstance().show(this, R.string.focus_talent_fail);
            updateNoticeButton(false);

        } else {
            updateNoticeButton(true);
            // The count is bumped locally and not reloaded, e.g. 36 becomes 37.
            showObservedCount(++observedCount);
        }
    }

    private void loadFocusState() {
        HttpApi.getFocusState(this, getTagName(), liveModel.getUserId(),  (result) -> {
            updateFocusState(result);
        });
    }

    private void updateFocusState(StateResult stateResult) {
        // A failed lookup leaves the button in its layout default.
        if (stateResult == null) {
            return;
        }
        updateNoticeButton(stateResult.isStateActive());
    }

    private void cancelLive() {
        if (liveModel == null) {
            return;
        }
        MineApi.cancelLiveNotice(this, getTagName(), liveModel.getId(), (result) -> {
            onCancelResult(result);
        });
    }

    /**
     * Any non-null string counts as success; event 15008 is posted on the event bus for its
     * subscribers.
     */
    private void onCancelResult(String result) {
        if (result == null) {
            ToastUtils.getInstance().show(this, R.string.cancel_fail);
        } else {
            showCancelled();
            EventMessage eventMessage = new EventMessage();
            eventMessage.setType(15008);
            EventBusUtils.post(eventMessage);
        }
    }

    private void showCancelled() {
        // The timer is stopped and the end time zeroed, so onResume won't restart a countdown for
        // a cancelled broadcast.
        cancelCountDown();
        countDownEndTime = 0;
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText("预告已撤消");
        cancelButton.setClickable(false);
        startButton.setClickable(false);
        startButton.setText("已撤消");
        timeText.setText("00:00:00");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled whenever the page stops, and countDownEndTime survives so
        // onResume can resume it.
        cancelCountDown();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (countDownEndTime != 0) {
            // Restarts with the remaining time, e.g. an end time 90000 ms after now runs a
            // 90-second timer. An end time already past shows time-up instead.
            startCountDown(countDownEndTime - System.currentTimeMillis());
        }
    }

    enum LiveState {
        STATE_COUNTDOWN,
        STATE_TIMEUP,
        STATE_BROADCASTING
    }

}
