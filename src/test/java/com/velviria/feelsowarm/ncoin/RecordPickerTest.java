package com.velviria.feelsowarm.ncoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.ncoin.adapter.ArrayWheelAdapter;
import com.velviria.feelsowarm.ncoin.adapter.NumericWheelAdapter;
import com.velviria.feelsowarm.ncoin.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The month and type pickers of the N-coin records: the numeric items and their format, and how
 * the wheel keeps its current item (a cyclic wheel wraps round, the others stop at the ends).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class RecordPickerTest {

    @Test
    public void numericItemsRunFromMinToMaxInTheirFormat() {
        Context ctx = RuntimeEnvironment.getApplication();
        NumericWheelAdapter months = new NumericWheelAdapter(ctx, 1, 12, "%02d");
        assertEquals(12, months.getItemsCount());
        assertEquals("03", months.getItemText(2).toString());
        assertNull(months.getItemText(12));

        NumericWheelAdapter years = new NumericWheelAdapter(ctx, 1950, 2050);
        years.setLabel("年");
        assertEquals(101, years.getItemsCount());
        assertEquals("2024年", years.getItemText(2024 - 1950).toString());
    }

    @Test
    public void cyclicWheelWrapsAndOthersStopAtTheEnds() {
        Context ctx = RuntimeEnvironment.getApplication();
        WheelView wheel = new WheelView(ctx);
        wheel.setViewAdapter(new NumericWheelAdapter(ctx, 1, 12, "%02d"));
        List<int[]> changes = new ArrayList<>();
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(new int[]{oldValue, newValue}));

        wheel.setCyclic(true);
        wheel.setCurrentItem(13);
        assertEquals(1, wheel.getCurrentItem());
        wheel.setCurrentItem(-1);
        assertEquals(11, wheel.getCurrentItem());
        assertEquals(2, changes.size());
        assertEquals(1, changes.get(1)[0]);

        WheelView types = new WheelView(ctx);
        types.setViewAdapter(new ArrayWheelAdapter<>(ctx, new String[]{"全部", "充值", "消费"}));
        types.setCurrentItem(7);
        assertEquals(2, types.getCurrentItem());
        types.setCurrentItem(-3);
        assertEquals(0, types.getCurrentItem());
    }
}
