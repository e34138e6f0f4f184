/*
 * Formats counts for display, switching to thousands with a "k" suffix. It shares one number
 * format held by a soft reference, which is rebuilt if the garbage collector clears it.
 */
package com.velviria.feelsowarm.base.util;

import java.lang.ref.SoftReference;
import java.text.NumberFormat;

public class NumberFormatUtils {

	private static SoftReference<NumberFormat> cachedFormat;

	/**
	 * 格式化数值，大于 1000 转换成 k 为单位
	 */
	public static String formatCount(int count) {
		if (count >= 1000) {
			NumberFormat numberFormat = getNumberFormat();
			// Example: 1500 becomes "1.5k" and 12345 becomes "12.3k". The decimal separator
			// follows the default locale.
			return numberFormat.format(count / 1000.0) + "k";
		} else {
			return String.valueOf(count);
		}
	}

	public static NumberFormat getNumberFormat() {
		NumberFormat numberFormat;
		// The reference is read once into a local, so a clear between the check and the return
		// cannot yield null.
		if (cachedFormat != null && (numberFormat = cachedFormat.get()) != null) {
			return numberFormat;
		}

		numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(1);
		// 不使用逗号
		numberFormat.setGroupingUsed(false);

		cachedFormat = new SoftReference<>(numberFormat);
		return numberFormat;
	}

}
