package com.velviria.feelsowarm.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.DetailModel.RecommendationModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.view.MoveListenerVerticalViewPager;
import com.velviria.feelsowarm.base.view.BuyGunDialog;
import com.velviria.feelsowarm.discover.activity.DiscoveryBrowsingActivity;
import com.velviria.feelsowarm.discover.activity.LeaveSingleActivity;
import com.velviria.feelsowarm.discover.activity.RewardActivity;
import com.velviria.feelsowarm.discover.adapter.DiscoverItemAdapter;
import com.velviria.feelsowarm.discover.fragment.ArticleFragment;
import com.velviria.feelsowarm.discover.fragment.AudioFragment;
import com.velviria.feelsowarm.discover.fragment.VideoFragment;
import com.velviria.feelsowarm.friends.LeftBehind;
import com.velviria.feelsowarm.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/**
 * From the start, against the API stand-in: a push (SystemPushActivity's intent to
 * the main screen) opens an article, audio or video the operator published in the viewer, where the
 * user praises, collects, follows the author and rewards it from its 打赏 button (the reward list of
 * who gave, the operator's gifts, the balance); the love_zone push opens the love zone with the
 * friends rooms open now and the articles, whose cards open the article and the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WorksJobsTest {

    private AppRun run;
    private Store.User author;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        author = run.store.createUser("13900000001", "南栀", 2);
    }

    @After
    public void tearDown() throws Exception {
        LeftBehind.leaveRoom();
        run.close();
        LeftBehind.cleanUp();
    }

    /** The screen a push of that action and id opens, as the main screen routes it when it gets the focus. */
    private Activity push(String action, String id) {
        Intent intent = new Intent(run.app, MainActivity.class)
                .putExtra("data", "system_push").putExtra("data1", action).putExtra("data2", id);
        main = run.show(intent);
        main.onWindowFocusChanged(true);
        Activity shown = run.next(main);
        AppRun.settle();
        return shown;
    }

    private static <T extends Fragment> T page(Activity viewer, Class<T> type) {
        for (Fragment f : ((FragmentActivity) viewer).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @Test
    public void anArticleOpensFromAPushAndTheUserPraisesCollectsItAndFollowsItsAuthor() {
        Store.Work older = run.store.publishWork(1, author.id, "恋爱中的沟通", "多倾听，少评判。");
        Store.Work article = run.store.publishWork(1, author.id, "如何走出失恋", "第一步：好好睡一觉。");
        article.tags = Arrays.asList("情感", "失恋");
        Store.User me = run.signIn("13800000000", "小暖");

        Activity viewer = push("article", String.valueOf(article.id));
        assertTrue(viewer instanceof DiscoveryBrowsingActivity);
        View page = page(viewer, ArticleFragment.class).getView();
        assertEquals("如何走出失恋", ((TextView) page.findViewById(R.id.discover_artical_title)).getText().toString());
        assertEquals("情感", ((TextView) page.findViewById(R.id.discover_artical_tag1)).getText().toString());
        RecyclerView more = page.findViewById(R.id.artical_guess_you_like_recyclerview);
        assertEquals("恋爱中的沟通", ((PublicItemBaseModel) ((BaseQuickAdapter<?, ?>) more.getAdapter()).getData().get(0)).getTitle());

        page.findViewById(R.id.discover_common_comment_zan_icon).performClick();
        AppRun.settle();
        page.findViewById(R.id.discover_common_comment_shoucang_icon).performClick();
        AppRun.settle();
        page.findViewById(R.id.user_infor_follow_button).performClick();
        AppRun.settle();
        assertTrue(run.store.isPraised(me.id, 1, String.valueOf(article.id)));
        assertTrue(run.store.isCollected(me.id, 1, String.valueOf(article.id)));
        assertTrue(run.store.isFollowing(me.id, author.id));
        assertEquals("1", ((TextView) page.findViewById(R.id.discover_common_comment_zan_num)).getText().toString());
        assertEquals("已关注", ((TextView) page.findViewById(R.id.user_infor_follow_button)).getText().toString());
    }

    /** The article's 打赏 button, the first article page's. */
    private Activity reward(Activity viewer) {
        return run.tap(viewer, page(viewer, ArticleFragment.class).getView().findViewById(R.id.discover_reward_btn));
    }

    @Test
    public void anArticlesRewardButtonListsWhoRewardedItAndTheGiftTheUserSendsJoinsTheList() {
        Store.Gift rose = run.store.addGift("玫瑰", 10, 1);
        run.store.addGift("棒棒糖", 20, 1);
        Store.Work article = run.store.publishWork(1, author.id, "如何走出失恋", "第一步：好好睡一觉。");
        Store.User fan = run.store.createUser("13900000002", "晚风", 1);
        fan.coin = 100;
        run.store.reward(fan.id, Arrays.asList(author.id), rose, 2, false, "3", "1", String.valueOf(article.id), null);
        Store.User me = run.signIn("13800000000", "小暖");
        me.coin = 300;

        Activity viewer = push("article", String.valueOf(article.id));
        View page = page(viewer, ArticleFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.discover_reward_user_icons).getVisibility());
        Activity screen = reward(viewer);
        assertTrue(screen instanceof RewardActivity);
        assertEquals("南栀", AppRun.text(screen, R.id.discover_artical_user_nickname));
        assertEquals("300", AppRun.text(screen, R.id.discover_reward_coin_sum));
        RecyclerView givers = screen.findViewById(R.id.discover_reward_list);
        assertEquals(1, givers.getAdapter().getItemCount());
        assertTrue(row(givers, "晚风") != null);

        row(screen.findViewById(R.id.listen_reward_gif_list), "棒棒糖").performClick();
        screen.findViewById(R.id.discover_reward_btn).performClick();
        AppRun.settle();

        assertEquals("打赏成功", AppRun.lastToast());
        assertEquals("280", AppRun.text(screen, R.id.discover_reward_coin_sum));
        assertEquals(280, me.coin);
        Store.Reward sent = run.store.rewards(author.id, "1", String.valueOf(article.id), null).get(1);
        assertEquals(me.id, sent.fromId);
        assertEquals("棒棒糖", sent.gift.name);
        assertEquals(2, givers.getAdapter().getItemCount());
        assertTrue(row(givers, "小暖") != null);
    }

    @Test
    public void anArticleWithThirteenRewardersShowsTwelveAvatarsAlsoAfterTheUserSignsIn() {
        ViewGroup icons = rewardIconsOfAnArticleWith(13);
        assertEquals(12, icons.getChildCount());
        run.signIn("13800000000", "小暖");   // signing in again: the page asks for the article again
        assertEquals(12, icons.getChildCount());
    }

    @Test
    public void anArticleWithTwelveRewardersShowsTheSecondRowOfAvatarsUnderTheFirst() {
        ViewGroup icons = rewardIconsOfAnArticleWith(12);
        assertEquals(12, icons.getChildCount());
        assertEquals(icons.getChildAt(0).getLeft(), icons.getChildAt(6).getLeft());
        assertTrue(icons.getChildAt(11).getRight() <= icons.getWidth());
    }

    /** The reward avatars of an article that as many fans rewarded, as the signed-in user sees them. */
    private ViewGroup rewardIconsOfAnArticleWith(int rewarders) {
        Store.Gift rose = run.store.addGift("玫瑰", 10, 1);
        Store.Work article = run.store.publishWork(1, author.id, "如何走出失恋", "第一步：好好睡一觉。");
        for (int i = 10; i < 10 + rewarders; i++) {
            Store.User fan = run.store.createUser("139000000" + i, "粉丝" + i, 1);
            fan.coin = 100;
            run.store.reward(fan.id, Arrays.asList(author.id), rose, 1, false, "3", "1", String.valueOf(article.id), null);
        }
        run.signIn("13800000000", "小暖");
        Activity viewer = push("article", String.valueOf(article.id));
        return page(viewer, ArticleFragment.class).getView().findViewById(R.id.discover_reward_user_icons);
    }

    @Test
    public void aDiscoverRowReportsTheTapsOnItAndItsButtons() {
        Activity viewer = push("article", String.valueOf(run.store.publishWork(1, author.id, "如何走出失恋", "第一步").id));
        List<Integer> taps = new ArrayList<>();
        DiscoverItemAdapter adapter = new DiscoverItemAdapter() {{ addItemType(1, R.layout.base_item_article); }};
        adapter.setItemClickListener(new PublicItemClickListener() {
            @Override
            public void onClick(PublicItemBaseModel item, int action, Object... args) {
                taps.add(action);
            }
        });
        RecommendationModel model = new RecommendationModel();
        model.setItemType(1);
        adapter.setNewData(new ArrayList<>(Arrays.asList(model)));
        RecyclerView list = new RecyclerView(viewer);
        list.setLayoutManager(new LinearLayoutManager(viewer));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        for (int id : new int[]{R.id.warm_discover_item_comment, R.id.warm_discover_item_zan, R.id.discover_item_more}) {
            row.findViewById(id).performClick();
        }
        row.performClick();
        assertEquals(Arrays.asList(3, 2, 1, 0), taps);
    }

    @Test
    public void theAuthorCannotRewardTheirOwnArticleAndAGiftAboveTheBalanceOffersARecharge() {
        run.store.addGift("超级火箭", 1000, 1);
        Store.Work mine = run.store.publishWork(1, author.id, "恋爱中的沟通", "多倾听，少评判。");
        Store.Work theirs = run.store.publishWork(1, run.store.createUser("13900000002", "晚风", 2).id, "如何走出失恋", "第一步");
        run.signIn(author.phone, author.name).coin = 500;

        Activity own = push("article", String.valueOf(mine.id));
        assertEquals(null, reward(own));
        assertEquals("不能打赏自己哦", AppRun.lastToast());

        Activity screen = reward(push("article", String.valueOf(theirs.id)));
        screen.findViewById(R.id.discover_reward_btn).performClick();
        AppRun.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyGunDialog);
        assertTrue(run.store.rewards(null, null, null, null).isEmpty());
        assertEquals(500, author.coin);
    }

    @Test
    public void anAudioAndAVideoOpenFromTheirPushesWithTheirLengthAndDetailAndTheAudioTakesAComment() {
        Store.Work audio = run.store.publishWork(2, author.id, "睡前故事", "小王子");
        audio.mediaUrl = run.server.url() + "/files/" + run.store.saveUpload("a.mp3", "audio/mpeg", new byte[]{1, 2, 3});
        audio.seconds = 65;
        Store.Work video = run.store.publishWork(3, author.id, "海边日落", "一段海边的日落");
        video.mediaUrl = run.server.url() + "/files/" + run.store.saveUpload("v.mp4", "video/mp4", new byte[]{1, 2, 3});
        run.signIn("13800000000", "小暖");

        View audioPage = page(push("audio", String.valueOf(audio.id)), AudioFragment.class).getView();
        ArrayList<View> found = new ArrayList<>();
        audioPage.findViewsWithText(found, "睡前故事", View.FIND_VIEWS_WITH_TEXT);
        audioPage.findViewsWithText(found, "01:05", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, found.size());

        // 查看更多 opens the comments; the user writes one and sends it with the enter key
        Activity viewer = (Activity) audioPage.getContext();
        audioPage.findViewById(R.id.discover_audio_more_comment).performClick();
        AppRun.settle();
        DialogFragment comments = null;
        for (Fragment f : ((FragmentActivity) viewer).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.velviria.feelsowarm.comment.core.CommentReplyDialog) {
                comments = (DialogFragment) f;
            }
        }
        ((EditText) comments.getDialog().findViewById(com.velviria.feelsowarm.comment.R.id.comment_input)).setText("很好听，晚安");
        comments.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.settle();
        assertEquals(1, run.store.itemComments(audio.objType, String.valueOf(audio.id)).size());
        assertEquals("很好听，晚安", run.store.itemComments(audio.objType, String.valueOf(audio.id)).get(0).content);

        View videoPage = page(push("media", String.valueOf(video.id)), VideoFragment.class).getView();
        found.clear();
        videoPage.findViewsWithText(found, "海边日落", View.FIND_VIEWS_WITH_TEXT);
        videoPage.findViewsWithText(found, "一段海边的日落", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, found.size());
    }

    /** The row of a list that shows the text, or null. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theLoveZonePushShowsTheFriendsRoomsAndTheArticlesAndTheirCardsOpenThem() {
        run.store.publishWork(1, author.id, "恋爱中的沟通", "多倾听，少评判。");
        Store.Work newest = run.store.publishWork(1, author.id, "如何走出失恋", "第一步：好好睡一觉。");
        Store.Room lobby = run.store.openRoom(author.id, false, "default", "周末交友厅", "");
        run.store.openRoom(run.store.createUser("13900000002", "晚风", 2).id, false, "sendOrder", "深夜派单厅", "");
        run.store.openRoom(run.store.createUser("13900000003", "星河", 2).id, true, null, "夜听电台", "");
        run.signIn("13800000000", "小暖");

        Activity zone = push("love_zone", "1");
        assertTrue(zone instanceof LeaveSingleActivity);
        RecyclerView list = zone.findViewById(R.id.discover_activity_out_of_single_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // the friends rooms of both kinds first, the hosts of the three rooms as the popularity
        // list, then the articles; the live is no friends room
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(13, list.getChildViewHolder(row(list, "周末交友厅")).getItemViewType());
        assertEquals(13, list.getChildViewHolder(row(list, "深夜派单厅")).getItemViewType());
        assertEquals(null, row(list, "夜听电台"));
        assertEquals(102, list.getChildViewHolder(row(list, "星河")).getItemViewType());

        Activity viewer = run.tap(zone, row(list, "如何走出失恋").findViewById(R.id.warm_discover_item_article_image));
        assertTrue(viewer instanceof DiscoveryBrowsingActivity);
        AppRun.settle();
        assertEquals("如何走出失恋", ((TextView) page(viewer, ArticleFragment.class).getView().findViewById(R.id.discover_artical_title)).getText().toString());
        assertEquals(String.valueOf(newest.id), viewer.getIntent().getStringExtra("key_item_id"));

        // the room's card takes the user into the room on the main screen and closes the zone
        row(list, "周末交友厅").performClick();
        AppRun.settle();
        assertTrue(zone.isFinishing());
        assertEquals("周末交友厅", AppRun.text(main, com.velviria.feelsowarm.friends.R.id.friends_main_title));
        assertEquals("the host and the user came in", 2, run.store.visitorCount(lobby));
    }

    @Test
    public void moreCommentsOnAVideoThatNoLongerLoadsOpensNothing() {
        run.signIn("13800000000", "小暖");
        Activity viewer = run.show(new Intent(run.app, DiscoveryBrowsingActivity.class)
                .putExtra("key_item_type", 3).putExtra("key_item_id", "999"));
        AppRun.settle();
        page(viewer, VideoFragment.class).getView().findViewById(R.id.discover_video_more_comment).performClick();
        AppRun.settle();
        assertTrue(((FragmentActivity) viewer).getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogFragment));
    }

    @Test
    public void anArticlePageRebuiltOffScreenStillOpensItsCommentsWhenTheUserTurnsBackToIt() {
        for (String title : new String[]{"第一篇", "第二篇", "第三篇"}) {
            run.store.publishWork(1, author.id, title, "正文");
        }
        Store.Work newest = run.store.publishWork(1, author.id, "第四篇", "正文");
        run.signIn("13800000000", "小暖");
        // the viewer as the search results and the love zone open it
        Activity viewer = run.show(new Intent(run.app, DiscoveryBrowsingActivity.class)
                .putExtra("key_item_type", 1).putExtra("key_item_id", String.valueOf(newest.id)));
        AppRun.settle();
        MoveListenerVerticalViewPager pager = viewer.findViewById(R.id.discover_base_view_pager);
        // the viewer keeps two pages either side: at the fourth the first page's view goes, at the third it comes back unseen
        for (int turn : new int[]{1, 2, 3, 2, 0}) {
            pager.setCurrentItem(turn, false);
            AppRun.settle();
        }
        ((BaseFragmentAdapter) pager.getAdapter()).getFragmentAt(0).getView().findViewById(R.id.discover_artical_more_comment).performClick();
        AppRun.settle();
        boolean comments = false;
        for (Fragment f : ((FragmentActivity) viewer).getSupportFragmentManager().getFragments()) {
            comments |= f instanceof com.velviria.feelsowarm.comment.core.CommentReplyDialog;
        }
        assertTrue(comments);
    }
}
