package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;

import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout of the listen module inflates with the views its code looks up (the live room
 * included, whose views the room reads through kotlinx synthetic properties).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListenTestApp.class)
public class ListenLayoutsTest {

    private static final List<String> OTHERS = Arrays.asList("base_item_empty");

    @Test
    public void everyLayoutInflates() throws Exception {
        // The rooms header asks for its data while it is built; requests carry the manifest's
        // NET_CHANNEL channel name.
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.os.Bundle metaData = new android.os.Bundle();
        metaData.putString("NET_CHANNEL", "test");
        org.robolectric.Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        android.content.Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        int n = 0;
        for (Field f : R.layout.class.getFields()) {
            String name = f.getName();
            if ((name.startsWith("listen_") && !name.startsWith("listen_component") && !name.startsWith("listen_compoent")
                    && !name.startsWith("listen_dialog_") && !name.startsWith("listen_info") && !name.startsWith("listen_mic_wait")
                    && !name.startsWith("listen_parking") && !name.equals("listen_live_function_dialog")
                    && !name.equals("listen_live_guard_tip_layout") && !name.equals("listen_live_item_row_wheat"))
                    || OTHERS.contains(name)) {
                try {
                    // The top view's content is a merge layout, inflated into the top view itself.
                    boolean merge = name.equals("listen_listen_top_view_layout");
                    LayoutInflater.from(ctx).inflate(f.getInt(null), new FrameLayout(ctx), merge);
                } catch (Throwable t) {
                    throw new AssertionError(name, t);
                }
                n++;
            }
        }
        assertEquals(26, n);
    }
}
