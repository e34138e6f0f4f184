package com.velviria.feelsowarm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.util.ImSessionManager;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.main.MainActivity;
import com.velviria.feelsowarm.mine.activity.AccountManageActivity;
import com.velviria.feelsowarm.mine.activity.MineSettingActivity;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.api.UserApi;
import com.velviria.feelsowarm.user.fragment.BindNewPhoneFragment;
import com.velviria.feelsowarm.user.ui.LoginDisplayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import server.Store;

/**
 * The account settings as a signed-in user runs them against the API stand-in, from settings ›
 * 账号管理: change the password with the code sent to the bound phone, change the bound
 * phone, log out; and the login's bookkeeping that the next start's IM login rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String PHONE = "13800000001";

    private AppRun run;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        me = run.signIn(PHONE, "小暖");
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    private AccountManageActivity accountPage() {
        MineSettingActivity settings = run.show(new Intent(run.app, MineSettingActivity.class));
        return run.tap(settings, com.velviria.feelsowarm.mine.R.id.mine_setting_account_manage);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types a code into the six boxes of PhoneAuthCodeView, a digit at a time as a keyboard does. */
    private static void typeCode(Activity screen, String code) {
        EditText box = screen.findViewById(R.id.et_code);
        for (char digit : code.toCharArray()) {
            box.setText(String.valueOf(digit));
        }
    }

    private UserInfo stored() {
        return ServiceRouter.getService(UserService.class).getUserInfo(run.app);
    }

    @Test
    public void thePasswordIsChangedWithTheCodeSentToTheBoundPhone() {
        AccountManageActivity account = accountPage();
        LoginDisplayActivity page = run.tap(account, com.velviria.feelsowarm.mine.R.id.mine_account_manage_changepwd);
        View passwordStep = page.findViewById(R.id.login_change_pwd_layout);
        View codeStep = page.findViewById(R.id.login_change_pwd_code_layout);
        assertEquals(View.VISIBLE, passwordStep.getVisibility());
        assertEquals(View.GONE, codeStep.getVisibility());

        type(page, R.id.login_change_password_input, "warm2024");
        run.tap(page, R.id.login_change_password_next);
        String first = run.store.verifyCode(PHONE);
        assertNotNull(first);
        assertEquals(View.GONE, passwordStep.getVisibility());
        assertEquals(View.VISIBLE, codeStep.getVisibility());
        assertEquals("确定", AppRun.text(page, R.id.login_change_password_next));

        // the code did not come: after the countdown, 获取验证码 sends another
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        run.tap(page, R.id.login_change_pwd_code_req);
        String second = run.store.verifyCode(PHONE);
        assertNotEquals(first, second);

        typeCode(page, second);
        run.tap(page, R.id.login_change_password_next);
        assertTrue(page.isFinishing());
        assertNull(stored());
        AtomicReference<UserInfo> withPassword = new AtomicReference<>();
        UserApi.login(run.app, "test", PHONE, null, "warm2024", withPassword::set);
        AppRun.waitFor(() -> withPassword.get() != null);
        assertEquals(me.id, withPassword.get().getId());
    }

    @Test
    public void theBoundPhoneIsChangedAndTheAccountPageShowsTheNewOne() {
        AccountManageActivity account = accountPage();
        TextView phoneText = account.findViewById(com.velviria.feelsowarm.mine.R.id.mine_account_manage_phone_text);
        assertEquals(PHONE, phoneText.getText().toString());
        LoginDisplayActivity page = run.tap(account, com.velviria.feelsowarm.mine.R.id.mine_account_manage_phone);

        // prove the old phone
        run.tap(page, R.id.login_code_req);
        type(page, R.id.login_code_input, run.store.verifyCode(PHONE));
        run.tap(page, R.id.login_change_password_next);
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("BindNewPhoneFragment") instanceof BindNewPhoneFragment);
        assertNull(page.getSupportFragmentManager().findFragmentByTag("ChangePhoneFragment"));

        // bind the new one
        type(page, R.id.login_number_phone, "13900001234");
        run.tap(page, R.id.login_code_req);
        type(page, R.id.login_code_input, run.store.verifyCode("13900001234"));
        run.tap(page, R.id.login_change_password_next);
        assertTrue(page.isFinishing());
        assertEquals("13900001234", me.phone);
        AppRun.waitFor(() -> "13900001234".equals(phoneText.getText().toString()));
        assertEquals("13900001234", stored().getPhone());
    }

    @Test
    public void loggingOutClosesSettingsAndTheAccountPage() {
        AccountManageActivity account = accountPage();
        account.onBackPressed();
        MineSettingActivity settings = run.show(new Intent(run.app, MineSettingActivity.class));
        AccountManageActivity again = run.tap(settings, com.velviria.feelsowarm.mine.R.id.mine_setting_account_manage);
        assertFalse(again.isFinishing());

        run.tap(settings, com.velviria.feelsowarm.mine.R.id.mine_setting_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.velviria.feelsowarm.service.R.id.logout_comfirm).performClick();
        AppRun.waitFor(settings::isFinishing);
        assertTrue(again.isFinishing());
        assertNull(stored());
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
    }

    @Test
    public void theNextStartLogsIntoImWithTheTokenTheLoginGave() {
        assertEquals(me.token, stored().getIm_token());
        // the main screen refreshes the stored user from the server's profile (which has no tokens)
        me.signature = "今天也要暖暖的";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.waitFor(() -> "今天也要暖暖的".equals(stored().getSignature()));
        main.pause().stop().destroy();
        assertEquals(me.token, stored().getToken());
        assertEquals(me.token, stored().getIm_token());

        // the process ends; the next start logs into IM at the main screen's first resume
        ImSessionManager.logoutIm();
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.settle();
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        next.pause().stop().destroy();
    }
}
