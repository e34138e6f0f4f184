package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.accompany.activity.AccompanyItemTypeActivity;
import com.velviria.feelsowarm.accompany.model.AccompanyListV2Model;
import com.velviria.feelsowarm.accompany.ui.NormalDisplayActivity;
import com.velviria.feelsowarm.accompany.util.SkillAuthUploader;
import com.velviria.feelsowarm.accompany.widget.AccompanyTopView;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.user.ApiRecorder;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.OkHttpClient;

/**
 * A companion's pages: the companions of one skill, a companion's card as visitors and the
 * companion see it and the companion editing their profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccompanyTestApp.class)
public class CompanionProfileTest {

    static final String TEACHER = "{\"code\":200,\"user_id\":\"7\",\"user_name\":\"小暖\",\"price\":30,\"happy_num\":12,\"happy_rate\":\"98%\""
            + ",\"voice\":\"https://v.example/7.aac?d=12\",\"age\":\"90\",\"city\":\"广州\",\"signature\":\"你好呀\",\"introduction\":\"爱听故事\""
            + ",\"picture\":[{\"url\":\"https://img.example/7.jpg\"}],\"teacherClassify\":["
            + "{\"skill_id\":1,\"skill_name\":\"聊天\",\"color\":\"#FF8800\",\"introduce\":\"陪你说说话\"},"
            + "{\"skill_id\":2,\"skill_name\":\"情感\",\"color\":\"#3388FF\"}]}";

    private final OkHttpClient appClient = OkGo.getInstance().getOkHttpClient();
    private ApiRecorder api;

    @After
    public void tearDown() {
        SkillAuthUploader.reset();
        CallTimeoutTest.reset(appClient);
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens companion 7's card the way lists, dynamics and homes do, signed in as user. */
    private NormalDisplayActivity openCard(String user) throws InterruptedException {
        api = CallTimeoutTest.companyApi(user).answer("/company/teacher/v2/7", TEACHER);
        FragmentActivity host = CallTimeoutTest.open(FragmentActivity.class, null);
        ServiceRouter.getService(AccompanyService.class).openAccompanyHomeActivity(host, "7");
        Intent card = started(host, NormalDisplayActivity.class);
        assertEquals(4, card.getIntExtra("from", -1));
        NormalDisplayActivity screen = CallTimeoutTest.open(NormalDisplayActivity.class, card);
        assertEquals("homepage", api.next("/company/teacher/v2/7").fields.get("action"));
        return screen;
    }

    @Test
    public void aSkillIconListsThatSkillsCompanionsAndARowOpensTheirCard() throws InterruptedException {
        api = CallTimeoutTest.companyApi()
                .answer("/company/index/skill", "{\"code\":200,\"list\":[{\"id\":1,\"name\":\"聊天\"},{\"id\":3,\"name\":\"恋爱\"}]}")
                .answer("/company/v2/index", "{\"code\":200,\"list\":["
                        + "{\"user_id\":\"7\",\"user_name\":\"小暖\",\"age\":\"95\",\"city\":\"广州\",\"price\":30,\"voice\":\"https://v.example/7.aac?d=12\",\"teacherClassify\":[]},"
                        + "{\"user_id\":\"8\",\"user_name\":\"阿光\",\"age\":\"90\",\"city\":\"深圳\",\"price\":50,\"voice\":\"https://v.example/8.aac?d=9\",\"teacherClassify\":[]}]}");
        // the skill icons of the 陪聊 tab's header
        FragmentActivity home = CallTimeoutTest.open(FragmentActivity.class, null);
        AccompanyTopView top = new AccompanyTopView(home);
        home.setContentView(top);
        api.next("/company/index/skill");
        RecyclerView icons = top.findViewById(R.id.accompany_type_recycler);
        BaseQuickAdapter<?, ?> iconAdapter = (BaseQuickAdapter<?, ?>) icons.getAdapter();
        iconAdapter.getOnItemClickListener().onItemClick(iconAdapter, icons, 1);

        AccompanyItemTypeActivity skill = CallTimeoutTest.open(AccompanyItemTypeActivity.class, started(home, AccompanyItemTypeActivity.class));
        ApiRecorder.Sent list = api.next("/company/v2/index");
        assertEquals("3", list.fields.get("skill_id"));
        assertEquals("1", list.fields.get("page"));
        skill.createPresenter().requestAccompanyType(3, 2, 1, false);
        ApiRecorder.Sent filtered = api.next("/company/v2/index");
        assertEquals("2", filtered.fields.get("attribute_id"));
        assertEquals("1", filtered.fields.get("gender"));
        RecyclerView rows = skill.findViewById(R.id.itemTypeRv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        assertEquals("小暖", ((AccompanyListV2Model.ListBeanX) adapter.getData().get(0)).getUser_name());
        assertEquals("阿光", ((AccompanyListV2Model.ListBeanX) adapter.getData().get(1)).getUser_name());

        adapter.getOnItemClickListener().onItemClick(adapter, rows, 1);
        Intent card = started(skill, NormalDisplayActivity.class);
        assertEquals(4, card.getIntExtra("from", -1));
        assertEquals("8", card.getBundleExtra("args").getString("user_id"));
    }

    @Test
    public void theCardShowsTheCompanionToVisitorsAndLetsTheCompanionManageIt() throws InterruptedException {
        NormalDisplayActivity card = openCard(CallTimeoutTest.ME);
        assertEquals("小暖", text(card, R.id.accompany_live_info_name));
        assertEquals("30N币/15分钟", text(card, R.id.accompany_live_info_price));
        assertEquals("12人开心 | 开心率98%", text(card, R.id.accompany_live_info_happy_count));
        assertEquals("聊天/情感", text(card, R.id.accompany_live_info_skill));
        assertEquals("12s", text(card, R.id.accompany_live_info_duration));
        assertEquals("陪你说说话", text(card, R.id.accompany_chat_tv));
        assertEquals(View.VISIBLE, card.findViewById(R.id.accompany_skill_chat).getVisibility());
        assertEquals("邀约", ((SimpleTextView) card.findViewById(R.id.accompany_live_info_show_dialog)).getText());
        assertEquals(View.VISIBLE, card.findViewById(R.id.accompany_live_info_im).getVisibility());

        // the companion's own card: no private letter, and the button opens the profile editor
        CallTimeoutTest.reset(appClient);
        card = openCard(CallTimeoutTest.COMPANION);
        assertEquals("管理", ((SimpleTextView) card.findViewById(R.id.accompany_live_info_show_dialog)).getText());
        assertEquals(View.GONE, card.findViewById(R.id.accompany_live_info_im).getVisibility());
        card.findViewById(R.id.accompany_live_info_show_dialog).performClick();
        Intent edit = started(card, NormalDisplayActivity.class);
        assertEquals(0, edit.getIntExtra("from", -1));
        assertEquals("7", edit.getBundleExtra("args").getString("user_id"));
    }

    @Test
    public void editingMyProfileSendsOnlyWhatChangedAndNoPriceUnderFifty() throws InterruptedException {
        api = CallTimeoutTest.companyApi(CallTimeoutTest.COMPANION).answer("/company/teacher/v2/7", TEACHER.replace("\"price\":30", "\"price\":60"));
        FragmentActivity settings = CallTimeoutTest.open(FragmentActivity.class, null);
        ServiceRouter.getService(AccompanyService.class).openAccompanyEditInfoActivity(settings, CallTimeoutTest.COMPANION);
        NormalDisplayActivity editor = CallTimeoutTest.open(NormalDisplayActivity.class, started(settings, NormalDisplayActivity.class));
        api.next("/company/teacher/v2/7");
        assertEquals("90后", text(editor, R.id.accompany_auth_info_age));
        assertEquals("12s", text(editor, R.id.accompany_auth_info_audio));
        assertEquals("广州", text(editor, R.id.accompany_auth_info_city));
        assertEquals("你好呀", text(editor, R.id.accompany_auth_info_signature));
        assertEquals("爱听故事", text(editor, R.id.accompany_auth_info_profile));
        assertTrue(text(editor, R.id.accompany_auth_info_price).startsWith("60 N币"));

        View submit = editor.findViewById(R.id.accompany_auth_info_submit);
        EditText price = editor.findViewById(R.id.accompany_dialog_edit_price_price);
        editor.findViewById(R.id.accompany_auth_info_price).performClick();
        price.setText("40");
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        submit.performClick();
        assertEquals("陪伴服务单价不能小于50N币", ShadowToast.getTextOfLatestToast());
        api.assertNothingSentTo("/company/teacher/7");

        editor.findViewById(R.id.accompany_auth_info_price).performClick();
        price.setText("80");
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((TextView) editor.findViewById(R.id.accompany_auth_info_city)).setText("深圳");
        submit.performClick();
        ApiRecorder.Sent saved = api.next("/company/teacher/7");
        assertEquals("80", saved.fields.get("price"));
        assertEquals("深圳", saved.fields.get("city"));
        assertNull(saved.fields.get("age"));
        assertNull(saved.fields.get("signature"));
        assertNull(saved.fields.get("introduction"));
        assertNull(saved.fields.get("voice"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aPictureAddedWhenMyProfileFailedToLoadIsSaved() throws Exception {
        api = CallTimeoutTest.companyApi(CallTimeoutTest.COMPANION).answer("/company/teacher/v2/7", null)
                .answer("/upload/file", "{\"code\":200,\"url\":\"https://img.example/new.jpg\"}");
        FragmentActivity settings = CallTimeoutTest.open(FragmentActivity.class, null);
        ServiceRouter.getService(AccompanyService.class).openAccompanyEditInfoActivity(settings, CallTimeoutTest.COMPANION);
        NormalDisplayActivity editor = CallTimeoutTest.open(NormalDisplayActivity.class, started(settings, NormalDisplayActivity.class));
        api.next("/company/teacher/v2/7");

        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ArrayList<BaseMedia> picked = new ArrayList<>(Arrays.asList(new ImageMedia("1", picture.getPath())));
        editor.getSupportFragmentManager().getFragments().get(0)
                .onActivityResult(188, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, picked));
        editor.findViewById(R.id.accompany_auth_info_price).performClick();
        EditText price = editor.findViewById(R.id.accompany_dialog_edit_price_price);
        price.setText("60");
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((TextView) editor.findViewById(R.id.accompany_auth_info_signature)).setText("你好呀");
        ((TextView) editor.findViewById(R.id.accompany_auth_info_city)).setText("广州");
        editor.findViewById(R.id.accompany_auth_info_submit).performClick();
        api.next("/upload/file");
        ApiRecorder.Sent saved = api.next("/company/teacher/7");
        assertEquals("https://img.example/new.jpg", new JSONArray(saved.fields.get("picture")).getJSONObject(0).getString("url"));
        assertTrue(editor.isFinishing());
    }
}
