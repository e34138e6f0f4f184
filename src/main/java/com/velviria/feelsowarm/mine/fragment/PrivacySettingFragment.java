/*
 * Builds the privacy settings screen with rows for private messages, the blacklist, and an
 * automatic greeting on/off switch with its text. initViews finds the views and registers with
 * EventBus. For users who are talents or whose label has accompany flag 1, it shows the greeting
 * container, and it loads the greeting state and text from the server for any signed-in user.
 * Tapping the switch row asks the server to toggle "say_hello" and redraws the icon from the
 * result. Tapping the text row opens an editor. The edited text comes back as an EventBus message
 * with code 15013, is sent to the server, and then shown. The EventBus registration made in
 * initViews ends in onDestroy.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.bean.UserExtendBean;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.activity.EditActivity;
import com.velviria.feelsowarm.mine.activity.MineBlackActivity;
import com.velviria.feelsowarm.mine.activity.PrivacySettingActivity;
import com.velviria.feelsowarm.mine.model.NoticeSetupModel;
import com.velviria.feelsowarm.service.user.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import oms.mmc.pay.OrderAsync;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 隐私设置
 */
public class PrivacySettingFragment extends BaseWarmFeelingFragment {

    private Toolbar titleBar;
    private RelativeLayout acceptPrivacyLayout;
    private RelativeLayout blacklistLayout;
    /**
     * Holds the switch icon. Only setSwitchState changes its image, from the server state or a
     * toggle result.
     */
    private ImageView sayHelloSwitch;
    private RelativeLayout autoSendLayout;
    private RelativeLayout autoSendSwitchLayout;
    private TextView autoSendTipText;
    private LinearLayout autoSendContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_privacy_setting_fragment;
    }

    @Override
    protected void initData() {
        StatusBarUtil.setStatusBarLightMode(getActivity(), true);
        StatusBarUtil.setPaddingTop(getActivity(), getView());
    }

    @Override
    protected void initViews(View view) {
        // Pairs with unregister in onDestroy. The subscriber writes to autoSendTipText, which is
        // found just below.
        EventBusUtils.register(this);
        titleBar = (Toolbar) findView(R.id.mine_privacy_titlebar);
        // Both routes lead back: a tap on the toolbar body calls handleBackPress, and its
        // navigation icon calls the activity's onBackPressed.
        titleBar.setOnClickListener(this::onTitleBarClick);
        acceptPrivacyLayout = (RelativeLayout) findView(R.id.mine_privacy_accept_privacy_msg);
        blacklistLayout = (RelativeLayout) findView(R.id.mine_privacy_blacklist);
        sayHelloSwitch = (ImageView) findView(R.id.setting_auto_send_switch);
        autoSendLayout = (RelativeLayout) findView(R.id.mine_privacy_auto_send_content);
        autoSendTipText = (TextView) findView(R.id.mine_privacy_auto_send_tip_tv);
        autoSendContainer = (LinearLayout) findView(R.id.mine_privacy_auto_send_ll);
        autoSendSwitchLayout = (RelativeLayout) findView(R.id.mine_privacy_auto_send);
        // All four rows share onClick, which tells them apart by object identity.
        acceptPrivacyLayout.setOnClickListener(this);
        blacklistLayout.setOnClickListener(this);
        autoSendSwitchLayout.setOnClickListener(this);
        autoSendLayout.setOnClickListener(this);
        titleBar.setNavigationOnClickListener(this::goBack);

        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        UserInfo userInfo = userService.getUserInfo(getContext());
        // Without user info the method returns before loadSettings, so the switch and the tip text
        // keep their layout defaults.
        if (userInfo == null) {
            return;
        }
        Label label = userInfo.getLabel();
        boolean isTalent = userInfo.isTalent();
        // Example: label accompany flag 1 with isTalent false gives true. A null label with
        // isTalent false gives false. Either of the two conditions is enough to show the
        // container.
        if ((label != null && label.getIsAccompany() == 1) || isTalent) {
            isTalent = true;
        } else {
            isTalent = false;
        }

        // Only the container is hidden. loadSettings still runs, so the switch and tip text are
        // filled even when they are not shown.
        autoSendContainer.setVisibility(isTalent ? View.VISIBLE : View.GONE);

        loadSettings();
    }

    private void onTitleBarClick(View v) {
        handleBackPress();
    }

    private void goBack(View v) {
        getActivity().onBackPressed();
    }

    private void loadSettings() {
        // The two requests are independent and may reply in either order. Each one updates a
        // different view, so the order does not matter.
        MineApi.getNoticeSetup(getContext(), lastSimpleName, new JsonStreamCallback<List<NoticeSetupModel>>() {
            @Override
            public void onSuccess(Response<List<NoticeSetupModel>> response) {
                List<NoticeSetupModel> body = response.body();
                if (body == null) {
                    return;
                }
                // Only entries whose option equals "say_hello" are used. If several match, the
                // last one sets the icon.
                for (NoticeSetupModel model : body) {
                    String option = model.getOption();
                    if (TextUtils.equals("say_hello", option)) {
                        // A status of 1 means on, and any other value means off.
                        setSwitchState(sayHelloSwitch, model.getStatus() == 1);
                    }
                }
            }

            @Override
            public void onError(Response<List<NoticeSetupModel>> response) {
                super.onError(response);
            }
        });

        MineApi.getUserExtend(lastSimpleName, new JsonStreamCallback<UserExtendBean>() {
            @Override
            public void onSuccess(Response<UserExtendBean> response) {
                UserExtendBean extendBean = response.body();
                if (extendBean == null) {
                    return;
                }
                String helloText = extendBean.getHelloText();
                // A null or empty greeting shows a fixed prompt instead, which the editor later
                // receives as its starting text.
                autoSendTipText.setText(TextUtils.isEmpty(helloText) ? "设置默认的私信打招呼内容" : helloText);
            }

            @Override
            public void onError(Response<UserExtendBean> response) {
                super.onError(response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == acceptPrivacyLayout) {
            ((PrivacySettingActivity) getActivity()).switchFragment(PrivacySettingFragment.class, AcceptPrivacyFragment.class, false);
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_Privacysettings_Privateletter_click");
        } else if (v == blacklistLayout) {
            startActivity(new Intent(getActivity(), MineBlackActivity.class));
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_Privacysettings_Blacklist_click");
        } else if (v == autoSendSwitchLayout) {
            // No local state is sent. The icon changes only after handleSwitchResult reads the
            // server's answer.
            MineApi.setNoticeSetup(getActivity(), lastSimpleName, "say_hello", this::handleSwitchResult);
        } else if (v == autoSendLayout) {
            // Opens the editor with the text now shown, a limit value of 150 and request code
            // 1001. The result returns through the 15013 event, not through onActivityResult.
            EditActivity.start(getActivity(), "私信打招呼内容", autoSendTipText.getText().toString(), 150, 1001);
        }
    }

    private void handleSwitchResult(StateResult stateResult) {
        // A null result, or one that is neither active nor inactive, changes neither the icon nor
        // the toast.
        if (stateResult != null && stateResult.isStateActive()) {
            ToastUtils.getInstance().show(R.string.already_open);
            setSwitchState(sayHelloSwitch, true);
        } else if (stateResult != null && stateResult.isNotActive()) {
            ToastUtils.getInstance().show(R.string.already_close);
            setSwitchState(sayHelloSwitch, false);
        }

    }

    private void setSwitchState(ImageView switchImg, boolean on) {
        switchImg.setImageResource(on ? R.drawable.base_switch_on : R.drawable.base_switch_off);
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPrivacySetting(EventMessage event) {
        // Only code 15013 is handled, and its data must be a String or the cast throws.
        if (15013 == event.getCode()) {
            final String text = (String) event.getData();
            MineApi.updateNoticeSetup(getContext(), lastSimpleName, text, new OrderAsync.OnDataCallBack() {
                @Override
                public void onCallBack(Object o) {
                    // onTextResult ignores the StateResult and shows the submitted text whatever
                    // the server returned.
                    onTextResult((StateResult) o);
                }

                public void onTextResult(StateResult stateResult) {
                    autoSendTipText.setText(text);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in initViews, so this fragment receives no more events after
        // it is destroyed.
        EventBusUtils.unregister(this);
    }
}
