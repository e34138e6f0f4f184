package com.velviria.feelsowarm.pingli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.main.MainActivity;
import com.velviria.feelsowarm.pingli.activity.PingliAnswerActivity;
import com.velviria.feelsowarm.pingli.activity.PingliDetailActivity;
import com.velviria.feelsowarm.pingli.activity.PingliRankListActivity;
import com.velviria.feelsowarm.pingli.activity.ReleasePingliActivity;
import com.velviria.feelsowarm.pingli.fragment.MainFragment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;
import oms.mmc.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Call;
import server.Store;

/**
 * A judgement as the app reaches it, through the stand-in: the link /judgment?id= opens it
 * with its sides' shares and viewpoints; the user takes a side, posts a viewpoint on it and lands on
 * its answer page, which pages on to the next answer; from the push action a viewpoint is supported,
 * its chosen comments show and a comment is written in its sheet; the ranking orders those who posted
 * by the support they got.
 */
@RunWith(RobolectricTestRunner.class)
public class JudgementTest {

    private AppRun run;
    private Store.Judgement judgement;
    private Store.Viewpoint nanzhisView;
    private Store.User wanfeng, nanzhi;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        Store store = run.store;
        wanfeng = store.createUser("13900000001", "晚风", 2);
        nanzhi = store.createUser("13900000002", "南栀", 2);
        judgement = store.addJudgement(wanfeng.id, "异地恋该不该坚持？", "在一起三年，异地一年了", "分开吧", "坚持下去");
        store.takeSide(judgement, nanzhi.id, 1);
        nanzhisView = store.addViewpoint(judgement, nanzhi.id, 1, "距离不是问题，心在一起就好");
        run.signIn("13800138000", "小明");
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    /** The main screen started for an intent (a link or a tapped push), and the page it routes to. */
    private Activity route(Intent intent) {
        Activity main = run.show(intent.setClass(run.app, MainActivity.class));
        main.onWindowFocusChanged(true);
        return run.next(main);
    }

    private Activity openByLink() {
        return route(new Intent().setData(Uri.parse("feelsowarm://app/judgment?id=" + judgement.id)));
    }

    @Test
    public void aLinkOpensTheJudgementWhereASideIsTakenAndAViewpointPostedOnIt() {
        Activity detail = openByLink();
        assertTrue(detail instanceof PingliDetailActivity);
        assertEquals("在一起三年，异地一年了", AppRun.text(detail, R.id.pingli_detail_content));
        assertEquals("0%", AppRun.text(detail, R.id.pingli_detail_fandui_percent));
        assertEquals("100%", AppRun.text(detail, R.id.pingli_detail_zhichi_percent));
        assertEquals("距离不是问题，心在一起就好", AppRun.text(detail, R.id.pingli_detail_title));

        run.tap(detail, R.id.pingli_detail_fandui);                    // 分开吧: the red side

        Store.User me = run.store.userByPhone("13800138000");
        assertEquals(-1, run.store.sideOf(judgement, me.id));
        assertEquals("50%", AppRun.text(detail, R.id.pingli_detail_fandui_percent));
        assertEquals(View.GONE, detail.findViewById(R.id.pingli_detail_fandui_or_zancheng).getVisibility());
        assertEquals("我支持分开吧，说说我的观点", AppRun.text(detail, R.id.pingli_detail_do_comment));

        run.tap(detail, R.id.pingli_detail_do_comment);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.comment_editor_input)).setText("长痛不如短痛");
        editor.findViewById(R.id.comment_editor_send).performClick();
        Activity answer = run.next(detail);

        Store.Viewpoint mine = run.store.viewpoints(judgement).get(0);
        assertEquals("长痛不如短痛", mine.content);
        assertEquals(-1, mine.side);
        assertTrue(answer instanceof PingliAnswerActivity);
        assertEquals("长痛不如短痛", AppRun.text(answer, R.id.pingli_answer_content));
        VerticalViewPager pages = answer.findViewById(R.id.pingli_answer_vertical_viewpager);
        assertEquals(2, pages.getAdapter().getCount());                 // the next answer: 南栀's
    }

    @Test
    public void fromThePushAViewpointIsSupportedAndCommentedOn() {
        Store.ItemComment chosen = run.store.addItemComment(5, String.valueOf(nanzhisView.id), wanfeng.id, "说得好", 0, null);
        run.store.togglePraise(nanzhi.id, 0, String.valueOf(chosen.id));
        Activity detail = route(new Intent().putExtra("data", "system_push").putExtra("data1", "judgement")
                .putExtra("data2", String.valueOf(judgement.id)));
        assertTrue(detail instanceof PingliDetailActivity);

        View row = ((RecyclerView) detail.findViewById(R.id.pingli_detail_rv)).getChildAt(0);
        row.findViewById(R.id.pingli_detail_item_up).performClick();
        AppRun.settle();
        Store.User me = run.store.userByPhone("13800138000");
        assertEquals(1, run.store.supportOf(nanzhisView, me.id));
        assertEquals("1", ((TextView) row.findViewById(R.id.pingli_detail_item_up_num)).getText().toString());

        Activity answer = run.tap(detail, row);
        assertEquals("距离不是问题，心在一起就好", AppRun.text(answer, R.id.pingli_answer_content));
        assertEquals("说得好", AppRun.text(answer, R.id.pingli_comment_item_content));   // the chosen comment

        run.tap(answer, R.id.pingli_answer_do_comment);
        DialogFragment sheet = null;
        for (Fragment fragment : ((FragmentActivity) answer).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                sheet = (DialogFragment) fragment;
            }
        }
        Dialog dialog = sheet.getDialog();
        dialog.findViewById(R.id.comment_place_holder).performClick();
        ((EditText) dialog.findViewById(R.id.comment_input)).setText("同意");
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.settle();

        assertEquals("同意", run.store.itemComments(5, String.valueOf(nanzhisView.id)).get(0).content);
        View first = ((ViewGroup) dialog.findViewById(R.id.base_list_rv)).getChildAt(0);
        assertEquals("同意", ((TextView) first.findViewById(R.id.comment_item_content)).getText().toString());
    }

    @Test
    public void aViewpointWrittenForANewJudgementKeepsToItsEightCharacters() {
        Activity form = run.show(new Intent(run.app, ReleasePingliActivity.class));
        Activity editor = run.tap(form, R.id.release_pingli_red_theme_container);
        ((EditText) editor.findViewById(R.id.pingli_release_edit_content)).setText("异地恋真的太辛苦了吧");
        run.tap(editor, R.id.pingli_release_confirm);
        assertEquals("异地恋真的太辛苦", PreferencesUtil.get(editor, "edittexttextred", ""));
    }

    @Test
    public void aHomeListPageThatFailedToLoadIsAskedForAgain() {
        List<String> asked = new CopyOnWriteArrayList<>();
        run.server.on("GET", "/judge/list", c -> {
            asked.add(c.param("page"));
            if (asked.size() == 2) {
                throw Call.fail(500, "服务器忙");
            }
            JsonArray list = new JsonArray();
            for (int i = 0; i < 20; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("title", "评理" + i);
                list.add(row);
            }
            JsonObject json = Call.ok();
            json.add("list", list);
            return json;
        });
        FragmentActivity host = run.show(new Intent(run.app, ReleasePingliActivity.class));
        MainFragment home = new MainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        AppRun.settle();
        SmartRefreshLayout refresh = home.getView().findViewById(R.id.base_list_refresh);

        home.onLoadMore(refresh);                                       // page 2 fails
        AppRun.settle();
        home.onLoadMore(refresh);
        AppRun.settle();
        assertEquals(Arrays.asList("1", "2", "2"), asked);
    }

    @Test
    public void anAnswerThatDidNotLoadTakesTapsOnItsButtonsWithoutFailing() {
        Activity answer = run.show(new Intent(run.app, PingliAnswerActivity.class).putExtra("judge_id", 999));
        for (int id : new int[]{R.id.pingli_answer_follow_button, R.id.pingli_answer_more_comment,
                R.id.pingli_answer_common_comment_up, R.id.pingli_answer_common_comment_down,
                R.id.pingli_answer_do_comment}) {
            answer.findViewById(id).performClick();
        }
        AppRun.settle();
        assertTrue(((FragmentActivity) answer).getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogFragment));
    }

    @Test
    public void anAnswerOpenedAgainShowsItsNextAnswerOnce() {
        Store.Viewpoint wanfengsView = run.store.addViewpoint(judgement, wanfeng.id, -1, "早点放手");
        Intent intent = new Intent(run.app, PingliAnswerActivity.class).putExtra("judge_id", wanfengsView.id);
        run.show(intent).finish();
        Activity again = run.show(intent);
        VerticalViewPager pages = again.findViewById(R.id.pingli_answer_vertical_viewpager);
        assertEquals(2, pages.getAdapter().getCount());
    }

    @Test
    public void theRankingOrdersThoseWhoPostedByTheSupportTheyGot() {
        Store.Viewpoint wanfengsView = run.store.addViewpoint(judgement, wanfeng.id, -1, "早点放手");
        run.store.takeSide(judgement, wanfeng.id, -1);
        run.store.supportViewpoint(nanzhisView, wanfeng.id, 1);
        run.store.supportViewpoint(wanfengsView, nanzhi.id, -1);
        Activity detail = openByLink();

        Activity ranking = run.tap(detail, R.id.pingli_detail_reward_users);

        assertTrue(ranking instanceof PingliRankListActivity);
        RecyclerView list = ranking.findViewById(R.id.pingli_ranklist);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("南栀", ((TextView) list.getChildAt(0).findViewById(R.id.pingli_ranklist_username)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.pingli_ranklist_item_up_num)).getText().toString());
        assertEquals("晚风", ((TextView) list.getChildAt(1).findViewById(R.id.pingli_ranklist_username)).getText().toString());
    }
}
