/*
 * Reads a map entry as text. A null map gives null, while a missing key or a null value gives the
 * string "null" through String.valueOf.
 */
package com.velviria.feelsowarm.base.util;

import android.support.annotation.Nullable;

import java.util.Map;

public class MapUtils {

	@Nullable
	public static String getMapValue(String key, Map map) {
		if (map == null) {
			return null;
		}
		return String.valueOf(map.get(key));
	}

}
