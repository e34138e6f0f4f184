package com.velviria.feelsowarm.base.ui;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.text.SpannableString;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
