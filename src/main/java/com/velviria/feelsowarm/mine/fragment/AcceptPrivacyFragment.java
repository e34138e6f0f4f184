/*
 * Privacy setting page with three radio choices, tagged 1, 0 and -1. On data init it asks MineApi
 * for the stored state and checks the matching radio. Going back, by the toolbar or the back key,
 * reads the checked radio's tag. It sends an update when the state differs from the loaded one or
 * none was loaded, logs an analytics event, and has PrivacySettingActivity switch back to
 * PrivacySettingFragment. The host activity must be a PrivacySettingActivity, because it is cast
 * to one.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.PrivacySettingActivity;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.umeng.analytics.MobclickAgent;

public class AcceptPrivacyFragment extends BaseWarmFeelingFragment {

    private Toolbar toolbar;
    private TextView titleView;
    private RadioGroup radioGroup;
    private RadioButton openRadio;
    private RadioButton closeRadio;
    private RadioButton neutralRadio;

    /**
     * Holds the state last received from the server. It is compared with the checked radio on exit
     * to decide whether an update request is needed.
     */
    private int currentState = 0;

    /**
     * Stays false until a load succeeds. While it is false, leaving the page always sends an
     * update.
     */
    private boolean stateLoaded = false;

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_accept_privacy_fragment;
    }

    @Override
    protected void initData() {
        loadPrivacyState();

        StatusBarUtil.setStatusBarTransparent(getActivity(), true);
        StatusBarUtil.addStatusBarPadding(getActivity(), getView());
    }

    @Override
    protected void initViews(View view) {
        toolbar = (Toolbar) findView(R.id.mine_accept_privacy_titlebar);
        titleView = (TextView) findView(R.id.mine_accept_privacy_title);
        radioGroup = (RadioGroup) findView(R.id.mine_accept_privacy_group);
        // each radio button carries its privacy state as tag: 1, 0 or -1
        openRadio = (RadioButton) findView(R.id.mine_accept_privacy_group_1);
        openRadio.setTag(1);
        closeRadio = (RadioButton) findView(R.id.mine_accept_privacy_group_2);
        closeRadio.setTag(0);
        neutralRadio = (RadioButton) findView(R.id.mine_accept_privacy_group_3);
        neutralRadio.setTag(-1);

        // Toolbar navigation and the back key both take the save-and-switch path in saveStateAndGoBack.
        toolbar.setNavigationOnClickListener(this::goBack);
    }

    private void goBack(View view) {
        handleBackPress();
    }

    @Override
    public boolean handleBackPress() {
        saveStateAndGoBack();
        return true;
    }

    private void loadPrivacyState() {
        MineApi.getPrivacyState(getActivity(), getTag(), result -> onLoadResult(result));
    }

    private void onLoadResult(StateResult result) {
        // A failed or missing result leaves every radio unchecked and stateLoaded false.
        if (result == null || !result.isSuccess()) {
            return;
        }
        selectState(result.getStatus());
    }

    private void selectState(int state) {
        currentState = state;
        stateLoaded = true;
        // Any status other than 1, 0 or -1 is still stored and marks the state as loaded, but
        // leaves every radio unchecked.
        switch (state) {
            case 1:
                openRadio.setChecked(true);
                break;
            case 0:
                closeRadio.setChecked(true);
                break;
            case -1:
                neutralRadio.setChecked(true);
                break;
        }
    }

    // saves the selected state if it changed, then goes back to the settings page
    void saveStateAndGoBack(){
        int selectedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        View radioBtn = radioGroup.findViewById(selectedRadioButtonId);
        // With nothing checked, the method switches pages without saving or reporting.
        if (null == radioBtn) {
            ((PrivacySettingActivity) getActivity()).switchFragment(AcceptPrivacyFragment.class, PrivacySettingFragment.class, true);
            return;
        }
        // The tag is the Integer set in initViews, so the cast yields 1, 0 or -1.
        int state = Integer.class.cast(radioBtn.getTag());

        // Example: the loaded state is 1 and the user checks the 0 radio, so an update with 0 is
        // sent. If the user leaves 1 checked, no request is made.
        if (!stateLoaded || state != currentState) {
            MineApi.updatePrivacyState(getActivity(), getTag(), state, result -> onSaveResult(result));
        }

        // The event is reported on every exit with a checked radio, whether or not the state
        // changed.
        reportPushEvent(state);

        PrivacySettingActivity activity = (PrivacySettingActivity) getActivity();
        activity.switchFragment(AcceptPrivacyFragment.class, PrivacySettingFragment.class, true);
    }

    private void reportPushEvent(int state) {
        String eventId;
        // The switch has only a default branch, so every state logs the same event id.
        switch (state) {
            default:
                eventId = "V080_My_Setup_Notificationsettings_pushnotificationclick_click";
                MobclickAgent.onEvent(getActivity(), eventId);
                break;
        }
    }

    /**
     * The update result is ignored. By the time it arrives, the page has already switched.
     */
    private static void onSaveResult(StateResult result) {
    }
}
