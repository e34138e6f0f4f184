/*
 * Looks up PackageInfo for this app or for a named package through PackageManager, turning a
 * missing package into null. The version name falls back to a fixed text when the lookup fails.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取App的包包信息工具
 * 
 */
public class PackageUtils {

	public static PackageInfo getPackageInfo(Context context) {
		return getPackageInfo(context, context.getPackageName());
	}

	public static PackageInfo getPackageInfo(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		if (pm == null)
			return null;
		PackageInfo pi = null;
		try {
			// Flags 0 asks only for the basic package record, with no activities, permissions or
			// signatures.
			pi = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// 包不存在时返回 null
		}
		return pi;
	}

	/**
	 * 获取App版本名称, 应用错误版本，返回Unknown
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		PackageInfo pi = getPackageInfo(context);
		// Covers a failed lookup only; a found package can still carry a null versionName.
		if (pi == null) {
			return "Unknown";
		}
		return pi.versionName;
	}
}
