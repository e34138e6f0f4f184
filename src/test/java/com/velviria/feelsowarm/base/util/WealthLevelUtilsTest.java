package com.velviria.feelsowarm.base.util;

import static org.junit.Assert.assertEquals;

import com.velviria.plat.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Wealth levels are "tier_sub" strings: tiers 1-6 (青铜 to 至尊) each with an icon, sub-levels 1-5
 * each with a number icon; anything else has no name or icon (-1).
 */
@RunWith(RobolectricTestRunner.class)
public class WealthLevelUtilsTest {

    private static final String[] TIERS = {"青铜", "白银", "黄金", "铂金", "钻石", "至尊"};

    @Test
    public void eachTierHasItsNameIndexAndIcons() {
        int[] big = {R.drawable.base_wealth_level_bronze, R.drawable.base_wealth_level_silver,
                R.drawable.base_wealth_level_gold, R.drawable.base_wealth_level_platinum,
                R.drawable.base_wealth_level_diamonds, R.drawable.base_wealth_level_glory};
        int[] small = {R.drawable.base_min_wealth_level_bronze, R.drawable.base_min_wealth_level_silver,
                R.drawable.base_min_wealth_level_gold, R.drawable.base_min_wealth_level_platinum,
                R.drawable.base_min_wealth_level_diamonds, R.drawable.base_min_wealth_level_glory};
        for (int i = 0; i < 6; i++) {
            String level = (i + 1) + "_2";
            assertEquals(TIERS[i] + "2", WealthLevelUtils.getWealthLevelName(level));
            assertEquals(TIERS[i], WealthLevelUtils.getTierName(level));
            assertEquals(TIERS[i], WealthLevelUtils.getTierName(String.valueOf(i + 1)));
            assertEquals(i, WealthLevelUtils.getWealthLevelIndex(level));
            assertEquals(big[i], WealthLevelUtils.getWealthLevelIcon(level, false));
            assertEquals(small[i], WealthLevelUtils.getWealthLevelIcon(level, true));
        }
    }

    @Test
    public void eachSubLevelHasItsNumberIcon() {
        int[] big = {R.drawable.base_wealth_level_one, R.drawable.base_wealth_level_two,
                R.drawable.base_wealth_level_three, R.drawable.base_wealth_level_four,
                R.drawable.base_wealth_level_five};
        int[] small = {R.drawable.base_min_wealth_level_one, R.drawable.base_min_wealth_level_two,
                R.drawable.base_min_wealth_level_three, R.drawable.base_min_wealth_level_four,
                R.drawable.base_min_wealth_level_five};
        for (int i = 0; i < 5; i++) {
            assertEquals(big[i], WealthLevelUtils.getWealthLevelSubIcon("4_" + (i + 1), false));
            assertEquals(small[i], WealthLevelUtils.getWealthLevelSubIcon("4_" + (i + 1), true));
        }
    }

    @Test
    public void unknownEmptyOrHalfLevelsGetNoNameAndNoIcon() {
        assertEquals("2", WealthLevelUtils.getWealthLevelName("7_2"));
        assertEquals("", WealthLevelUtils.getWealthLevelName("3"));
        assertEquals("", WealthLevelUtils.getWealthLevelName(""));
        assertEquals("", WealthLevelUtils.getTierName("7_2"));
        assertEquals("", WealthLevelUtils.getTierName(null));
        assertEquals(-1, WealthLevelUtils.getWealthLevelIcon("7_2", false));
        assertEquals(-1, WealthLevelUtils.getWealthLevelIcon("", true));
        assertEquals(-1, WealthLevelUtils.getWealthLevelSubIcon("3_6", false));
        assertEquals(-1, WealthLevelUtils.getWealthLevelSubIcon("3", true));
        assertEquals(-1, WealthLevelUtils.getWealthLevelIndex("9_1"));
        assertEquals(0, WealthLevelUtils.getWealthLevelIndex(""));
    }
}
