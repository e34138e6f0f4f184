package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.mine.activity.DraftActivity;
import com.velviria.feelsowarm.mine.fragment.DraftArticleFragment;
import com.velviria.feelsowarm.mine.fragment.DraftAudioFragment;
import com.velviria.feelsowarm.mine.fragment.DraftPlaybackFragment;
import com.velviria.feelsowarm.mine.fragment.DraftVideoFragment;
import com.velviria.feelsowarm.mine.fragment.ReplayItemFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.Store;

/**
 * Me › 草稿箱 and Me › 我的回放 against the API stand-in: the drafts' three tabs list the
 * user's article and video drafts and unpublished recordings; a recording sent for review moves
 * from 未发布 to 审核中, and a published one shows who listened.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsAndReplaysTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private static RecyclerView list(Activity screen, Class<? extends Fragment> type, int id) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView replays(Activity screen, int index) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof ReplayItemFragment && f.getArguments().getInt("index") == index) {
                return f.getView().findViewById(R.id.base_list_rv);
            }
        }
        throw new AssertionError("no replay tab " + index);
    }

    @Test
    public void theDraftsShowArticlesRecordingsAndVideosKeptAsDrafts() {
        Store.User me = run.store.createUser("13800000701", "南栀", 0);
        me.type = 2;
        run.store.addDraft(me.id, "article", "夏夜的风", "写给晚归的人");
        run.store.addDraft(me.id, "video", "海边日落", "");
        run.store.addPlayback(me.id, "周五夜谈", "", 3725);
        run.store.addPlayback(me.id, "已发布的", "", 60).state = "checked";
        run.signIn(me.phone, me.name);
        Activity main = run.open("NL://mine/main");

        DraftActivity drafts = run.tap(main, R.id.mine_caogao_container);
        assertNotNull(((AppCompatActivity) drafts).getSupportActionBar());
        RecyclerView articles = list(drafts, DraftArticleFragment.class, R.id.mine_caogao_container_rv);
        AppRun.waitFor(() -> "夏夜的风".equals(title(articles, R.id.mine_draft_article_title)));
        assertEquals("写给晚归的人", MinePageTest.row(articles, 0, R.id.mine_draft_article_subtitle));
        TabLayout tabs = drafts.findViewById(R.id.mine_caogao_tablayout);
        tabs.getTabAt(1).select();
        RecyclerView playbacks = list(drafts, DraftPlaybackFragment.class, R.id.mine_caogao_container_rv);
        AppRun.waitFor(() -> "周五夜谈".equals(title(playbacks, R.id.mine_caogao_playback_title)));
        assertEquals(1, playbacks.getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        RecyclerView videos = list(drafts, DraftVideoFragment.class, R.id.mine_caogao_container_rv);
        AppRun.waitFor(() -> "海边日落".equals(title(videos, R.id.mine_caogao_video_title)));
    }

    @Test
    public void aRecordingsTabNotYetShownTakesAnEventWithoutFailing() {
        Store.User me = run.store.createUser("13800000703", "小满", 0);
        me.type = 2;
        run.signIn(me.phone, me.name);
        Activity drafts = run.tap(run.open("NL://mine/main"), R.id.mine_caogao_container);
        DraftAudioFragment audios = new DraftAudioFragment();
        audios.setUserVisibleHint(false);
        ((FragmentActivity) drafts).getSupportFragmentManager().beginTransaction().add(audios, "audios").commitNow();

        EventBusUtils.postCodeEvent(1);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertFalse(item.msg, item.msg.contains("DraftAudioFragment"));
        }
    }

    /** The text of the first row's view, or null while the list shows no row. */
    private static String title(RecyclerView list, int id) {
        AppRun.settle();
        android.view.View row = list.getAdapter() == null ? null : list.getLayoutManager().findViewByPosition(0);
        return row == null || row.findViewById(id) == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aRecordingSentForReviewMovesToCheckingAndAPublishedOneShowsItsListeners() {
        Store.User me = run.store.createUser("13800000702", "阿光", 0);
        me.type = 2;
        Store.Playback published = run.store.addPlayback(me.id, "上周的歌", "", 125);
        published.state = "checked";
        run.store.addListener(published, "10");
        run.store.addListener(published, "11");
        Store.Playback recording = run.store.addPlayback(me.id, "周五夜谈", "", 3725);
        run.signIn(me.phone, me.name);
        Activity main = run.open("NL://mine/main");

        Activity replays = run.tap(main, R.id.mine_replay_container);
        RecyclerView origin = replays(replays, 0);
        AppRun.waitFor(() -> "周五夜谈".equals(title(origin, R.id.mine_replay_item_title)));
        assertEquals("01:02:05", MinePageTest.row(origin, 0, R.id.mine_replay_item_duration));

        run.tap(replays, origin.getLayoutManager().findViewByPosition(0).findViewById(R.id.mine_replay_item_status));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.accompany_dialog_user_close_tips_ok).performClick();
        AppRun.waitFor(() -> "checking".equals(recording.state));
        AppRun.waitFor(() -> title(origin, R.id.mine_replay_item_title) == null);

        TabLayout tabs = replays.findViewById(R.id.mine_favorite_tablayout);
        tabs.getTabAt(2).select();
        RecyclerView checked = replays(replays, 2);
        AppRun.waitFor(() -> "上周的歌".equals(title(checked, R.id.mine_replay_item_title)));
        assertEquals("2人听过", MinePageTest.row(checked, 0, R.id.mine_replay_item_status));
        assertEquals("审核中(1)", String.valueOf(tabs.getTabAt(1).getText()));

        // the list of what is under review, as the replays page shows it when opened again
        Activity again = run.tap(main, R.id.mine_replay_container);
        ((TabLayout) again.findViewById(R.id.mine_favorite_tablayout)).getTabAt(1).select();
        RecyclerView checking = replays(again, 1);
        AppRun.waitFor(() -> "周五夜谈".equals(title(checking, R.id.mine_replay_item_title)));
        assertEquals("审核中", MinePageTest.row(checking, 0, R.id.mine_replay_item_status));
    }
}
