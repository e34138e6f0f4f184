package com.velviria.feelsowarm.message;

import static org.junit.Assert.assertEquals;

import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Every layout of the message and ncoin modules inflates with the views their code looks up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class MessageLayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        android.content.Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        int n = 0;
        for (Field f : R.layout.class.getFields()) {
            String name = f.getName();
            if (name.startsWith("message_") || name.startsWith("ncoin_")
                    || name.equals("dialog_private_message_kt") || name.equals("activity_choose_friend")) {
                try {
                    LayoutInflater.from(ctx).inflate(f.getInt(null), new FrameLayout(ctx), false);
                } catch (Throwable t) {
                    throw new AssertionError(name, t);
                }
                n++;
            }
        }
        assertEquals(65, n);
    }
}
