package com.velviria.feelsowarm.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel;
import com.velviria.feelsowarm.base.bean.dynamic.ReleaseResultModel;
import com.velviria.feelsowarm.base.network.RxThrowable;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.view.MoveListenerVerticalViewPager;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.discover.activity.DiscoveryBrowsingActivity;
import com.velviria.feelsowarm.discover.api2.DynamicApi;
import com.velviria.feelsowarm.friends.LeftBehind;
import com.velviria.feelsowarm.service.discover.DiscoverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import server.Store;

/**
 * The rules the dynamics and the viewer rest on, as the app's own calls meet them on the API
 * stand-in: what a post must carry for its type and which topics it may name; the album's pages;
 * the viewer's next article (the next older one; after the oldest a page with no article).
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicRulesTest {

    private AppRun run;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        me = run.signIn("13800000000", "小暖");
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        LeftBehind.cleanUp();
    }

    /** What the call answered: its value, or the RxThrowable's HTTP status and message. */
    private static Object answer(Observable<?> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.subscribe(result::set, e -> result.set(e instanceof RxThrowable ? ((RxThrowable) e).errorCode + " " + ((RxThrowable) e).errMsg : e.toString()));
        AppRun.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aPostCarriesWhatItsTypeNeedsAndNamesOnlyOfferedTopics() {
        Store.DynamicTag topic = run.store.addDynamicTag("树洞");
        String picture = run.server.url() + "/files/" + run.store.saveUpload("p.png", "image/png", new byte[]{1});
        List<String> ten = new ArrayList<>(Collections.nCopies(10, "\"" + picture + "\""));

        assertEquals("500 请输入动态内容", answer(DynamicApi.INSTANCE.publishDynamic("", "text", null, null, null, null)));
        assertEquals("500 请输入动态内容", answer(DynamicApi.INSTANCE.publishDynamic(" ", "img_text", "[\"" + picture + "\"]", null, null, null)));
        assertEquals("500 请选择图片", answer(DynamicApi.INSTANCE.publishDynamic("", "img", null, null, null, null)));
        assertEquals("500 图片数量应为1-9张", answer(DynamicApi.INSTANCE.publishDynamic("海", "img_text", ten.toString(), null, null, null)));
        assertEquals("500 请先录音", answer(DynamicApi.INSTANCE.publishDynamic("", "audio", null, "", "7", null)));
        assertEquals("500 话题不存在", answer(DynamicApi.INSTANCE.publishDynamic("#失眠#", "text", null, null, null, "[\"9\"]")));
        assertTrue("nothing was posted", run.store.posts().isEmpty());

        ReleaseResultModel done = (ReleaseResultModel) answer(DynamicApi.INSTANCE.publishDynamic("#树洞# 说说心事", "text", null, null, null, "[\"" + topic.id + "\"]"));
        assertEquals("pass", done.getStatus());
        Store.Post post = run.store.posts().get(0);
        assertEquals(me.id, post.userId);
        assertEquals("树洞", run.store.postTags(post).get(0).name);
    }

    @Test
    public void theAlbumComesInPagesOfTheAskedSizeNewestFirst() {
        Store.User other = run.store.createUser("13900000001", "南栀", 2);
        List<String> pictures = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            pictures.add(run.server.url() + "/files/" + run.store.saveUpload("p" + i + ".png", "image/png", new byte[]{(byte) i}));
        }
        run.store.addPost(other.id, "img", "", pictures.subList(0, 9), null);
        run.store.addPost(other.id, "img", "", pictures.subList(9, 18), null);
        Store.Post newest = run.store.addPost(other.id, "img", "", pictures.subList(18, 25), null);
        DiscoverService discover = ServiceRouter.getService(DiscoverService.class);

        DynamicPhotosModel first = (DynamicPhotosModel) answer(discover.requestDynamicPictureList(other.id, 1, 20));
        assertEquals(20, first.getList().size());
        assertEquals(newest.id, first.getList().get(0).getDynamic_id());
        assertEquals(pictures.get(18), first.getList().get(0).getPic_url());
        DynamicPhotosModel second = (DynamicPhotosModel) answer(discover.requestDynamicPictureList(other.id, 2, 20));
        assertEquals(5, second.getList().size());
        assertEquals(pictures.get(8), second.getList().get(4).getPic_url());
    }

    private static BaseFragmentAdapter pages(Activity viewer) {
        return (BaseFragmentAdapter) ((MoveListenerVerticalViewPager) viewer.findViewById(R.id.discover_base_view_pager)).getAdapter();
    }

    @Test
    public void theViewerLinesUpTheNextOlderArticleAndNoArticleAfterTheOldest() {
        Store.User author = run.store.createUser("13900000001", "南栀", 2);
        Store.Work oldest = run.store.publishWork(1, author.id, "第一篇", "一");
        run.store.publishWork(2, author.id, "一段音频", "二");
        Store.Work newest = run.store.publishWork(1, author.id, "第二篇", "三");

        BaseFragmentAdapter pages = pages(run.show(new Intent(run.app, DiscoveryBrowsingActivity.class)
                .putExtra("key_item_type", 1).putExtra("key_item_id", String.valueOf(newest.id))));
        assertEquals("ArticleFragment-" + oldest.id, pages.getPageTitle(1).toString());

        // after the oldest the viewer lines up a page with no article, which asks for none
        pages = pages(run.show(new Intent(run.app, DiscoveryBrowsingActivity.class)
                .putExtra("key_item_type", 1).putExtra("key_item_id", String.valueOf(oldest.id))));
        assertEquals("ArticleFragment-null", pages.getPageTitle(1).toString());
    }
}
