package omg.xingzuo.liba_core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

import omg.xingzuo.liba_core.bean.TalvavanUserInFo;
import omg.xingzuo.liba_core.ui.activity.*;
import omg.xingzuo.liba_core.util.AstroUtil;
import omg.xingzuo.liba_core.util.DateUtils;

/**
 * The constellation module's layouts inflate with the views its code looks up, the sign rule, and
 * the screens that open without the API: profile completion, tag, record management, poster and
 * friend weather detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConstellationTestApp.class)
public class ConstellationScreensTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        android.content.Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        int n = 0;
        for (Field f : R.layout.class.getFields()) {
            String name = f.getName();
            if (name.startsWith("constella") || name.equals("item_bottom_list") || name.equals("dialog_list_noraml")) {
                try {
                    LayoutInflater.from(ctx).inflate(f.getInt(null), new FrameLayout(ctx), false);
                } catch (Throwable t) {
                    throw new AssertionError(name, t);
                }
                n++;
            }
        }
        assertEquals(45, n);
    }

    @Test
    public void signFromBirthDate() {
        Calendar c = Calendar.getInstance();
        c.set(1990, Calendar.AUGUST, 1, 12, 0);
        assertEquals("leo", AstroUtil.INSTANCE.getConstellationKey(c.getTimeInMillis()));
        c.set(1990, Calendar.JANUARY, 19, 12, 0);
        assertEquals("capricorn", AstroUtil.INSTANCE.getConstellationKey(c.getTimeInMillis()));
        c.set(1990, Calendar.JANUARY, 20, 12, 0);
        assertEquals("aquarius", AstroUtil.INSTANCE.getConstellationKey(c.getTimeInMillis()));
        c.set(1990, Calendar.DECEMBER, 22, 12, 0);
        assertEquals("capricorn", AstroUtil.INSTANCE.getConstellationKey(c.getTimeInMillis()));
        assertEquals("199601011230", DateUtils.INSTANCE.formatCompact(DateUtils.INSTANCE.parseBirthday("199601011230")));
    }

    @Test
    public void weekDaysRunMondayToSundayWithTodayMarkedOnce() {
        java.util.List<omg.xingzuo.liba_core.util.WeekDay> days = DateUtils.INSTANCE.getWeekDays();
        assertEquals(7, days.size());
        assertEquals("Mon", days.get(0).getWeek());
        assertEquals("Sun", days.get(6).getWeek());
        int today = 0;
        for (omg.xingzuo.liba_core.util.WeekDay d : days) {
            if (d.isToday()) today++;
        }
        assertEquals(1, today);
        assertEquals("07", DateUtils.INSTANCE.formatTwoDigits(7));
        assertEquals("12", DateUtils.INSTANCE.formatTwoDigits(12));
    }

    @Test
    public void completeDataAsksForTheAvatarFirst() {
        TalvavanUserInFo info = new TalvavanUserInFo("", "小明", 1, 0, "", "7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteDataActivity.class);
        intent.putExtra(AppKeys.UserInfoKeys.INSTANCE.getUserInfoTable(), info);
        CompleteDataActivity a = Robolectric.buildActivity(CompleteDataActivity.class, intent).setup().get();
        assertEquals("小明", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        a.findViewById(R.id.tv_next_step).performClick();
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagScreenListsTheTags() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeTagNameActivity.class);
        intent.putExtra(AppKeys.UserInfoKeys.INSTANCE.getNameKey(), "阿花");
        intent.putExtra(AppKeys.UserInfoKeys.INSTANCE.getTagKey(), "朋友");
        ChangeTagNameActivity a = Robolectric.buildActivity(ChangeTagNameActivity.class, intent).setup().get();
        assertEquals("阿花", ((EditText) a.findViewById(R.id.et_name)).getText().toString());
        RecyclerView rv = a.findViewById(R.id.rv_tag);
        assertEquals(8, rv.getAdapter().getItemCount());
    }

    @Test
    public void recordManageShowsTheOwnRecordFirst() {
        RecordManageActivity a = Robolectric.buildActivity(RecordManageActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void posterScreenBuildsItsShareRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NiceCreatePosterActivity.class);
        intent.putExtra(AppKeys.UserInfoKeys.INSTANCE.getTypeKey(), 1);
        NiceCreatePosterActivity a = Robolectric.buildActivity(NiceCreatePosterActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.vRvShareWay);
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.vNslLong).getVisibility());
    }

    @Test
    public void friendWeatherDetailBindsAStoredWeather() {
        omg.xingzuo.liba_core.bean.FriendWeatherDetailBean w = new omg.xingzuo.liba_core.bean.FriendWeatherDetailBean(
            java.util.Arrays.asList("多聊天"), java.util.Collections.emptyList(), java.util.Collections.emptyList(),
            java.util.Arrays.asList("venus", "mars"), "金星", 85, java.util.Collections.emptyList(), "描述", 3, "标题", 10, "良好");
        omg.xingzuo.liba_core.bean.RecordData r = new omg.xingzuo.liba_core.bean.RecordData();
        r.setName("阿花"); r.setBirthday("199008011200"); r.setRelation("朋友"); r.setId("9"); r.setWeatherBean(w);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendWeatherDetailActivity.class);
        intent.putExtra(AppKeys.UserInfoKeys.INSTANCE.getRecordDataKey(), r);
        FriendWeatherDetailActivity a = Robolectric.buildActivity(FriendWeatherDetailActivity.class, intent).setup().get();
        assertEquals("85", ((TextView) a.findViewById(R.id.vTvScore)).getText().toString());
        assertEquals("第7天 / 共10天，还剩3天", ((TextView) a.findViewById(R.id.vTvMainProgress)).getText().toString());
    }
}
