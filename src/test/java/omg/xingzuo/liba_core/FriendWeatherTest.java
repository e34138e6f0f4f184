package omg.xingzuo.liba_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.main.MainActivity;
import com.velviria.feelsowarm.mine.MinePageTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import omg.xingzuo.liba_core.ui.activity.ChangeRecordActivity;
import omg.xingzuo.liba_core.ui.activity.FriendMainActivity;
import omg.xingzuo.liba_core.ui.activity.FriendWeatherDetailActivity;
import omg.xingzuo.liba_core.ui.activity.InterpretationChartActivity;
import omg.xingzuo.liba_core.ui.activity.NiceCreatePosterActivity;
import omg.xingzuo.liba_core.ui.activity.RecordManageActivity;
import omg.xingzuo.liba_core.util.FriendListManager;
import server.Store;

/**
 * The constellation pages behind the day's fortune, through the stand-in, for a user with a profile:
 * friend weather lists the kept records with their weather, a record added there is kept, a friend
 * on the app is added with the birth data they keep (also from Me › 好友天气); a record's weather opens in detail and makes a poster; the natal chart is
 * read from the birth time; records are changed and deleted in the manager; the test
 * popup the start shows to a user without a profile asks for the news later.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendWeatherTest {

    private AppRun run;
    private Store.User me;
    private Store.StarRecord ahua;
    private ActivityController<MainActivity> started;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        Store store = run.store;
        Store.User author = store.createUser("13900000001", "晚风", 2);
        store.addPost(author.id, "text", "今晚的月亮好圆", Collections.emptyList(), null);
        me = store.createUser("13800138000", "小明", 0);
        ahua = store.addStarRecord(me.id, null);
        ahua.name = "阿花";
        ahua.gender = 0;
        ahua.birthday = "199203150800";
        ahua.homePlace = "北京市-市辖区-东城区";
        ahua.relation = "朋友";
        ahua.avatar = run.server.url() + "/files/none";
    }

    @After
    public void tearDown() throws Exception {
        if (started != null) {
            started.pause().stop().destroy();
        }
        run.close();
        forgetFriendList();
    }

    /** The friend list is one list for the process: back to page 1, empty, nobody listening. */
    public static void forgetFriendList() throws Exception {
        for (String name : new String[]{"records", "listeners"}) {
            Field field = FriendListManager.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(FriendListManager.INSTANCE);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((List<?>) value).clear();
            }
        }
        Field page = FriendListManager.class.getDeclaredField("page");
        page.setAccessible(true);
        page.setInt(FriendListManager.INSTANCE, 1);
    }

    private void giveMeAProfile() {
        me.avatar = run.server.url() + "/files/none";
        me.address = "浙江省-杭州市-西湖区";
        me.birthday = LocalDateTime.of(1995, 8, 1, 12, 30).atZone(ZoneId.systemDefault()).toEpochSecond();
        run.signIn("13800138000", "小明");
    }

    /** The user waits before the next tap (the pages drop a second tap within 500 ms). */
    private static void pause() {
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** 动态 › the constellation card › today's fortune. */
    private Activity openFortune() {
        Activity main = run.open("NL://main/main");
        Activity fortune = run.tap(main, row(main.findViewById(R.id.vTvMainTitle)));
        pause();
        return fortune;
    }

    /** The view under root that shows the text. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonObject answer(String path) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(run.server.url() + path).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
        }
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.vTvName);
            if (name != null) {                                       // not the list's footer
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Fills in the record page: a photo from the chooser, the name and tag, the birth time and place, the gender. */
    private void fillRecord(Activity edit, String name) throws Exception {
        edit.findViewById(R.id.vFlPhoto).performClick();
        pause();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        File photo = new File(run.app.getCacheDir(), "friend.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<BaseMedia> picked = new ArrayList<>(Arrays.asList(new ImageMedia("1", photo.getPath())));
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, picked));
        pause();
        edit.findViewById(R.id.tv_name).performClick();
        pause();
        ShadowActivity.IntentForResult tagPage = shadowOf(edit).getNextStartedActivityForResult();
        Activity tags = run.show(tagPage.intent);
        ((EditText) tags.findViewById(R.id.et_name)).setText(name);
        ((RecyclerView) tags.findViewById(R.id.rv_tag)).getChildAt(1).performClick();   // 朋友
        pause();
        tags.findViewById(R.id.tv_enter).performClick();
        shadowOf(edit).receiveResult(tagPage.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        pause();
        edit.findViewById(R.id.tv_born_time).performClick();           // the date picker opens on 1996-01-01
        pause();
        ShadowDialog.getLatestDialog().findViewById(R.id.vTvConfirm).performClick();
        pause();
        edit.findViewById(R.id.tv_born_location).performClick();
        pause();
        ShadowDialog.getLatestDialog().findViewById(R.id.vTvConfirm).performClick();
        pause();
        edit.findViewById(R.id.rb_woman).performClick();
    }

    @Test
    public void friendWeatherListsTheKeptRecordsAndARecordAddedThereIsKept() throws Exception {
        giveMeAProfile();
        Activity friends = run.tap(MinePageTest.openMe(run), R.id.mine_friend_weather_container);   // Me › 好友天气
        assertTrue(friends instanceof FriendMainActivity);
        pause();
        RecyclerView list = friends.findViewById(R.id.vRcvLayout);
        assertEquals(Arrays.asList("小明", "阿花"), names(list));
        String score = String.valueOf(answer("/index/constellation/friend_weather?birthday=199203150800").get("score").getAsInt());
        assertEquals(score, ((TextView) list.getChildAt(1).findViewById(R.id.vTvScore)).getText().toString());

        friends.findViewById(R.id.vIvRuKou).performClick();
        pause();
        ShadowDialog.getLatestDialog().findViewById(R.id.vLlEditLayout).performClick();
        Activity edit = run.next(friends);
        assertTrue(edit instanceof ChangeRecordActivity);
        fillRecord(edit, "小红");
        edit.findViewById(R.id.tv_next_step).performClick();
        pause();

        assertTrue(edit.isFinishing());
        Store.StarRecord kept = run.store.starRecords(me.id).get(0);
        assertEquals("小红", kept.name);
        assertEquals("朋友", kept.relation);
        assertEquals(0, kept.gender);
        assertTrue(kept.birthday, kept.birthday.startsWith("19960101"));
        assertEquals("广东省-广州市-荔湾区", kept.homePlace);
        assertTrue(kept.avatar.startsWith(run.server.url() + "/files/"));
        assertEquals(Arrays.asList("小明", "小红", "阿花"), names(list));
    }

    @Test
    public void aFriendOnTheAppIsAddedWithTheBirthDataTheyKeep() {
        Store.User nanzhi = run.store.createUser("13900000002", "南栀", 0);
        nanzhi.avatar = run.server.url() + "/files/none";
        nanzhi.address = "四川省-成都市-锦江区";
        nanzhi.birthday = LocalDateTime.of(1998, 3, 21, 9, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        run.store.follow(me.id, nanzhi.id);
        run.store.follow(nanzhi.id, me.id);
        giveMeAProfile();
        Activity friends = run.tap(openFortune(), R.id.vFriendContainer);
        pause();
        friends.findViewById(R.id.vIvRuKou).performClick();
        pause();
        ShadowDialog.getLatestDialog().findViewById(R.id.vLlAppFriendLayout).performClick();
        Activity choose = run.next(friends);
        pause();
        TextView name = (TextView) withText(choose.getWindow().getDecorView(), "南栀");
        assertNotNull(name);
        run.tap(choose, row(name));
        pause();

        Store.StarRecord added = run.store.starRecords(me.id).get(0);
        assertEquals(nanzhi.id, added.friendUserId);
        assertEquals("南栀", added.name);
        assertEquals("199803210900", added.birthday);
        assertEquals("四川省-成都市-锦江区", added.homePlace);
    }

    @Test
    public void aRecordsWeatherOpensInDetailAndMakesAPoster() throws Exception {
        giveMeAProfile();
        Activity friends = run.tap(openFortune(), R.id.vFriendContainer);
        pause();
        RecyclerView list = friends.findViewById(R.id.vRcvLayout);
        Activity detail = run.tap(friends, list.getChildAt(1));
        assertTrue(detail instanceof FriendWeatherDetailActivity);
        JsonObject weather = answer("/index/constellation/friend_weather?birthday=199203150800");
        assertEquals("阿花的今日天气", AppRun.text(detail, R.id.vTvName));
        assertEquals(String.valueOf(weather.get("score").getAsInt()), AppRun.text(detail, R.id.vTvScore));
        assertEquals(weather.get("ys_title").getAsString(), AppRun.text(detail, R.id.vTvMainTitle));

        detail.findViewById(R.id.vIvShare).performClick();
        AppRun.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity poster = run.next(detail);
        assertTrue(poster instanceof NiceCreatePosterActivity);
    }

    @Test
    public void theNatalChartIsReadFromTheBirthTime() throws Exception {
        giveMeAProfile();
        Activity chart = run.tap(openFortune(), R.id.vXingPan);
        assertTrue(chart instanceof InterpretationChartActivity);
        pause();
        JsonObject reading = answer("/index/constellation/unscramble?birthday=199508011230");
        Map<String, String> elements = Map.of("fire", "火象", "wind", "风象", "soil", "土象", "water", "水象");
        assertEquals(elements.get(reading.get("element").getAsString()) + "星座", AppRun.text(chart, R.id.tv_property));
        assertEquals("leo", reading.getAsJsonObject("sun_set").get("constellation").getAsString());   // 1 August
    }

    @Test
    public void recordsAreChangedAndDeletedInTheManager() throws Exception {
        giveMeAProfile();
        Activity friends = run.tap(openFortune(), R.id.vFriendContainer);
        pause();
        withText(friends.findViewById(R.id.titleBar), "管理").performClick();
        Activity manager = run.next(friends);
        assertTrue(manager instanceof RecordManageActivity);
        RecyclerView rows = manager.findViewById(R.id.rv);
        assertEquals("小明", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("阿花", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        rows.getChildAt(1).findViewById(R.id.iv_edit).performClick();
        Activity edit = run.next(manager);
        assertEquals("阿花(朋友)", AppRun.text(edit, R.id.tv_name));
        edit.findViewById(R.id.rb_man).performClick();
        edit.findViewById(R.id.tv_next_step).performClick();
        pause();
        assertEquals(1, run.store.starRecord(ahua.id).gender);

        rows.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        pause();
        ShadowDialog.getLatestDialog().findViewById(R.id.accompany_dialog_user_close_tips_ok).performClick();
        pause();
        assertEquals(0, run.store.starRecords(me.id).size());
    }

    @Test
    public void theTestPopupOnStartAsksForTheNewsLater() {
        run.signIn("13800138000", "小明");                       // no birth data yet
        run.store.signIn(me.id, java.time.LocalDate.now());     // the day's sign-in is done
        started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = started.get();
        AppRun.settle();
        Fragment privacy = main.getSupportFragmentManager().findFragmentByTag("privacy_policy");
        privacy.getView().findViewById(R.id.privacy_policy_dialog_agree_tv).performClick();
        // back on the main screen, the start-up checks run again a minute later
        started.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppRun.settle();

        DialogFragment popup = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof omg.xingzuo.liba_core.ui.dialog.XingZuoTestDialog) {
                popup = (DialogFragment) fragment;
            }
        }
        assertNotNull(popup);
        popup.getView().findViewById(R.id.vBtnNext).performClick();   // 下次再说
        AppRun.settle();

        assertTrue(run.store.askedInfoMsg(me.id));
        assertTrue(SpUtils.getBoolean("XZ_CE_SHI"));
    }
}
