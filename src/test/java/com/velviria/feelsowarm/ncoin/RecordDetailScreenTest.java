package com.velviria.feelsowarm.ncoin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.init.AppConfig;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.ncoin.activity.NcoinRecordDetailActivity;
import com.velviria.feelsowarm.ncoin.view.WheelView;
import com.velviria.feelsowarm.service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Locale;

/**
 * The N-coin records screen opens on the current month and all types, and its month picker turns
 * the wheels' items back into "yyyy-MM". The API host is a closed loopback port, so no record
 * arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class RecordDetailScreenTest {

    private String apiBaseUrl;

    @Before
    public void setUp() {
        apiBaseUrl = AppConfig.apiBaseUrl;
        AppConfig.apiBaseUrl = "http://127.0.0.1:9";
        Object user = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{UserService.class},
                (proxy, method, args) -> method.getReturnType() == UserInfo.class ? new UserInfo()
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        Router.getInstance().addService(UserService.class.getSimpleName(), user);
    }

    @After
    public void tearDown() {
        AppConfig.apiBaseUrl = apiBaseUrl;
        Router.getInstance().removeService(UserService.class.getSimpleName());
    }

    @Test
    public void opensOnThisMonthAndPicksAnotherOne() {
        NcoinRecordDetailActivity activity = Robolectric.buildActivity(NcoinRecordDetailActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar now = Calendar.getInstance();
        String thisMonth = String.format(Locale.CHINA, "%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        TextView date = activity.findViewById(R.id.ncoin_record_date_select);
        assertEquals(thisMonth, date.getText().toString());
        assertEquals("全部", ((TextView) activity.findViewById(R.id.ncoin_record_type_select)).getText().toString());

        date.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        WheelView year = dialog.getWindow().findViewById(R.id.year);
        WheelView month = dialog.getWindow().findViewById(R.id.month);
        assertEquals(now.get(Calendar.YEAR) - 1950, year.getCurrentItem());
        year.setCurrentItem(2019 - 1950);
        month.setCurrentItem(2);
        dialog.getWindow().findViewById(R.id.set).performClick();
        assertEquals("2019-03", date.getText().toString());
    }
}
