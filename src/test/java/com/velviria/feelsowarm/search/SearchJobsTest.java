package com.velviria.feelsowarm.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.warmword.activity.WarmWordContentDetailActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/**
 * Search as a user reaches it, through the stand-in: the main screen's search icon opens the search
 * home with the words others searched most, the talents and the rooms on now; a hot word
 * finds rooms, warm words and users by tab, counts as a search, and a warm word opens in full;
 * a found user is followed from the results; a word nothing holds shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private AppRun run;
    private Store.User talent;
    private Store.WarmCard card;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        Store store = run.store;
        talent = store.createUser("13900000001", "晚风", 2);
        talent.type = 2;
        Store.User nanzhi = store.createUser("13900000002", "南栀", 2);
        store.openRoom(talent.id, true, null, "深夜电台", "");
        store.openRoom(nanzhi.id, false, "default", "周末交友厅", "");
        card = store.addWarmCard(talent.id, "warmword", "");
        card.text = "晚安，电台见";
        store.addSearch("电台", nanzhi.id);
        store.addSearch("失眠", nanzhi.id);
        store.addSearch("失眠", talent.id);
        run.signIn("13800138000", "小明");
    }

    @After
    public void tearDown() throws Exception {
        DaoProvider.getInstance().getKeyWordDao(run.app).deleteHistory();
        run.close();
    }

    private Activity openSearch() {
        Activity main = run.open("NL://main/main");
        return run.tap(main, R.id.mian_layout_search);
    }

    /** Types the word into the search box and presses Enter, as the user searches. */
    private static void searchFor(Activity search, String word) {
        ((TextView) search.findViewById(R.id.search_main_search)).setText(word);
        search.onKeyDown(android.view.KeyEvent.KEYCODE_ENTER, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        AppRun.settle();
    }

    private static List<String> texts(ViewGroup parent, int id) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            TextView text = id == 0 ? (TextView) (child instanceof TextView ? child : ((ViewGroup) child).getChildAt(0)) : child.findViewById(id);
            found.add(text.getText().toString());
        }
        return found;
    }

    /** The row of a list that holds the view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void searchHomeShowsTheWordsSearchedMostAndTheTalentsAndRoomsOnNow() {
        Activity search = openSearch();

        assertEquals(Arrays.asList("失眠", "电台"), texts(search.findViewById(R.id.search_main_hot_layout), 0));
        RecyclerView talents = search.findViewById(R.id.talent_rv);
        assertEquals(View.VISIBLE, talents.getVisibility());
        assertEquals(Arrays.asList("晚风"), texts(talents, R.id.search_talent_user_name_tv));
        RecyclerView rooms = search.findViewById(R.id.search_live_rv);
        assertEquals(2, rooms.getAdapter().getItemCount());
    }

    @Test
    public void aTalentAlreadyFollowedOffersAMessageOnTheSearchHome() {
        run.store.follow(run.store.userByPhone("13800138000").id, talent.id);
        Activity search = openSearch();
        assertEquals(Arrays.asList("私信"), texts(search.findViewById(R.id.talent_rv), R.id.search_talent_focus_tv));
    }

    @Test
    public void aHotWordFindsRoomsWarmWordsAndUsersAndAWarmWordOpensInFull() {
        Activity search = openSearch();
        ViewGroup hot = search.findViewById(R.id.search_main_hot_layout);
        hot.getChildAt(1).performClick();                      // 电台
        AppRun.settle();

        TabLayout tabs = search.findViewById(R.id.search_result_tablayout);
        assertEquals("房间(1)", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("暖言(1)", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        assertEquals("用户(0)", ((TextView) tabs.getTabAt(2).getCustomView()).getText().toString());
        assertEquals("深夜电台", AppRun.text(search, R.id.base_item_live_title));
        assertEquals(Arrays.asList("电台", "失眠"), run.store.hotWords(10));   // two searchers each now; 电台 was asked first

        Activity detail = run.tap(search, row(search.findViewById(R.id.search_result_wamrword_item_title)));
        assertTrue(detail instanceof WarmWordContentDetailActivity);
        assertEquals("晚安，电台见", AppRun.text(detail, R.id.warmword_item_tv_text));
    }

    @Test
    public void aFoundUserIsFollowedFromTheResults() {
        Activity search = openSearch();
        searchFor(search, "晚风");

        TabLayout tabs = search.findViewById(R.id.search_result_tablayout);
        assertEquals("房间(1)", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());   // the host's room
        assertEquals("用户(1)", ((TextView) tabs.getTabAt(2).getCustomView()).getText().toString());
        TextView follow = search.findViewById(R.id.search_fans_item_follow_button);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        AppRun.settle();

        assertEquals("已关注", follow.getText().toString());
        Store.User me = run.store.userByPhone("13800138000");
        assertTrue(run.store.isFollowing(me.id, talent.id));
        assertTrue(run.store.hotWords(10).contains("晚风"));
    }

    @Test
    public void eachResultTabOpensOnItsResults() {
        Activity search = openSearch();
        searchFor(search, "晚");

        TabLayout tabs = search.findViewById(R.id.search_result_tablayout);
        ViewPager pages = search.findViewById(R.id.search_result_viewpager);
        int[] shown = {R.id.base_item_live_title, R.id.search_result_wamrword_item_title, R.id.search_fans_item_user_nickname};
        List<String> seen = new ArrayList<>();
        for (int i : new int[]{1, 2, 0}) {
            run.tap(search, tabs.getTabAt(i).getView());
            assertEquals(i, pages.getCurrentItem());
            seen.add(((TextView) pages.getChildAt(i).findViewById(shown[i])).getText().toString());
        }
        assertEquals(Arrays.asList("晚安，电台见", "晚风", "深夜电台"), seen);
    }

    /** Ten more rooms, warm words and users that hold 晚: with 晚风's, eleven of each, two pages. */
    private void tenMoreOfEach() {
        for (int i = 0; i < 10; i++) {
            Store.User user = run.store.createUser("1390000010" + i, "晚星" + i, 2);
            run.store.openRoom(user.id, false, "default", "晚间房" + i, "");
            run.store.addWarmCard(user.id, "warmword", "").text = "晚安" + i;
        }
    }

    @Test
    public void scrollingToTheEndOfAResultTabLoadsItsNextPage() {
        tenMoreOfEach();
        Activity search = openSearch();
        searchFor(search, "晚");
        TabLayout tabs = search.findViewById(R.id.search_result_tablayout);
        ViewPager pages = search.findViewById(R.id.search_result_viewpager);
        for (int i : new int[]{0, 2}) {                     // rooms, users
            run.tap(search, tabs.getTabAt(i).getView());
            RecyclerView list = pages.getChildAt(i).findViewById(R.id.base_list_rv);
            assertEquals(10, list.getAdapter().getItemCount());
            scrollToTheEnd(list);
            assertEquals(11, list.getAdapter().getItemCount());
        }
    }

    /** Scrolls the list to its end, so it asks for the next page, and lets the page arrive. */
    private static void scrollToTheEnd(RecyclerView list) {
        for (int k = 0; k < 20 && list.canScrollVertically(1); k++) {
            list.scrollBy(0, 1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.settle();
    }

    @Test
    public void aUserFollowedFromTheResultsStaysFollowedWhenTheNextPageLoads() {
        tenMoreOfEach();
        Activity search = openSearch();
        searchFor(search, "晚");
        run.tap(search, ((TabLayout) search.findViewById(R.id.search_result_tablayout)).getTabAt(2).getView());
        RecyclerView list = ((ViewPager) search.findViewById(R.id.search_result_viewpager)).getChildAt(2).findViewById(R.id.base_list_rv);
        list.getChildAt(0).findViewById(R.id.search_fans_item_follow_button).performClick();
        AppRun.settle();

        scrollToTheEnd(list);
        assertEquals(11, list.getAdapter().getItemCount());
        list.scrollBy(0, -100000);
        assertEquals("已关注", ((TextView) list.getChildAt(0).findViewById(R.id.search_fans_item_follow_button)).getText().toString());
    }

    @Test
    public void aFailedSearchAfterAWordWithSeveralPagesShowsTheFailureInEveryTab() {
        tenMoreOfEach();
        Activity search = openSearch();
        searchFor(search, "晚");
        ViewPager pages = search.findViewById(R.id.search_result_viewpager);
        assertEquals(View.VISIBLE, pages.getChildAt(1).findViewById(R.id.base_list_rv).getVisibility());

        run.server.stop();                                  // the next search, from the results page, fails
        ((TextView) search.findViewById(R.id.search_result_search)).setText("电台");
        search.onKeyDown(android.view.KeyEvent.KEYCODE_ENTER, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        AppRun.settle();
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, pages.getChildAt(i).findViewById(R.id.base_wait_fail_layout).getVisibility());
            assertEquals(View.GONE, pages.getChildAt(i).findViewById(R.id.base_list_rv).getVisibility());
        }
    }

    @Test
    public void aWordNothingHoldsCountsNoneInEveryTabAndShowsTheEmptyState() {
        Activity search = openSearch();
        searchFor(search, "火星");

        TabLayout tabs = search.findViewById(R.id.search_result_tablayout);
        for (int i = 0; i < 3; i++) {
            assertTrue(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString().endsWith("(0)"));
        }
        assertEquals("没有你想搜的内容哇T-T", AppRun.text(search, R.id.base_wait_empty_text));
        assertEquals(View.VISIBLE, search.findViewById(R.id.base_wait_none_layout).getVisibility());
    }
}
