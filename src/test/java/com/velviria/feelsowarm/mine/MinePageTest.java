package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.tablayout.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import server.Store;

/**
 * The Me page, opened by the main screen's avatar button, against the API stand-in: its
 * counts and the reward rank's avatars, the fans and following lists with following back,
 * the favourites' tabs and what was collected.
 */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** The main screen, and a tap on its avatar button: the Me page. */
    public static Activity openMe(AppRun run) {
        Activity home = run.open("NL://main/main");
        Activity me = run.tap(home, R.id.mian_layout_MessageNotificationView);
        assertTrue(me instanceof com.velviria.feelsowarm.mine.activity.MineMainActivity);
        return me;
    }

    static String row(RecyclerView list, int position, int id) {
        View item = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void theMePageCountsWhatOthersDidAndShowsWhoRewardedATalent() {
        Store.User fan = run.store.createUser("13900000201", "小暖", 0);
        Store.User star = run.store.createUser("13900000202", "阿光", 1);
        Store.User me = run.store.createUser("13800000201", "南栀", 0);
        me.type = 2;
        run.store.follow(fan.id, me.id);
        run.store.follow(star.id, me.id);
        run.store.follow(me.id, star.id);
        run.store.setCollect(me.id, 13, "1", true);
        run.store.addRecharge(fan.id, 100, LocalDate.now());
        run.store.addReward(fan.id, me.id, 66, 0, null, "打赏南栀");
        run.signIn(me.phone, me.name);

        Activity main = openMe(run);
        AppRun.waitFor(() -> "2".equals(AppRun.text(main, R.id.mine_fensi_num)));
        assertEquals("1", AppRun.text(main, R.id.mine_guanzhu_num));
        assertEquals("1", AppRun.text(main, R.id.mine_shoucang_num));
        assertEquals("暖流号：" + me.wfId, AppRun.text(main, R.id.mine_user_infor_user_number));
        // a talent: the reward rank with one giver's avatar, no talent review entry
        AppRun.waitFor(() -> main.findViewById(R.id.mine_dashang_icon1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.mine_dashang_icon2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_dashangbang_rank).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mine_talent_review).getVisibility());
        assertEquals(34, fan.coin);
        assertEquals(66, me.incomeCoin);
    }

    @Test
    public void anOrdinaryUserSeesTheTalentReviewEntryAndNoRank() {
        Store.User me = run.signIn("13800000202", "阿树");
        Activity main = openMe(run);
        AppRun.settle();
        assertEquals(1, me.type);
        assertEquals(View.GONE, main.findViewById(R.id.mine_dashangbang_rank).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_talent_review).getVisibility());
        assertEquals("0", AppRun.text(main, R.id.mine_fensi_num));
    }

    @Test
    public void aUserNewThisWeekWithoutAGuardSeesTheNewUserBadge() {
        run.signIn("13800000203", "小满");
        Activity main = openMe(run);
        AppRun.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_infor_tag_NewUser).getVisibility());
    }

    @Test
    public void aFanIsFollowedBackFromTheFansListAndShowsInTheFollowingList() {
        Store.User fan = run.store.createUser("13900000203", "晚风", 0);
        fan.signature = "今天也要开心";
        Store.User me = run.store.createUser("13800000203", "小雨", 0);
        run.store.follow(fan.id, me.id);
        run.signIn(me.phone, me.name);
        Activity main = openMe(run);

        Activity fans = run.tap(main, R.id.mine_fensi_container);
        assertEquals("我的粉丝", AppRun.text(fans, R.id.mine_fans_list_title));
        RecyclerView list = fans.findViewById(R.id.mine_fans_list);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1);
        AppRun.settle();
        assertEquals("晚风", row(list, 0, R.id.mine_fans_item_user_nickname));
        assertEquals("今天也要开心", row(list, 0, R.id.mine_fans_item_user_description));
        assertEquals("关注", row(list, 0, R.id.mine_fans_item_follow_button));

        View follow = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.mine_fans_item_follow_button);
        run.tap(fans, follow);
        AppRun.waitFor(() -> run.store.isFollowing(me.id, fan.id));
        AppRun.waitFor(() -> "互相关注".equals(row(list, 0, R.id.mine_fans_item_follow_button)));

        Activity following = run.tap(main, R.id.mine_guanzhu_container);
        RecyclerView followed = following.findViewById(R.id.mine_focused_list);
        AppRun.waitFor(() -> followed.getAdapter().getItemCount() == 1);
        AppRun.settle();
        assertEquals("我的关注", AppRun.text(following, R.id.mine_focused_list_title));
        assertEquals("晚风", row(followed, 0, R.id.mine_focus_item_user_nickname));
        assertEquals("互相关注", row(followed, 0, R.id.mine_focus_item_follow_button));
    }

    @Test
    public void theFavouritesShowTheCollectedRoomUnderItsTab() {
        Store.User host = run.store.createUser("13900000204", "阿光", 0);
        Store.User me = run.store.createUser("13800000204", "南栀", 0);
        Store.Room room = run.store.openRoom(host.id, false, "default", "今晚聊聊天", "");
        run.store.openRoom(host.id, false, "default", "没收藏的房间", "");
        run.store.setCollect(me.id, 13, String.valueOf(room.id), true);
        run.signIn(me.phone, me.name);
        Activity main = openMe(run);

        Activity favourites = run.tap(main, R.id.mine_shoucang_container);
        TabLayout tabs = favourites.findViewById(R.id.mine_favorite_tablayout);
        AppRun.waitFor(() -> ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString().equals("房间(1)"));
        assertEquals("暖言", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        tabs.getTabAt(1).select();
        AppRun.settle();
        RecyclerView rooms = null;
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) favourites).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.velviria.feelsowarm.mine.fragment.FavDatingRoomFragment) {
                rooms = f.getView().findViewById(R.id.mine_fav_container_rv);
            }
        }
        RecyclerView roomList = rooms;
        AppRun.waitFor(() -> roomList.getAdapter() != null && roomList.getAdapter().getItemCount() == 1);
        AppRun.settle();
        assertEquals("今晚聊聊天", row(roomList, 0, R.id.discover_item_datingroom_title));
    }

    @Test
    public void aTalentSeesTheFriendsRoomsTheyHost() {
        Store.User other = run.store.createUser("13900000205", "阿光", 0);
        Store.User me = run.store.createUser("13800000205", "小暖", 0);
        me.type = 2;
        Store.Room mine = run.store.openRoom(me.id, false, "default", "小暖的交友厅", "");
        run.store.joinRoom(mine.id, other.id);
        run.store.openRoom(other.id, false, "default", "别人的厅", "");
        run.store.openRoom(me.id, true, "default", "小暖的直播", "");
        run.signIn(me.phone, me.name);
        Activity main = openMe(run);

        Activity rooms = run.tap(main, R.id.mine_friend_rom_container);
        assertEquals("我的交友厅", String.valueOf(((android.support.v7.app.AppCompatActivity) rooms).getSupportActionBar().getTitle()));
        RecyclerView list = rooms.findViewById(R.id.mine_friends_list_single_list);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        AppRun.settle();
        assertEquals("小暖的交友厅", row(list, 0, R.id.discover_item_datingroom_title));
    }
}
