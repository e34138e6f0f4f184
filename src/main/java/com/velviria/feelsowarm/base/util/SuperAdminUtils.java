/*
 * Stores and reads a per-user admin flag under the key isSuper_ plus the user id. isSuperAdmin
 * reads only the stored value, so setSuperAdmin must run for that user first.
 */
package com.velviria.feelsowarm.base.util;

import com.velviria.feelsowarm.database.entity.user.UserInfo;

public class SuperAdminUtils {

	private static String superKey(UserInfo userInfo) {
		return String.format("isSuper_%s", userInfo.getId());
	}

	public static void setSuperAdmin(UserInfo userInfo) {
		if (userInfo == null || userInfo.getExtension() == null) {
			return;
		}

		// Only is_admin equal to 1 stores true; any other value stores false.
		boolean isSuper = userInfo.getExtension().getIs_admin() == 1;
		SpUtils.putBoolean(superKey(userInfo), isSuper);
	}

	public static boolean isSuperAdmin(UserInfo userInfo) {
		if (userInfo == null || userInfo.getExtension() == null) {
			return false;
		}

		return SpUtils.getBoolean(superKey(userInfo));
	}

}
