package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.mine.activity.UserDataActivity;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.ApiRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

/**
 * Saving the profile: nothing changed closes the page; a change is refused while the gender (2)
 * or the birthday (the undefined value) is unset; a picked address counts as a change. Every API
 * request is answered 404.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class UserDataActivityTest {

    private static final long UNDEFINED_BIRTHDAY = -2209017600L;
    private ApiRecorder api;

    @After
    public void tearDown() {
        Router.getInstance().removeService(UserService.class.getSimpleName());
    }

    private UserDataActivity open(int gender, long birthday) {
        api = new ApiRecorder(); // every request is answered 404, the cached user stays
        Bundle meta = new Bundle();
        meta.putString("NET_CHANNEL", "test");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        UserInfo info = new UserInfo();
        info.setId("42");
        info.setUser_name("旧名");
        info.setGender(gender);
        info.setBirthday(birthday);
        Object user = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{UserService.class},
                (proxy, method, args) -> method.getReturnType() == UserInfo.class ? info
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        Router.getInstance().addService(UserService.class.getSimpleName(), user);
        return Robolectric.buildActivity(UserDataActivity.class).setup().get();
    }

    private static void rename(UserDataActivity activity, String name) {
        activity.findViewById(R.id.mine_setting_nickname).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", name));
    }

    private static void save(UserDataActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.user_data_title_bar)).getChildAt(2).performClick();
    }

    @Test
    public void savingWithoutChangesJustCloses() {
        UserDataActivity activity = open(2, UNDEFINED_BIRTHDAY);
        save(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChangeIsRefusedWhileGenderOrBirthdayIsUnset() {
        UserDataActivity noGender = open(2, 631123200L);
        rename(noGender, "新名");
        save(noGender);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        assertFalse(noGender.isFinishing());

        UserDataActivity noBirthday = open(1, UNDEFINED_BIRTHDAY);
        rename(noBirthday, "新名");
        save(noBirthday);
        assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());
        assertFalse(noBirthday.isFinishing());
    }

    @Test
    public void aPickedAddressIsSavedNotDropped() throws InterruptedException {
        UserDataActivity activity = open(1, 631123200L);
        activity.findViewById(R.id.mine_setting_address).performClick();
        ListView regions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.velviria.plat.base.R.id.pickerList);
        for (int level = 0; level < 3; level++) { // province, city, district
            regions.performItemClick(regions.getAdapter().getView(0, null, regions), 0, 0);
        }
        save(activity);
        assertEquals("北京市-北京市-东城区", api.next("/user/info").fields.get("address"));
        assertFalse(activity.isFinishing());
    }
}
