/*
 * Logs elapsed milliseconds per tag, and each print restarts that tag's clock, so successive
 * prints give lap times. For example, a start at 0 followed by prints at 120 and 200 logs 120,
 * then 80.
 */
package com.velviria.feelsowarm.base.util;

import java.util.HashMap;
import java.util.Map;

public class UsedTimeUtils {

	private static Map<String, Long> startTimes = new HashMap<>(10);

	public static void start(String tag) {
		startTimes.put(tag, System.currentTimeMillis());
	}

	public static void printUsed(String tag, String content) {
		long currentTimeMillis = System.currentTimeMillis();
		// start must have been called for the tag first, or unboxing the missing start time
		// throws.
		oms.mmc.util.LogUtil.d("test", tag + " " + content + " UsedTimeUtil printUsed: " + (currentTimeMillis - startTimes.get(tag)));
		startTimes.put(tag, currentTimeMillis);
	}

}
