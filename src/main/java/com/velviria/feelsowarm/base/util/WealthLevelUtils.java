/*
 * Maps wealth level codes of the form tier_sublevel, such as "1_3", to tier names, drawable ids
 * and a zero-based tier index. Tiers 1 to 6 and sublevels 1 to 5 are recognised. Each method
 * splits on the underscore and switches on the exact text of one part, so values with spaces or
 * leading zeros match no case.
 */
package com.velviria.feelsowarm.base.util;

import android.text.TextUtils;

import com.velviria.plat.base.R;

public class WealthLevelUtils {

	/**
	 * 获取等级名称
	 *
	 * @param wealthLevel : [1_3]
	 * @return 段位名称加等级
	 */
	public static String getWealthLevelName(String wealthLevel) {
		if (TextUtils.isEmpty(wealthLevel)) {
			return "";
		}
		String[] levels = wealthLevel.split("_");
		// Both parts are needed here, so "3" alone returns "". An unknown tier such as "9_2" keeps
		// an empty name and returns just "2".
		if (levels == null || levels.length < 2) {
			return "";
		}
		String tier = levels[0];
		String subLevel = levels[1];
		String name = "";
		switch (tier) {
			case "1":
				name = "青铜";
				break;
			case "2":
				name = "白银";
				break;
			case "3":
				name = "黄金";
				break;
			case "4":
				name = "铂金";
				break;
			case "5":
				name = "钻石";
				break;
			case "6":
				name = "至尊";
				break;
		}

		return String.format("%s%s", name, subLevel);
	}

	/**
	 * 获取段位名称
	 *
	 * @param wealthLevel : [1_3]
	 */
	public static String getTierName(String wealthLevel) {
		if (TextUtils.isEmpty(wealthLevel)) {
			return "";
		}
		String[] levels = wealthLevel.split("_");
		if (levels == null) {
			return "";
		}
		// Only the first part is read, so a bare tier such as "4" works. An unknown tier returns
		// "".
		String tier = levels[0];
		String name = "";
		switch (tier) {
			case "1":
				name = "青铜";
				break;
			case "2":
				name = "白银";
				break;
			case "3":
				name = "黄金";
				break;
			case "4":
				name = "铂金";
				break;
			case "5":
				name = "钻石";
				break;
			case "6":
				name = "至尊";
				break;
		}

		return String.format("%s", name);
	}

	/**
	 * 获取财富等级图标, 获取的是主图标
	 *
	 * @param wealthLevel : [1_3]
	 * @param small       : 是否为小图标，true 为 20 左右的小图标
	 * @return 等级图标
	 */
	public static int getWealthLevelIcon(String wealthLevel, boolean small) {
		if (TextUtils.isEmpty(wealthLevel)) {
			return -1;
		}
		String[] levels = wealthLevel.split("_");
		if (levels == null) {
			return -1;
		}
		// Only the tier is read. -1 marks an empty or unknown code, so callers must check for it
		// before using the result as a resource id.
		String tier = levels[0];

		int resId = -1;
		switch (tier) {
			case "1":
				// small selects the min variant of each tier drawable.
				resId = small ? R.drawable.base_min_wealth_level_bronze : R.drawable.base_wealth_level_bronze;
				break;
			case "2":
				resId = small ? R.drawable.base_min_wealth_level_silver : R.drawable.base_wealth_level_silver;
				break;
			case "3":
				resId = small ? R.drawable.base_min_wealth_level_gold : R.drawable.base_wealth_level_gold;
				break;
			case "4":
				resId = small ? R.drawable.base_min_wealth_level_platinum : R.drawable.base_wealth_level_platinum;
				break;
			case "5":
				resId = small ? R.drawable.base_min_wealth_level_diamonds : R.drawable.base_wealth_level_diamonds;
				break;
			case "6":
				resId = small ? R.drawable.base_min_wealth_level_glory : R.drawable.base_wealth_level_glory;
				break;
		}

		return resId;
	}

	/**
	 * 获取财富等级图标, 获取的是子图标
	 *
	 * @param wealthLevel : [1_3]
	 * @param small       : 是否为小图标，true 为 20 左右的小图标
	 * @return 等级图标
	 */
	public static int getWealthLevelSubIcon(String wealthLevel, boolean small) {
		if (TextUtils.isEmpty(wealthLevel)) {
			return -1;
		}
		String[] levels = wealthLevel.split("_");
		// The sublevel is required. A sublevel outside 1 to 5, such as in "2_6", returns -1.
		if (levels.length < 2) {
			return -1;
		}
		String subLevel = levels[1];

		int resId = -1;
		switch (subLevel) {
			case "1":
				resId = small ? R.drawable.base_min_wealth_level_one : R.drawable.base_wealth_level_one;
				break;
			case "2":
				resId = small ? R.drawable.base_min_wealth_level_two : R.drawable.base_wealth_level_two;
				break;
			case "3":
				resId = small ? R.drawable.base_min_wealth_level_three : R.drawable.base_wealth_level_three;
				break;
			case "4":
				resId = small ? R.drawable.base_min_wealth_level_four : R.drawable.base_wealth_level_four;
				break;
			case "5":
				resId = small ? R.drawable.base_min_wealth_level_five : R.drawable.base_wealth_level_five;
				break;
		}

		return resId;
	}

	/**
	 * 获取财富等级，以0开始
	 * @param wealthLevel : [1_3]
	 * @return 等级索引，超出范围返回 -1
	 */
	public static int getWealthLevelIndex(String wealthLevel) {
		// An empty code returns 0, the same as the first tier, whereas an unknown tier returns -1.
		if (TextUtils.isEmpty(wealthLevel)) {
			return 0;
		}
		String[] levels = wealthLevel.split("_");
		if (levels.length < 1) {
			return 0;
		}
		String tier = levels[0];

		int level = -1;
		// The index is the tier minus one; for example, "3_1" gives 2.
		switch (tier) {
			case "1":
				level = 0;
				break;
			case "2":
				level = 1;
				break;
			case "3":
				level = 2;
				break;
			case "4":
				level = 3;
				break;
			case "5":
				level = 4;
				break;
			case "6":
				level = 5;
				break;
		}

		return level;
	}

}
