/*
 * Names a fragment for reporting. Any class other than MainFragment uses its simple name.
 * MainFragment classes are told apart by their package path, which is converted once and cached
 * under the fully qualified class name.
 */
package com.velviria.feelsowarm.base.util;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class FragmentNameUtils {

	/*
	 * 缓存Fragment名称
	 * */
	private static Map<String, String> nameCache = new HashMap<>();

	public static String getFragmentName(Fragment fragment) {
		String fragmentName = fragment.getClass().getSimpleName();
		// Other simple names are returned as they are and never touch the cache.
		if (!"MainFragment".equals(fragmentName)) {
			return fragmentName;
		}

		String className = fragment.getClass().getName();

		String cache = nameCache.get(className);
		if (!TextUtils.isEmpty(cache)) {
			return cache;
		}

		// For example "com.velviria.feelsowarm.home.MainFragment" becomes "home_MainFragment".
		className = className.replaceAll("com.velviria.feelsowarm.", "");
		// 转换 '.' 为 '_'
		className = className.replaceAll("\\.", "_");

		// 缓存一下, 长类名不在反复转换
		nameCache.put(fragment.getClass().getName(), className);

		return className;
	}

}
