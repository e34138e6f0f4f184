/*
 * Shows and edits the user's notification preferences: a "receive all" switch that mirrors the
 * system notification permission, six per-category push switches keyed by server option strings,
 * and a local vibration reminder switch. initViews fetches the server's notice setup into notices
 * and redraws the switches, and onResume redraws again. Each redraw reads whether the system
 * allows notifications for the app, and hides the per-category panel when it does not. Tapping a
 * category row sends setNoticeOption, and the reply's state is stored in confirmedStates and
 * drawn. Tapping the top row opens the system notification settings instead, so the receive-all
 * switch only changes when the user returns and onResume reads the system flag again.
 */
package com.velviria.feelsowarm.mine.activity;

import android.graphics.Color;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.ReminderSwitchUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.model.NoticeSetupModel;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSettingActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    private final static String TAG = MessageSettingActivity.class.getSimpleName();


    /**
     * Stays null until the fetch succeeds, and applyNotices returns early on null, so until then a
     * redraw only sets the receive-all and vibration switches.
     */
    List<NoticeSetupModel> notices;

    //push
    private RelativeLayout acceptPushLayout, praiseLayout, commentLayout,
            attentionLayout, privateLetterLayout, followPeopleLayout,
            startBroadcastLayout;
    private ImageView receiveAllSwitch, praiseSwitch, commentSwitch, followSwitch,
            msgSwitch, dynamicSwitch, liveSwitch, vibratingSwitch;

    /**
     * Maps server option strings to their switch images. setOptionSwitch ignores any option
     * missing from this map, such as "all_notice" or an unknown option returned by the server.
     */
    private Map<String, ImageView> switchesByKey;

    /**
     * States confirmed by setNoticeOption on this screen. They take precedence over the fetched
     * notices when the switches are redrawn.
     */
    private final Map<String, Integer> confirmedStates = new HashMap<>();

    private View pushDetailsView;

    /**
     * Holds the system-level value read by the last refreshSwitchStates.
     */
    boolean notificationsEnabled = false;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_message_setting_activity;
    }


    @Override
    protected void initViews() {
        // The request is tagged with TAG so onDestroy can cancel it. A null body leaves notices
        // and the switches as they were, and errors are passed only to the base callback.
        MineApi.fetchNoticeSetup(this, TAG, new JsonStreamCallback<List<NoticeSetupModel>>() {
            @Override
            public void onSuccess(Response<List<NoticeSetupModel>> response) {
                List<NoticeSetupModel> noticeSetupModels = response.body();
                if (noticeSetupModels != null) {
                    notices = noticeSetupModels;
                    refreshSwitchStates();
                }
            }

            @Override
            public void onError(Response<List<NoticeSetupModel>> response) {
                super.onError(response);
            }
        });
    }

    /**
     * For each fetched option, draws the state confirmed on this screen if there is one, and
     * otherwise the server status. Example: the server reports praise as 0, then setNoticeOption
     * replies active, so confirmedStates holds praise=1 and a later onResume draws praise as on
     * instead of the stale 0.
     */
    private void applyNotices(List<NoticeSetupModel> notices) {
        if (notices == null) {
            return;
        }

        for (int i = 0; i < notices.size(); i++) {
            NoticeSetupModel noticeSetupModel = notices.get(i);
            String option = noticeSetupModel.getOption();
            Integer confirmed = confirmedStates.get(option);
            setOptionSwitch(option, confirmed != null ? confirmed : noticeSetupModel.getStatus());
        }
    }

    private void refreshSwitchStates() {
        // The vibration switch comes from the local ReminderSwitchUtils value on every redraw and
        // does not depend on the system permission.
        setSwitchState(vibratingSwitch, ReminderSwitchUtils.isReminderOn() ? 1 : 0);

        // When system notifications are off, the category switches are not redrawn and keep their
        // last images while their panel is hidden.
        notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (notificationsEnabled) {
            pushDetailsView.setVisibility(View.VISIBLE);
            setSwitchState(receiveAllSwitch, 1);
            applyNotices(notices);

        } else {
            pushDetailsView.setVisibility(View.GONE);
            setSwitchState(receiveAllSwitch, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the system permission after the user comes back from the settings screen opened
        // by the top row. This relies on the views found in initData.
        refreshSwitchStates();
    }

    @Override
    protected void initData() {
        acceptPushLayout = findViewById(R.id.message_setting_accept_push_notifications);
        praiseLayout = findViewById(R.id.message_setting_dianzan);
        commentLayout = findViewById(R.id.message_setting_comment);
        attentionLayout = findViewById(R.id.message_setting_attention);
        privateLetterLayout = findViewById(R.id.message_setting_private_letter);
        followPeopleLayout = findViewById(R.id.message_setting_follow_people_notifacation);
        startBroadcastLayout = findViewById(R.id.message_setting_start_broadcast);

        receiveAllSwitch = findViewById(R.id.message_setting_receive_all);
        praiseSwitch = findViewById(R.id.message_setting_receive_praise);
        commentSwitch = findViewById(R.id.message_setting_receive_comment);
        followSwitch = findViewById(R.id.message_setting_receive_follow);
        msgSwitch = findViewById(R.id.message_setting_receive_msg);
        dynamicSwitch = findViewById(R.id.message_setting_receive_dynamic);
        liveSwitch = findViewById(R.id.message_setting_receive_live);
        vibratingSwitch = findViewById(R.id.message_setting_vibrating_reminder_switch);
        pushDetailsView = findViewById(R.id.message_setting_accept_push_notifications_details);

        // These keys must match both the options sent from onClick and the option strings returned
        // by fetchNoticeSetup.
        switchesByKey = new HashMap<>();
        switchesByKey.put("praise", praiseSwitch);
        switchesByKey.put("comment", commentSwitch);
        switchesByKey.put("follow", followSwitch);
        switchesByKey.put("msg", msgSwitch);
        switchesByKey.put("dynamic", dynamicSwitch);
        switchesByKey.put("live", liveSwitch);

        acceptPushLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        privateLetterLayout.setOnClickListener(this);
        // The vibration reminder reacts to taps on the switch image itself, not on a row.
        vibratingSwitch.setOnClickListener(this);
        followPeopleLayout.setOnClickListener(this);
        startBroadcastLayout.setOnClickListener(this);


        StatusBarUtil.setLightMode(getActivity(), true);
        StatusBarUtil.setPadding(getActivity(), findViewById(R.id.message_setting_title_bar));
        StatusBarUtil.setColor(getActivity(), Color.WHITE);
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.message_setting_accept_push_notifications) {
            toggleOption("all_notice");
            MobclickAgent.onEvent(MessageSettingActivity.this, "V080_My_Setup_Notificationsettings_pushnotificationclick_click");
        } else if (viewId == R.id.message_setting_dianzan) {
            toggleOption("praise");
        } else if (viewId == R.id.message_setting_comment) {
            toggleOption("comment");
        } else if (viewId == R.id.message_setting_attention) {
            // The attention row sends "follow", and the follow-people row below sends "dynamic".
            toggleOption("follow");
        } else if (viewId == R.id.message_setting_private_letter) {
            toggleOption("msg");
        } else if (viewId == R.id.message_setting_follow_people_notifacation) {
            toggleOption("dynamic");
        } else if (viewId == R.id.message_setting_start_broadcast) {
            toggleOption("live");
        } else if (viewId == R.id.message_setting_vibrating_reminder_switch) {
            // Flips the stored reminder and draws from the value read before the flip: when it was
            // on, the stored value becomes false and the switch is drawn as 0.
            boolean isReminderOn = ReminderSwitchUtils.isReminderOn();
            ReminderSwitchUtils.setReminderOn(!isReminderOn);
            setSwitchState(vibratingSwitch, isReminderOn ? 0 : 1);
        }

    }

    /**
     * "all_notice" is never sent to the server and only opens the system settings. Other options
     * send just the option name, and the resulting state comes from the reply handled in
     * onOptionResult.
     */
    private void toggleOption(final String option) {

        if ("all_notice".equals(option)) {
            AppUtils.openNotificationSettings(this);
            return;
        }

        MineApi.setNoticeOption(this, TAG, option, result -> onOptionResult(option, result));
    }

    /**
     * A null reply, or one that is neither active nor not active, changes nothing: no toast is
     * shown, the switch keeps its old image and confirmedStates is not updated.
     */
    private void onOptionResult(String option, StateResult result) {
        if (result != null && result.isStateActive()) {
            confirmedStates.put(option, 1);
            setOptionSwitch(option, 1);
            showToastResource(R.string.already_open);
        } else if (result != null && result.isNotActive()) {
            showToastResource(R.string.already_close);
            confirmedStates.put(option, 0);
            setOptionSwitch(option, 0);
        }
    }

    private void setOptionSwitch(String option, int state) {
        ImageView imgView = switchesByKey.get(option);
        if (imgView != null) {
            setSwitchState(imgView, state);
        }
    }

    private void setSwitchState(ImageView imgView, int state) {
        // Any state other than 1, such as 0 or -1, draws the off image.
        imgView.setImageResource(state == 1 ? R.drawable.base_switch_on : R.drawable.base_switch_off);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the outstanding requests this screen started under TAG.
        OkGo.getInstance().cancelTag(TAG);
    }
}
