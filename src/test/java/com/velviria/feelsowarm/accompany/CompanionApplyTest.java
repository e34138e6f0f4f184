package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.ApiAnswers;
import com.velviria.feelsowarm.accompany.fragment.AccompanyAuthFinishFragment;
import com.velviria.feelsowarm.accompany.fragment.AccompanyAuthInfoFragment;
import com.velviria.feelsowarm.accompany.ui.TalentAuthActivity;
import com.velviria.feelsowarm.accompany.util.SkillAuthUploader;
import com.velviria.feelsowarm.base.bean.Audio;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.base.view.WheelView;
import com.velviria.feelsowarm.user.ApiRecorder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * Applying to be a companion (the skill and info steps of TalentAuthActivity): a skill
 * takes one to three of its labels (a fourth replaces the last one picked), a skill that needs
 * checking asks for certificates first, and the info form needs a cover picture, a voice sample, a
 * price of at least 50 N币 and a birth decade (the 50后 to 00后 wheel) before the application goes
 * out with the chosen skill, labels and decade.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccompanyTestApp.class)
public class CompanionApplyTest {

    private static final String SKILLS = "[{\"id\":\"1\",\"name\":\"聊天\",\"color\":\"#FF8800\",\"need_check\":\"no\"},"
            + "{\"id\":\"2\",\"name\":\"游戏\",\"color\":\"#3388FF\",\"need_check\":\"yes\"}]";
    private static final String LABELS = "{\"code\":200,\"list\":["
            + "{\"id\":\"1\",\"name\":\"聊天\",\"attribute\":[{\"id\":11,\"name\":\"暖心\"},{\"id\":12,\"name\":\"幽默\"},{\"id\":13,\"name\":\"治愈\"},{\"id\":14,\"name\":\"耐心\"}]},"
            + "{\"id\":\"2\",\"name\":\"游戏\",\"attribute\":[{\"id\":21,\"name\":\"王者\"},{\"id\":22,\"name\":\"吃鸡\"}]}]}";

    private final OkHttpClient appClient = OkGo.getInstance().getOkHttpClient();
    private ApiRecorder api;

    @Before
    public void setUp() {
        api = CallTimeoutTest.companyApi()
                .answer("/company/skill/v2/setting", SKILLS)
                .answer("/company/index/skill", LABELS)
                .answer("/upload/file", "{\"code\":200,\"url\":\"https://img.example/cover.jpg\"}");
        // 陪聊 › more › apply, for a user who is a talent already: the real-name step is skipped
        SkillAuthUploader.setCompanyMode(true);
    }

    @After
    public void tearDown() {
        SkillAuthUploader.reset();
        SkillAuthUploader.isCompany = false;
        CallTimeoutTest.reset(appClient);
    }

    private static void tap(RecyclerView list, int position) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        adapter.getOnItemClickListener().onItemClick(adapter, list, position);
    }

    /** Opens the application on the skill list and picks skill number skill. */
    private TalentAuthActivity pickSkill(int skill) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentAuthActivity.class).putExtra("step", SkillAuthUploader.currentStep);
        TalentAuthActivity activity = CallTimeoutTest.open(TalentAuthActivity.class, intent);
        api.next("/company/skill/v2/setting");
        tap(activity.findViewById(R.id.accompany_skill_select_rcv), skill);
        api.next("/company/index/skill");
        return activity;
    }

    @Test
    public void aSkillTakesOneToThreeLabelsAndACheckedSkillAsksForCertificates() throws InterruptedException {
        TalentAuthActivity activity = pickSkill(1);
        assertEquals("选择游戏技能中符合您的标签，最多可选3项", text(activity, R.id.accompany_skill_select_subtitle));
        SimpleTextView next = activity.findViewById(R.id.accompany_skill_auth_next);
        assertEquals("下一步(1/3)", next.getText());
        assertFalse(next.isEnabled());
        RecyclerView labels = activity.findViewById(R.id.accompany_skill_select_recycle);
        tap(labels, 0);
        assertTrue(next.isEnabled());
        tap(labels, 0);
        assertFalse(next.isEnabled());

        tap(labels, 1);
        next.performClick();
        assertEquals("请上传您符合资质的照片", text(activity, R.id.accompany_auth_title));
        assertEquals("下一步(2/3)", next.getText());
        assertFalse(next.isEnabled());
    }

    @Test
    public void theInfoFormWantsADecadeAndFiftyCoinsThenSendsTheApplication() throws Exception {
        TalentAuthActivity activity = pickSkill(0);
        RecyclerView labels = activity.findViewById(R.id.accompany_skill_select_recycle);
        for (int label = 0; label < 4; label++) {
            tap(labels, label);
        }
        // three at most: the fourth takes the place of the last one picked
        SimpleTextView next = activity.findViewById(R.id.accompany_skill_auth_next);
        next.performClick();
        ShadowLooper.idleMainLooper();
        Fragment info = activity.getSupportFragmentManager().findFragmentById(R.id.base_container);
        assertTrue(info instanceof AccompanyAuthInfoFragment);
        SimpleTextView submit = activity.findViewById(R.id.accompany_auth_info_submit);
        assertEquals("提交(3/3)", submit.getText());

        // a cover picture, a voice sample and a price; without a decade the form is not complete
        File cover = File.createTempFile("cover", ".jpg");
        Files.write(cover.toPath(), new byte[]{1, 2, 3});
        ArrayList<BaseMedia> picked = new ArrayList<>(Arrays.asList(new ImageMedia("1", cover.getPath())));
        info.onActivityResult(188, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, picked));
        Audio voice = new Audio();
        voice.setUrl("https://voice.example/me.aac");
        voice.setDuration(15400);
        info.onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("data", voice));
        activity.findViewById(R.id.accompany_auth_info_price).performClick();
        EditText price = activity.findViewById(R.id.accompany_dialog_edit_price_price);
        price.setText("30");
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(submit.isEnabled());

        TextView age = activity.findViewById(R.id.accompany_auth_info_age);
        age.performClick();
        // (the wheel's rows have no height under Robolectric's legacy graphics, so it cannot be
        // turned here: the decade is whichever it shows)
        WheelView decades = SessionTimerTest.popupView(activity, R.id.accompany_dialog_age_select_wheel);
        String decade = decades.getSelectedIndexObjext();
        assertTrue(decade, decade.matches("[05-9]0后"));
        SessionTimerTest.popupView(activity, R.id.accompany_dialog_age_select_sure).performClick();
        assertEquals(decade, age.getText().toString());
        assertTrue(submit.isEnabled());

        ((TextView) activity.findViewById(R.id.accompany_auth_info_profile)).setText("爱听故事");
        ((TextView) activity.findViewById(R.id.accompany_auth_info_signature)).setText("你好呀");
        ((TextView) activity.findViewById(R.id.accompany_auth_info_city)).setText("广州");
        submit.performClick();
        assertEquals("陪伴服务单价不能小于50N币", ShadowToast.getTextOfLatestToast());
        api.assertNothingSentTo("/upload/file");

        activity.findViewById(R.id.accompany_auth_info_price).performClick();
        price.setText("60");
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        submit.performClick();
        api.next("/upload/file");
        ApiRecorder.Sent apply = api.next("/company/teacher/v3/apply");
        assertEquals(decade.replace("后", ""), apply.fields.get("age"));
        assertEquals("60", apply.fields.get("price"));
        assertEquals("1", apply.fields.get("skill_id"));
        assertEquals("https://voice.example/me.aac?d=15", apply.fields.get("voice"));
        assertEquals("广州", apply.fields.get("city"));
        assertEquals("https://img.example/cover.jpg", new JSONArray(apply.fields.get("picture")).getJSONObject(0).getString("url"));
        JSONArray chosen = new JSONObject(apply.fields.get("skill_attribute")).getJSONArray("1");
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < chosen.length(); i++) {
            ids.add(chosen.getInt(i));
        }
        assertEquals(new HashSet<>(Arrays.asList(11, 12, 14)), ids);
        ApiAnswers.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.base_container) instanceof AccompanyAuthFinishFragment);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theFormIsCompleteWhenThePriceIsEnteredLast() throws Exception {
        TalentAuthActivity activity = pickSkill(0);
        tap(activity.findViewById(R.id.accompany_skill_select_recycle), 0);
        activity.findViewById(R.id.accompany_skill_auth_next).performClick();
        ShadowLooper.idleMainLooper();
        Fragment info = activity.getSupportFragmentManager().findFragmentById(R.id.base_container);
        ArrayList<BaseMedia> picked = new ArrayList<>(Arrays.asList(new ImageMedia("1", File.createTempFile("cover", ".jpg").getPath())));
        info.onActivityResult(188, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, picked));
        Audio voice = new Audio();
        voice.setUrl("https://voice.example/me.aac");
        info.onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("data", voice));
        activity.findViewById(R.id.accompany_auth_info_age).performClick();
        SessionTimerTest.popupView(activity, R.id.accompany_dialog_age_select_sure).performClick();

        // the price last, committed with the keyboard's done key
        activity.findViewById(R.id.accompany_auth_info_price).performClick();
        EditText price = activity.findViewById(R.id.accompany_dialog_edit_price_price);
        price.setText("60");
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(activity.findViewById(R.id.accompany_auth_info_submit).isEnabled());
    }
}
