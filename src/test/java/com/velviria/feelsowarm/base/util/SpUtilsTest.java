package com.velviria.feelsowarm.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    private Context context;

    @Before
    public void init() {
        context = RuntimeEnvironment.getApplication();
        SpUtils.init(context);
    }

    @Test
    public void valuesWrittenUnderEitherNameAreReadBack() {
        SpUtils.putString("oppo_id", "abc");
        SpUtils.putInt("rewardTabIndex", 2);
        SpUtils.putBoolean("first", true);
        SpUtils.putLong("last", 42L);
        assertEquals("abc", SpUtils.getString("oppo_id"));
        assertEquals(2, SpUtils.getInt("rewardTabIndex"));
        assertTrue(SpUtils.getBoolean("first"));
        assertEquals(42L, SpUtils.getLong("last"));

        SpUtils.remove("oppo_id");
        assertEquals("", SpUtils.getString("oppo_id"));
        assertEquals(7, SpUtils.getIntOrDefault("missing", 7));
    }

    @Test
    public void objectsAreStoredAsHexOfTheirSerialization() {
        ArrayList<String> tags = new ArrayList<>();
        tags.add("情感");
        tags.add("电台");
        SpUtils.putObject(context, "tags", tags);
        assertEquals(tags, SpUtils.readObject(context, "tags", null));

        SpUtils.putObject(context, "tags", null);
        assertNull(SpUtils.readObject(context, "tags", null));
        assertEquals("0AFF", SpUtils.bytesToHex(new byte[]{10, -1}));
        assertEquals(31, SpUtils.hexToBytes("1f")[0]);
        assertNull(SpUtils.hexToBytes("1g"));
        assertFalse(SpUtils.getBoolean("never-set"));
    }
}
