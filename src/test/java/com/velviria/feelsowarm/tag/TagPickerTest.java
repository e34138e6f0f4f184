package com.velviria.feelsowarm.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.route.RouteHelper;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.tag.ui.TagActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tag picker of a release (job 118) as the release pages open it (RouteHelper.openTagSelect, at
 * most three tags), through the stand-in: the most used tags are offered, a tag is picked from them,
 * one is found by name, a new one is added and counted, a fourth is refused, and the tags picked
 * before show as history the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class TagPickerTest {

    private AppRun run;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        run.store.useTag("晚安");
        for (int i = 0; i < 3; i++) {
            run.store.useTag("失眠");
        }
        run.store.useTag("深夜电台");
        run.signIn("13800138000", "小明");
        main = run.open("NL://main/main");
    }

    @After
    public void tearDown() throws Exception {
        DaoProvider.getInstance().getKeyWordDao(run.app).deleteHistory();
        run.close();
    }

    private Activity openPicker() {
        RouteHelper.openTagSelect(main, 3, false, new ArrayList<>());
        Activity picker = run.next(main);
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
        assertTrue(picker.isFinishing());

        Activity again = openPicker();
        assertEquals(View.VISIBLE, again.findViewById(R.id.tag_main_history_group).getVisibility());
        assertTrue(tags(again, R.id.tag_main_history_layout).containsAll(Arrays.asList("晚安", "好梦")));
    }
}
