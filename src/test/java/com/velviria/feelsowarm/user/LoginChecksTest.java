package com.velviria.feelsowarm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.user.fragment.PasswordLoginFragment;
import com.velviria.feelsowarm.user.fragment.VerificationCodeInputFragment;
import com.velviria.feelsowarm.user.fragment.VerificationCodeLoginFragment;
import com.velviria.feelsowarm.user.register.RegisterFragment;
import com.velviria.feelsowarm.user.ui.LoginActivity;
import com.velviria.feelsowarm.user.ui.LoginDisplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone, code and password checks of the login screens (LoginActivity's code login, password
 * login and forgotten password) and of registration (RegisterFragment in LoginDisplayActivity):
 * a refused input shows its message and sends nothing; an accepted one goes to the API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class LoginChecksTest {

    private ApiRecorder api;

    @Before
    public void setUp() {
        api = new ApiRecorder().answer("/user/verify/code", "{\"code\":200,\"msg\":\"ok\"}");
        // the channel every request carries comes from the manifest's NET_CHANNEL
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("NET_CHANNEL", "test");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String click(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private LoginActivity loginScreen(Class<? extends Fragment> page) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.showFragment(page);
        idle();
        return activity;
    }

    private LoginDisplayActivity registerScreen() {
        LoginDisplayActivity activity = Robolectric.buildActivity(LoginDisplayActivity.class,
                LoginDisplayActivity.createIntent(RuntimeEnvironment.getApplication(), RegisterFragment.class, null))
                .setup().get();
        idle();
        return activity;
    }

    @Test
    public void aChinaNumberHasElevenDigitsStartingWithOne() throws Exception {
        LoginActivity activity = loginScreen(VerificationCodeLoginFragment.class);

        assertEquals("请输入手机号码", click(activity, R.id.code_login_getcode));
        type(activity, R.id.code_login_phone, "1381234567");
        assertEquals("请输入正确的手机号码", click(activity, R.id.code_login_getcode));
        type(activity, R.id.code_login_phone, "23812345678");
        assertEquals("请输入正确的手机号码", click(activity, R.id.code_login_getcode));
        api.assertNothingSentTo("/user/verify/code");

        type(activity, R.id.code_login_phone, " 13812345678 ");
        click(activity, R.id.code_login_getcode);
        assertEquals("13812345678", api.next("/user/verify/code").fields.get("phone"));
        // the code was sent: the code input page opens for that number
        Fragment input = activity.getSupportFragmentManager()
                .findFragmentByTag(VerificationCodeInputFragment.class.getSimpleName());
        assertEquals("13812345678", input.getArguments().getString("data"));
    }

    @Test
    public void anotherCountrysNumberHasEightToSeventeenDigitsAndGoesOutWithItsPrefix() throws Exception {
        LoginDisplayActivity activity = registerScreen();
        activity.findViewById(R.id.login_number_country).performClick();
        PopupWindow countries = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = countries.getContentView().findViewById(R.id.talvavan_country_list_view);
        list.performItemClick(list, 1, 1); // 中国香港 +852
        idle();
        assertEquals("+852", ((TextView) activity.findViewById(R.id.login_number_country)).getText().toString());

        type(activity, R.id.login_number_phone, "00");
        assertEquals("请输入手机号码", click(activity, R.id.login_code_req));
        type(activity, R.id.login_number_phone, "9123456");
        assertEquals("请输入正确的手机号码", click(activity, R.id.login_code_req));
        api.assertNothingSentTo("/user/verify/code");

        type(activity, R.id.login_number_phone, "91234567");
        click(activity, R.id.login_code_req);
        assertEquals("0085291234567", api.next("/user/verify/code").fields.get("phone"));
    }

    @Test
    public void registeringNeedsTheCode() throws Exception {
        LoginDisplayActivity activity = registerScreen();
        type(activity, R.id.login_number_phone, "13812345678");
        type(activity, R.id.login_password_input, "abc123");

        type(activity, R.id.login_code_input, "  ");
        assertEquals("请输入验证码", click(activity, R.id.login_register_confirm));
        api.assertNothingSentTo("/user/register");

        type(activity, R.id.login_code_input, "4321");
        click(activity, R.id.login_register_confirm);
        assertEquals("4321", api.next("/user/register").fields.get("code"));
    }

    @Test
    public void aNewPasswordIsSixToTwentyLettersDigitsOrSymbols() throws Exception {
        LoginDisplayActivity activity = registerScreen();
        type(activity, R.id.login_number_phone, "13812345678");
        type(activity, R.id.login_code_input, "4321");

        assertEquals("请输入密码", click(activity, R.id.login_register_confirm));
        for (String refused : new String[]{"abc12", "abc 123", "密码123456"}) {
            type(activity, R.id.login_password_input, refused);
            assertEquals(refused, "密码为6-20位字母、数字或符号", click(activity, R.id.login_register_confirm));
        }
        api.assertNothingSentTo("/user/register");

        type(activity, R.id.login_password_input, "a_b-c@1&=");
        click(activity, R.id.login_register_confirm);
        ApiRecorder.Sent sent = api.next("/user/register");
        assertEquals("13812345678", sent.fields.get("phone"));
        assertEquals("a_b-c@1&=", sent.fields.get("password"));
    }

    @Test
    public void passwordLoginNeedsAPassword() throws Exception {
        LoginActivity activity = loginScreen(VerificationCodeLoginFragment.class);
        click(activity, R.id.password_login);
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag(PasswordLoginFragment.class.getSimpleName()).isVisible());
        type(activity, R.id.code_login_phone, "13812345678");

        type(activity, R.id.login_phone_password, "   ");
        assertEquals("请输入密码", click(activity, R.id.password_login_comfire));
        api.assertNothingSentTo("/user/login");

        type(activity, R.id.login_phone_password, "secret1");
        click(activity, R.id.password_login_comfire);
        ApiRecorder.Sent sent = api.next("/user/login");
        assertEquals("13812345678", sent.fields.get("phone"));
        assertEquals("secret1", sent.fields.get("password"));
    }

    @Test
    public void aResetPasswordMustBeTypedTwiceAlike() throws Exception {
        LoginActivity activity = loginScreen(PasswordLoginFragment.class);
        click(activity, R.id.forget_password);
        type(activity, R.id.login_number_phone, "13812345678");
        type(activity, R.id.login_code_input, "4321");
        type(activity, R.id.login_password_input_1, "abc123");

        assertEquals("两次输入的密码不一致", click(activity, R.id.login_register_confirm));
        type(activity, R.id.login_password_input_2, "abc124");
        assertEquals("两次输入的密码不一致", click(activity, R.id.login_register_confirm));
        api.assertNothingSentTo("/user/forget/pwd");

        type(activity, R.id.login_password_input_2, "abc123");
        click(activity, R.id.login_register_confirm);
        assertEquals("abc123", api.next("/user/forget/pwd").fields.get("password"));
    }
}
