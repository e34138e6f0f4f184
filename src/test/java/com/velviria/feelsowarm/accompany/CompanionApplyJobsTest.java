package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.accompany.dialog.AccompanyMoreDialogFragment;
import com.velviria.feelsowarm.accompany.fragment.AccompanyAuthFinishFragment;
import com.velviria.feelsowarm.accompany.fragment.AccompanyAuthInfoFragment;
import com.velviria.feelsowarm.accompany.fragment.AccompanyAuthSkillFragment;
import com.velviria.feelsowarm.accompany.fragment.AccompanySkillExplainFragment;
import com.velviria.feelsowarm.accompany.ui.NormalDisplayActivity;
import com.velviria.feelsowarm.accompany.ui.TalentAuthActivity;
import com.velviria.feelsowarm.base.bean.Audio;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.mine.activity.MineSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.Store;

/**
 * Becoming a companion, managing the skills and editing the companion profile
 * from the app's own screens through the stand-in; the operator's review is Store's.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionApplyJobsTest {

    private AppRun run;
    private Store.Skill listen;
    private Store.Skill sing;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        CompanionSide.freshInstall(run);
        listen = run.store.addSkill("情感倾听", "", "#FF8AA8");
        run.store.addSkillAttribute(listen, "失恋倾诉");
        run.store.addSkillAttribute(listen, "情绪疏导");
        sing = run.store.addSkill("哄睡唱歌", "", "#7EC8FF");
        run.store.addSkillAttribute(sing, "睡前故事");
        run.store.addSkillAttribute(sing, "轻声哼唱");
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        CompanionSide.cleanUp();
    }

    private static void tapItem(RecyclerView list, int position) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        adapter.getOnItemClickListener().onItemClick(adapter, list, position);
        AppRun.settle();
    }

    private static void tapChild(RecyclerView list, int position, int childId) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        adapter.getOnItemChildClickListener().onItemChildClick(adapter, list.findViewHolderForAdapterPosition(position).itemView.findViewById(childId), position);
        AppRun.settle();
    }

    /** What the picker hands back for a picture the user chose. */
    private static Intent picked(String name) throws Exception {
        File picture = File.createTempFile(name, ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        ArrayList<BaseMedia> media = new ArrayList<>(Collections.singletonList(new ImageMedia(name, picture.getPath())));
        return new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, media);
    }

    private static Fragment current(FragmentActivity activity) {
        AppRun.settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.base_container);
    }

    @Test
    public void aUserAppliesStepByStepAndTheOperatorMakesThemACompanion() throws Exception {
        run.store.setSkillNeedsCheck(listen, false);
        Store.User me = run.store.createUser("13800000001", "小明", 1);
        run.signIn(me.phone, null);
        FragmentActivity main = CompanionSide.companionTab(run);

        // 陪聊 › more › apply
        run.tap(main, R.id.vFloatContainer);
        AccompanyMoreDialogFragment more = CompanionSide.shown(main, AccompanyMoreDialogFragment.class);
        CompanionSide.look(more.getDialog().getWindow().getDecorView(), "apply-more");
        TalentAuthActivity auth = run.tap(main, more.getDialog().findViewById(R.id.vAccompanyApply));
        assertNotNull("no application screen", auth);

        // 1: real name, ID number and the three ID photos
        Fragment realName = current(auth);
        ((EditText) auth.findViewById(R.id.accompany_talent_auth_truename)).setText("王小明");
        ((EditText) auth.findViewById(R.id.accompany_talent_auth_idcard_text)).setText("11010519491231002X");
        ((CheckBox) auth.findViewById(R.id.accompany_talent_auth_check_box)).setChecked(true);
        realName.onActivityResult(188, Activity.RESULT_OK, picked("front"));
        realName.onActivityResult(1, Activity.RESULT_OK, picked("back"));
        realName.onActivityResult(2, Activity.RESULT_OK, picked("hand"));
        CompanionSide.look(auth, "apply-1-realname");
        run.tap(auth, R.id.accompany_talent_auth_submit);
        AppRun.waitFor(() -> current(auth) instanceof AccompanyAuthSkillFragment);

        // 2: a skill and its labels
        CompanionSide.look(auth, "apply-2-skills");
        tapItem(auth.findViewById(R.id.accompany_skill_select_rcv), 0);
        RecyclerView labels = auth.findViewById(R.id.accompany_skill_select_recycle);
        assertEquals(2, labels.getAdapter().getItemCount());
        tapItem(labels, 1);
        CompanionSide.look(auth, "apply-2-labels");
        run.tap(auth, R.id.accompany_skill_auth_next);
        Fragment info = current(auth);
        assertTrue(String.valueOf(info), info instanceof AccompanyAuthInfoFragment);

        // 3: a cover picture, a voice sample, a price, a decade and words about oneself
        info.onActivityResult(188, Activity.RESULT_OK, picked("cover"));
        Audio voice = new Audio();
        voice.setUrl(run.server.url() + "/files/voice.aac");
        voice.setDuration(15400);
        info.onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("data", voice));
        run.tap(auth, R.id.accompany_auth_info_price);
        EditText price = auth.findViewById(R.id.accompany_dialog_edit_price_price);
        price.setText("60");
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run.tap(auth, R.id.accompany_auth_info_age);
        SessionTimerTest.popupView(auth, R.id.accompany_dialog_age_select_sure).performClick();
        String decade = AppRun.text(auth, R.id.accompany_auth_info_age);
        ((TextView) auth.findViewById(R.id.accompany_auth_info_profile)).setText("爱听故事，也爱讲故事");
        ((TextView) auth.findViewById(R.id.accompany_auth_info_signature)).setText("今晚我陪你");
        ((TextView) auth.findViewById(R.id.accompany_auth_info_city)).setText("广州");
        CompanionSide.look(auth, "apply-3-info");
        run.tap(auth, R.id.accompany_auth_info_submit);
        AppRun.waitFor(() -> current(auth) instanceof AccompanyAuthFinishFragment);

        CompanionSide.look(auth, "apply-finish");
        Map<String, String> form = run.store.application(me.id);
        assertNotNull("no application kept", form);
        assertEquals("王小明", form.get("name"));
        assertEquals("60", form.get("price"));
        assertEquals(String.valueOf(listen.id), form.get("skill_id"));
        assertTrue(form.get("front_img"), form.get("front_img").startsWith(run.server.url() + "/files/"));

        // the operator grants it: the user is a companion with what the form said
        Store.Companion companion = run.store.approveApplication(me.id);
        assertEquals(60, companion.price);
        assertEquals(decade.replace("后", ""), companion.age);
        assertEquals("情绪疏导", companion.attribute);
        assertEquals("今晚我陪你", me.signature);
        assertEquals(1, run.store.teacherProfile(me.id).pictures.size());
    }

    /** A companion signed in, in the settings, opens 编辑陪伴资料. */
    private NormalDisplayActivity editProfile(Store.User companion) {
        run.signIn(companion.phone, null);
        MineSettingActivity settings = run.show(new Intent(run.app, MineSettingActivity.class));
        NormalDisplayActivity edit = run.tap(settings, R.id.mine_setting_company);
        assertNotNull("no profile editor", edit);
        return edit;
    }

    @Test
    public void theCompanionEditsThePriceAndCityOfTheProfile() throws Exception {
        Store.User wan = CompanionSide.companion(run.store, "13900000001", "晚风");
        NormalDisplayActivity edit = editProfile(wan);
        CompanionSide.look(edit, "edit-profile");
        assertEquals("杭州", AppRun.text(edit, R.id.accompany_auth_info_city));
        assertEquals("陪你聊聊天", AppRun.text(edit, R.id.accompany_auth_info_profile));

        run.tap(edit, R.id.accompany_auth_info_price);
        EditText price = edit.findViewById(R.id.accompany_dialog_edit_price_price);
        price.setText("80");
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((TextView) edit.findViewById(R.id.accompany_auth_info_city)).setText("深圳");
        run.tap(edit, R.id.accompany_auth_info_submit);

        assertEquals("保存成功", AppRun.lastToast());
        assertEquals(80, run.store.companion(wan.id).price);
        assertEquals("深圳", run.store.companion(wan.id).city);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void theCompanionAddsASkillAndChoosesItsLabels() throws Exception {
        run.store.setSkillNeedsCheck(sing, false);
        Store.User wan = CompanionSide.companion(run.store, "13900000001", "晚风");
        NormalDisplayActivity edit = editProfile(wan);
        NormalDisplayActivity skills = run.tap(edit, R.id.accompany_auth_info_skill_container);
        assertNotNull("no skill manager", skills);
        RecyclerView list = skills.findViewById(R.id.accompany_skill_manager_rcv);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 2);

        CompanionSide.look(skills, "skills");
        // 哄睡唱歌 is not open yet: asking for it opens it at once (the operator checks none)
        tapChild(list, 1, R.id.accompany_item_skill_manager_card_view);
        assertEquals("open", run.store.teacherSkills(wan.id).get(1).status);

        // back in the manager once more: 哄睡唱歌's labels, where the companion picks 轻声哼唱
        NormalDisplayActivity again = run.tap(edit, R.id.accompany_auth_info_skill_container);
        RecyclerView reloaded = again.findViewById(R.id.accompany_skill_manager_rcv);
        AppRun.waitFor(() -> reloaded.getAdapter().getItemCount() == 2);
        tapChild(reloaded, 1, R.id.accompany_item_skill_manager_child_tags);
        RecyclerView labels = again.findViewById(R.id.accompany_multi_select_recycle);
        tapItem(labels, 1);
        CompanionSide.look(again, "skill-labels");
        run.tap(again, R.id.accompany_skill_multi_save);
        assertEquals("保存成功", AppRun.lastToast());
        Store.TeacherSkill song = run.store.teacherSkills(wan.id).get(1);
        assertEquals(Arrays.asList(run.store.skillAttributes(sing.id).get(1).id), new ArrayList<>(song.attributes));
    }

    @Test
    public void anIntroductionThatFailsToSaveStaysInItsEditor() throws Exception {
        Store.User wan = CompanionSide.companion(run.store, "13900000001", "晚风");
        NormalDisplayActivity skills = run.tap(editProfile(wan), R.id.accompany_auth_info_skill_container);
        RecyclerView list = skills.findViewById(R.id.accompany_skill_manager_rcv);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 2);
        tapChild(list, 0, R.id.accompany_item_skill_explain_tv);
        ((EditText) skills.findViewById(R.id.accompany_skill_explain_edit)).setText("想听你说");
        run.server.stop(); // the network is gone: the save fails
        run.tap(skills, R.id.accompany_skill_explain_confirm_tv);
        assertTrue(String.valueOf(current(skills)), current(skills) instanceof AccompanySkillExplainFragment);
        assertEquals("想听你说", AppRun.text(skills, R.id.accompany_skill_explain_edit));
    }

    @Test
    public void aSkillTitleGivenABackgroundColourDrawsThatBackground() throws Exception {
        Store.User wan = CompanionSide.companion(run.store, "13900000001", "晚风");
        NormalDisplayActivity skills = run.tap(editProfile(wan), R.id.accompany_auth_info_skill_container);
        RecyclerView list = skills.findViewById(R.id.accompany_skill_manager_rcv);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        SimpleTextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accompany_item_skill_manager_title);
        title.setBgColor(Color.RED);
        List<Integer> backgrounds = new ArrayList<>();
        title.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                backgrounds.add(paint.getColor());
            }
        });
        assertEquals(Collections.singletonList(Color.RED), backgrounds);
    }
}
