package omg.xingzuo.liba_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.user.UserService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import omg.xingzuo.liba_core.ui.activity.CompleteDataActivity;
import omg.xingzuo.liba_core.ui.activity.HoroscopeFortuneDetailActivity;
import server.Store;

/**
 * The constellation pages as a user reaches them from the 动态 tab's constellation card, through
 * the stand-in: a user without a profile fills it in (avatar from the photo chooser, birth time,
 * birthplace, gender) and it is kept, then the day's fortune opens; a user with a profile
 * sees the fortune of the birth time on the card and in full.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstellationJobsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        Store.User author = run.store.createUser("13900000001", "晚风", 2);
        run.store.addPost(author.id, "text", "今晚的月亮好圆", Collections.emptyList(), null);
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    /** The user waits a moment before the next tap (the pages drop a second tap within 500 ms). */
    private static void pause() {
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The row of the 动态 list that holds the view (the constellation card). */
    private static View card(View view) {
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void confirm() {
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.vTvConfirm).performClick();
        pause();
    }

    @Test
    public void aUserWithoutAProfileFillsItInAndItIsKept() throws Exception {
        run.signIn("13800138000", "小明");
        Activity main = run.open("NL://main/main");
        Activity complete = run.tap(main, card(main.findViewById(R.id.vIvUnTestedBtn)));
        assertTrue(complete instanceof CompleteDataActivity);
        complete.findViewById(R.id.tv_next_step).performClick();
        assertEquals("请上传头像", AppRun.lastToast());
        pause();

        complete.findViewById(R.id.vFlPhoto).performClick();          // the photo chooser, then the photo picked
        pause();
        ShadowActivity.IntentForResult chooser = shadowOf(complete).getNextStartedActivityForResult();
        File photo = new File(run.app.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFB6C8);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<BaseMedia> picked = new ArrayList<>(Arrays.asList(new ImageMedia("1", photo.getPath())));
        shadowOf(complete).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, picked));
        pause();
        complete.findViewById(R.id.tv_born_time).performClick();       // the date picker opens on 1996-01-01
        pause();
        confirm();
        complete.findViewById(R.id.tv_born_location).performClick();   // the area picker
        pause();
        confirm();
        complete.findViewById(R.id.rb_man).performClick();
        assertEquals("广东省-广州市-荔湾区", AppRun.text(complete, R.id.tv_born_location));

        Activity fortune = run.tap(complete, R.id.tv_next_step);

        assertTrue(fortune instanceof HoroscopeFortuneDetailActivity);
        Store.User me = run.store.userByPhone("13800138000");
        assertTrue(me.avatar, me.avatar.startsWith(run.server.url() + "/files/"));
        assertEquals("广东省-广州市-荔湾区", me.address);
        assertEquals(1, me.gender);
        assertEquals(LocalDateTime.of(1996, 1, 1, 0, 0).toLocalDate(),
                LocalDateTime.ofEpochSecond(me.birthday, 0, ZoneId.systemDefault().getRules().getOffset(LocalDateTime.now())).toLocalDate());
        assertEquals(me.birthday, ServiceRouter.getService(UserService.class).getUserInfo(run.app).getBirthday());   // kept on the phone too
        AppRun.waitFor(() -> AppRun.text(fortune, R.id.vTvMainName).equals("小明的今日运势"));
    }

    @Test
    public void aUserWithAProfileSeesTheFortuneOfTheBirthTime() throws Exception {
        Store.User me = run.store.createUser("13800138000", "小明", 0);
        me.avatar = run.server.url() + "/files/none";
        me.address = "浙江省-杭州市-西湖区";
        me.birthday = LocalDateTime.of(1995, 8, 1, 12, 30).atZone(ZoneId.systemDefault()).toEpochSecond();
        run.signIn("13800138000", "小明");
        JsonObject answer;
        try (InputStreamReader in = new InputStreamReader(new URL(run.server.url() + "/index/constellation/fortune?birthday=199508011230").openStream(), StandardCharsets.UTF_8)) {
            answer = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("simple");
        }

        Activity main = run.open("NL://main/main");
        AppRun.waitFor(() -> main.findViewById(R.id.vTvMainTitle) != null && AppRun.text(main, R.id.vTvMainTitle).length() > 0);
        assertEquals(answer.get("ys_title").getAsString(), AppRun.text(main, R.id.vTvMainTitle));
        assertEquals("幸运色：" + answer.get("color").getAsString(), AppRun.text(main, R.id.vTvMainColor));

        Activity fortune = run.tap(main, card(main.findViewById(R.id.vTvMainTitle)));
        assertTrue(fortune instanceof HoroscopeFortuneDetailActivity);
        assertEquals("小明的今日运势", AppRun.text(fortune, R.id.vTvMainName));
        assertEquals(answer.get("ys_title").getAsString(), AppRun.text(fortune, R.id.vTvMainTitle));
        assertEquals(answer.get("ys_tag").getAsString(), AppRun.text(fortune, R.id.vTvMainTag));
        int total = answer.get("ys_total_day").getAsInt(), left = answer.get("ys_surplus_day").getAsInt();
        assertTrue(AppRun.text(fortune, R.id.vTvMainProgress).startsWith("第" + (total - left) + "天 / 共" + total + "天"));
    }
}
