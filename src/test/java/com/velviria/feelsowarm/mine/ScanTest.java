package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.mine.activity.ArticleEditingScanCodeActivity;
import com.velviria.feelsowarm.mine.activity.ScanCodeActivity;
import com.velviria.feelsowarm.mine.activity.ScanCodeLoginActivity;
import com.velviria.feelsowarm.mine.activity.WebViewActivity;
import com.velviria.feelsowarm.mine.fragment.DraftArticleFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/**
 * Scanning QR codes against the API stand-in: an article draft edited on the PC after scanning the
 * site's login code; a talent joining a guild from the account page's scan, which opens the
 * web container with the guild's page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** The camera reads the code: the scanner answers its caller with the text. */
    private Activity scan(Activity caller, Activity scanner, String text) {
        assertTrue(String.valueOf(scanner), scanner instanceof ScanCodeActivity);
        shadowOf(caller).receiveResult(scanner.getIntent(), Activity.RESULT_OK, new Intent().putExtra("key_result_", text));
        return run.next(caller);
    }

    @Test
    public void anArticleDraftIsOpenedOnThePcByScanningItsLoginCode() {
        Store.User me = run.store.createUser("13800001001", "南栀", 0);
        me.type = 2;
        Store.Draft draft = run.store.addDraft(me.id, "article", "夏夜的风", "写给晚归的人");
        String token = run.store.issueScanLogin();
        run.signIn(me.phone, me.name);
        Activity main = MinePageTest.openMe(run);
        Activity drafts = run.tap(main, R.id.mine_caogao_container);
        RecyclerView articles = null;
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) drafts).getSupportFragmentManager().getFragments()) {
            if (f instanceof DraftArticleFragment) {
                articles = f.getView().findViewById(R.id.mine_caogao_container_rv);
            }
        }
        RecyclerView list = articles;
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1);
        AppRun.settle();

        ArticleEditingScanCodeActivity editOnPc = run.tap(drafts, list.getLayoutManager().findViewByPosition(0));
        Activity scanner = run.tap(editOnPc, R.id.mine_activity_article_editing_scan_code_comfirm);
        ScanCodeLoginActivity confirm = (ScanCodeLoginActivity) scan(editOnPc, scanner, token);
        run.tap(confirm, R.id.mine_activity_scan_code_login_comfirm);
        AppRun.waitFor(() -> "登录成功".equals(AppRun.lastToast()));

        Store.ScanLogin login = run.store.scanLogin(token);
        assertEquals(me.id, login.userId);
        assertEquals("article", login.objType);
        assertEquals(String.valueOf(draft.id), login.objId);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void aUsedCodeLogsNothingIn() {
        Store.User me = run.store.createUser("13800001002", "阿树", 0);
        Store.User other = run.store.createUser("13800001003", "晚风", 0);
        run.store.addDraft(me.id, "article", "夏夜的风", "");
        String token = run.store.issueScanLogin();
        run.store.scanLogin(token).userId = other.id;
        run.signIn(me.phone, me.name);
        Activity main = MinePageTest.openMe(run);
        ScanCodeLoginActivity confirm = run.show(new Intent(main, ScanCodeLoginActivity.class)
                .putExtra("key_data_token_", token).putExtra("key_article_data", new com.velviria.feelsowarm.base.bean.DetailModel.Article()));
        run.tap(confirm, R.id.mine_activity_scan_code_login_comfirm);
        AppRun.waitFor(() -> "登录失败".equals(AppRun.lastToast()));
        assertEquals(other.id, run.store.scanLogin(token).userId);
    }

    @Test
    public void aTalentJoinsAGuildFromTheAccountPagesScan() {
        Store.User me = run.store.createUser("13800001004", "小暖", 0);
        me.type = 2;
        run.signIn(me.phone, me.name);
        Activity main = MinePageTest.openMe(run);
        Activity settings = run.tap(main, R.id.mine_user_infor_setting);
        Activity account = run.tap(settings, R.id.mine_setting_account_manage);
        Activity scanner = run.tap(account, R.id.mine_account_manage_join_the_guild);
        String guild = run.server.url() + "/guild/join?id=7";

        Activity web = scan(account, scanner, "wc_union#" + guild);
        assertTrue(String.valueOf(web), web instanceof WebViewActivity);
        String url = web.getIntent().getStringExtra("content_");
        assertTrue(url, url.startsWith(guild + "&u_t="));
        assertTrue(url, url.endsWith(me.token));
        assertNull(run.next(account));
    }
}
