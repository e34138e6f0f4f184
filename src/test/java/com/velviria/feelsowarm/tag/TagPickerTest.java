package com.velviria.feelsowarm.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.mine.MinePageTest;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.mine.activity.ReleaseVideoActivity;
import com.velviria.feelsowarm.mine.fragment.DraftVideoFragment;
import com.velviria.feelsowarm.tag.ui.TagActivity;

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
 * The tag picker of a release, from the start: the main screen's avatar › Me › 草稿箱 ›
 * 视频 › a video draft's release page › its tag row (at most three tags), through the stand-in: the most used
 * tags are offered, a tag is picked from them, one is found by name, a new one is added and counted, a
 * fourth is refused, the release page shows the three picked, and they show as history the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class TagPickerTest {

    private AppRun run;
    private Activity release;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        run.store.useTag("晚安");
        for (int i = 0; i < 3; i++) {
            run.store.useTag("失眠");
        }
        run.store.useTag("深夜电台");
        Store.User me = run.store.createUser("13800138000", "小明", 0);
        me.type = 2;
        run.store.addDraft(me.id, "video", "海边日落", "");
        run.signIn(me.phone, me.name);
        // the main screen's avatar › Me › 草稿箱 › 视频 › the draft: its release page
        Activity drafts = run.tap(MinePageTest.openMe(run), R.id.mine_caogao_container);
        ((TabLayout) drafts.findViewById(R.id.mine_caogao_tablayout)).getTabAt(2).select();
        AppRun.settle();
        RecyclerView videos = null;
        for (Fragment f : ((FragmentActivity) drafts).getSupportFragmentManager().getFragments()) {
            videos = f instanceof DraftVideoFragment ? f.getView().findViewById(R.id.mine_caogao_container_rv) : videos;
        }
        RecyclerView list = videos;
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        release = run.tap(drafts, list.getChildAt(0));
        assertTrue(release instanceof ReleaseVideoActivity);
    }

    @After
    public void tearDown() throws Exception {
        DaoProvider.getInstance().getKeyWordDao(run.app).deleteHistory();
        run.close();
    }

    /** The release page's tag row: the picker. */
    private Activity openPicker() {
        Activity picker = run.tap(release, R.id.mine_release_video_sign_container);
        assertTrue(picker instanceof TagActivity);
        return picker;
    }

    private static List<String> tags(Activity screen, int layout) {
        ViewGroup group = screen.findViewById(layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View tag = group.getChildAt(i);
            names.add(((TextView) (tag instanceof TextView ? tag : ((ViewGroup) tag).getChildAt(0))).getText().toString());
        }
        return names;
    }

    /** Touches the search box (it opens the search page) and types a name there. */
    private static void type(Activity picker, String name) {
        long now = SystemClock.uptimeMillis();
        picker.findViewById(R.id.tag_main_search).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppRun.settle();
        ((EditText) picker.findViewById(R.id.tag_search_edit)).setText(name);
        AppRun.settle();
    }

    @Test
    public void tagsArePickedFromTheMostUsedByNameAndNewAndShowAsHistoryNextTime() {
        Activity picker = openPicker();
        assertEquals(Arrays.asList("失眠", "晚安", "深夜电台"), tags(picker, R.id.tag_main_hot_layout));

        ((ViewGroup) picker.findViewById(R.id.tag_main_hot_layout)).getChildAt(0).performClick();
        type(picker, "晚");
        RecyclerView found = picker.findViewById(R.id.tag_search_rec);
        assertEquals(1, found.getAdapter().getItemCount());
        found.getChildAt(0).performClick();                  // 晚安
        AppRun.settle();
        type(picker, "好梦");                                  // no such tag: add it
        assertEquals("好梦", AppRun.text(picker, R.id.tag_search_content));
        picker.findViewById(R.id.tag_search_add).performClick();
        AppRun.settle();

        assertEquals(Arrays.asList("失眠", "晚安", "好梦"), tags(picker, R.id.tag_main_selected_layout));
        assertEquals(Arrays.asList("好梦"), run.store.tags("好"));
        ((ViewGroup) picker.findViewById(R.id.tag_main_hot_layout)).getChildAt(2).performClick();
        assertEquals("所选标签已超过最大数量", AppRun.lastToast());
        picker.findViewById(R.id.tag_main_submit).performClick();
        AppRun.settle();
        assertTrue(picker.isFinishing());
        // the release page shows the three tags picked
        assertEquals("失眠", AppRun.text(release, R.id.mine_release_video_sign_one));
        assertEquals("晚安", AppRun.text(release, R.id.mine_release_video_sign_two));
        assertEquals("好梦", AppRun.text(release, R.id.mine_release_video_sign_three));

        Activity again = openPicker();
        assertEquals(View.VISIBLE, again.findViewById(R.id.tag_main_history_group).getVisibility());
        assertTrue(tags(again, R.id.tag_main_history_layout).containsAll(Arrays.asList("晚安", "好梦")));
    }
}
