package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.mine.activity.TalentAuthActivity;
import com.velviria.feelsowarm.mine.activity.TalentAuthSuccessActivity;
import com.velviria.feelsowarm.mine.activity.UserDataActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import server.Store;

/**
 * Editing one's profile from the Me page's avatar and applying to be a talent from
 * Me › 设置 › 账号管理 › 达人认证, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndTalentTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** Types the text into the edit page the row opened and confirms it. */
    private void edit(Activity from, int row, String text) {
        Activity editor = run.tap(from, row);
        ((EditText) editor.findViewById(R.id.mine_release_edit_content)).setText(text);
        editor.findViewById(R.id.mine_release_edit_confirm).performClick();
        AppRun.settle();
        shadowOf(from).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppRun.settle();
    }

    @Test
    public void aNewNameAndSignatureAreSavedAndShownOnTheMePage() {
        Store.User me = run.store.createUser("13800000801", "南栀", 0);
        me.birthday = 631123200L;
        run.signIn(me.phone, me.name);
        // by route: after the main screen's daily reset, saving the profile reads a string where the
        // reset put a boolean (two hidden preference keys that both read "" here) and fails
        Activity main = run.open("NL://mine/main");

        UserDataActivity profile = run.tap(main, R.id.mine_infor_usericon);
        AppRun.waitFor(() -> "南栀".equals(AppRun.text(profile, R.id.mine_nickname_text)));
        assertEquals(String.valueOf(me.wfId), AppRun.text(profile, R.id.mine_setting_wf_id));
        edit(profile, R.id.mine_setting_nickname, "晚风");
        edit(profile, R.id.mine_setting_signature, "每晚十点见");
        assertEquals("晚风", AppRun.text(profile, R.id.mine_nickname_text));

        ((android.view.ViewGroup) profile.findViewById(R.id.user_data_title_bar)).getChildAt(2).performClick();
        AppRun.waitFor(() -> "晚风".equals(me.name));
        assertEquals("每晚十点见", me.description);
        AppRun.waitFor(profile::isFinishing);
        AppRun.waitFor(() -> "晚风".equals(AppRun.text(main, R.id.mine_infor_username)));
    }

    private static String photo(File dir, String name) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Picks the photo for the frame: the picker's answer as Boxing gives it. */
    private void pick(TalentAuthActivity form, int frame, String path) {
        form.findViewById(frame).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        ArrayList<BaseMedia> medias = new ArrayList<>();
        medias.add(new ImageMedia(String.valueOf(path.hashCode()), path));
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, medias));
        AppRun.settle();
    }

    @Test
    public void anOrdinaryUserAppliesToBeATalentAndWaitsForTheReview() throws Exception {
        Store.User me = run.signIn("13800000802", "阿树");
        Activity main = MinePageTest.openMe(run);
        Activity settings = run.tap(main, R.id.mine_user_infor_setting);
        Activity account = run.tap(settings, R.id.mine_setting_account_manage);
        TalentAuthActivity form = run.tap(account, R.id.mine_account_manage_talent_auth);

        ((EditText) form.findViewById(R.id.mine_talent_auth_truename)).setText("李阿树");
        ((EditText) form.findViewById(R.id.mine_talent_auth_idcard_text)).setText("11010119900307001X");
        run.tap(form, R.id.mine_talent_auth_submit);
        assertEquals("请先同意服务协议", AppRun.lastToast());

        File dir = form.getCacheDir();
        pick(form, R.id.mine_talent_auth_front_idcard, photo(dir, "front.png"));
        pick(form, R.id.mine_talent_auth_reverse_idcard, photo(dir, "reverse.png"));
        pick(form, R.id.mine_talent_auth_hand_front_idcard, photo(dir, "hand.png"));
        ((CheckBox) form.findViewById(R.id.mine_talent_auth_check_box)).setChecked(true);
        Activity done = run.tap(form, R.id.mine_talent_auth_submit);
        assertTrue(String.valueOf(done), done instanceof TalentAuthSuccessActivity);
        assertEquals("提交成功，请等待审核", AppRun.lastToast());

        Store.TalentApplication application = run.store.talentApplication(me.id);
        assertEquals("李阿树", application.trueName);
        assertEquals(3, application.photos.size());
        assertEquals(3, me.type);
        run.tap(done, R.id.activity_talent_auth_success_comfirm);
        assertTrue(done.isFinishing());
    }
}
