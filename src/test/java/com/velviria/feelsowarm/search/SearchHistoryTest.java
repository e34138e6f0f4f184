package com.velviria.feelsowarm.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.database.entity.search.KeyWord;
import com.velviria.feelsowarm.database.greendao.KeyWordDao;
import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.search.fragment.SearchResultFragment;
import com.velviria.feelsowarm.user.ApiRecorder;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The search page's keyword history (NL://search/main): a search keeps its word once in the
 * Room table, the page lists the kept words when it opens, and "clean" empties them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class SearchHistoryTest {

    private ApiRecorder api;
    private KeyWordDao keyWords;

    @Before
    public void setUp() {
        // no hot words, an empty recommendation and empty results
        api = new ApiRecorder().answer("/index/hot/search", "[]").answerOthers("{}");
        keyWords = DaoProvider.getInstance().getKeyWordDao(RuntimeEnvironment.getApplication());
        keyWords.deleteHistory();
    }

    private MainActivity openSearch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        api.settle();
        return activity;
    }

    private void search(MainActivity activity, int editId, String word) {
        ((EditText) activity.findViewById(editId)).setText(word);
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        api.settle();
    }

    private static Set<String> historyTags(MainActivity activity) {
        ViewGroup tags = activity.findViewById(R.id.search_main_history_layout);
        Set<String> words = new HashSet<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            TextView text = (TextView) (tag instanceof TextView ? tag : ((ViewGroup) tag).getChildAt(0));
            words.add(text.getText().toString());
        }
        return words;
    }

    @Test
    public void aSearchedWordIsKeptOnceAndListedWhenTheSearchPageOpensAgain() {
        MainActivity first = openSearch();
        assertEquals(View.GONE, first.findViewById(R.id.search_main_history_group).getVisibility());
        search(first, R.id.search_main_search, " 失眠 ");
        assertTrue(first.getSupportFragmentManager()
                .findFragmentByTag(SearchResultFragment.class.getSimpleName()).isVisible());
        search(first, R.id.search_result_search, "陪伴");
        search(first, R.id.search_result_search, "失眠");
        first.finish();

        MainActivity again = openSearch();
        assertEquals(View.VISIBLE, again.findViewById(R.id.search_main_history_group).getVisibility());
        assertEquals(new HashSet<>(java.util.Arrays.asList("失眠", "陪伴")), historyTags(again));
        assertEquals(2, keyWords.queryAll().size());

        again.findViewById(R.id.search_main_clean).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(historyTags(again).isEmpty());
        assertTrue(keyWords.queryAll().isEmpty());
    }

    @Test
    public void aBlankSearchIsRefusedAndNotKept() {
        MainActivity activity = openSearch();
        ShadowToast.reset();
        search(activity, R.id.search_main_search, "   ");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SearchResultFragment.class.getSimpleName()));
        assertTrue(keyWords.queryAll().isEmpty());
    }

    @Test
    public void withMoreThanTenSearchesTheNewestTenAreListed() {
        for (int i = 0; i <= 10; i++) {
            keyWords.insert(new KeyWord((long) i, "词" + i, false));
        }
        Set<String> listed = historyTags(openSearch());
        assertEquals(10, listed.size());
        assertTrue(listed.contains("词10"));
        assertFalse(listed.contains("词0"));
    }
}
