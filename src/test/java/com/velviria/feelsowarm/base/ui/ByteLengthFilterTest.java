package com.velviria.feelsowarm.base.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.base.view.OnLoadMoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ByteLengthFilterTest {

    @Test
    public void chineseCharsCountTwiceAndTheCharThatCrossesTheLimitIsDropped() {
        ByteLengthFilter filter = new ByteLengthFilter(RuntimeEnvironment.getApplication(), 10);
        assertEquals("中文字", filter.filter("中文字x", 0, 4, new SpannableString("ab中"), 4, 4).toString());
        assertEquals("", filter.filter("a", 0, 1, new SpannableString("中文字中文字"), 6, 6).toString());
    }

    @Test
    public void anEditTextWithTheFilterKeepsItsTextWithinTheLimit() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setFilters(new InputFilter[]{new ByteLengthFilter(RuntimeEnvironment.getApplication(), 6)});
        editText.setText("昵称abcdef");
        assertEquals("昵称ab", editText.getText().toString());
    }

    @Test
    public void selectedTextTheUserTypesOverDoesNotCountAgainstTheLimit() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setFilters(new InputFilter[]{new ByteLengthFilter(RuntimeEnvironment.getApplication(), 6)});
        editText.setText("昵称ab");
        editText.getText().replace(2, 4, "cd");
        assertEquals("昵称cd", editText.getText().toString());
    }

    @Test
    public void aListScrolledToItsLastItemAsksForMore() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        AtomicInteger asked = new AtomicInteger();
        OnLoadMoreListener loadMore = new OnLoadMoreListener();
        loadMore.setLoadMoreCallback(asked::incrementAndGet);
        list.addOnScrollListener(loadMore);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        loadMore.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, asked.get());
    }
}
