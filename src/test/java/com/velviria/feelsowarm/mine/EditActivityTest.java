package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.mine.activity.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile field editor: a nickname (title 昵称) may not be blank, loses its whitespace and
 * gets twice the given limit; other fields may be empty; text over the limit is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class EditActivityTest {

    private EditActivity open(int titleRes, String data, int wordCount) {
        Activity caller = Robolectric.buildActivity(MineLayoutsTest.Host.class).setup().get();
        EditActivity.startWithTitleRes(caller, titleRes, data, wordCount, 102);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private void confirm(EditActivity activity, String text) {
        if (text != null) {
            ((EditText) activity.findViewById(R.id.mine_release_edit_content)).setText(text);
        }
        activity.findViewById(R.id.mine_release_edit_confirm).performClick();
    }

    @Test
    public void aNicknameLosesItsWhitespaceAndMayNotBeBlank() {
        EditActivity activity = open(R.string.mine_name, "旧名", 7);
        confirm(activity, "  \n ");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        confirm(activity, " 小 暖 a ");
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("小暖a", shadow.getResultIntent().getStringExtra("data"));
    }

    @Test
    public void anotherFieldMayBeEmpty() {
        EditActivity activity = open(R.string.mine_signature, "旧签名", 25);
        confirm(activity, "");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void textOverTheLimitIsRefusedWithTheLimitNamed() {
        EditActivity signature = open(R.string.mine_signature, "123456789012345678901234567890", 25);
        confirm(signature, null);
        assertEquals("字数不能超过25啦", ShadowToast.getTextOfLatestToast());
        assertFalse(signature.isFinishing());

        EditActivity nickname = open(R.string.mine_name, "abcdefghijklmno", 7);
        confirm(nickname, null);
        assertEquals("字数不能超过14啦", ShadowToast.getTextOfLatestToast());
        assertFalse(nickname.isFinishing());
    }
}
