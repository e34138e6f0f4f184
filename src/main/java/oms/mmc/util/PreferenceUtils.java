/*
 * Stores and reads typed values in one private SharedPreferences file. The typed put or get call
 * is chosen from the runtime type of the value or default. The last order key is kept on top of
 * this pair under a fixed key.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference 使用工具类
 * 
 */
public class PreferenceUtils {

	private static final String SP_FILE_NAME = "mmc_sdk_sp_file_data";
	private static final String SP_ORDER_LAST_KEY = "mmc_sdk_order_last_key";

	/**
	 * 设置最后的key值
	 * @param context
	 * @param key
	 */
	public static void setLastOrderKey(Context context, String key) {
		putValue(context, SP_ORDER_LAST_KEY, key);
	}

	/**
	 * 获取最后的key值
	 * @param context
	 */
	public static String getLastOrderKey(Context context) {
		// The "" default selects the String getter and is what callers see when no key has been
		// stored yet.
		return (String) getValue(context, SP_ORDER_LAST_KEY, "");
	}

	public static void putValue(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit();

		// Types outside these five are saved as their toString text, so reading them back needs a
		// String default.
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value.toString());
		}

		// commit writes synchronously and blocks the caller until the file is updated.
		editor.commit();
	}

	public static Object getValue(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);

		// The default's type picks the getter: getValue(ctx, "k", 0) reads an int and returns 0
		// when the key is absent. A default of any other type returns null without reading. A
		// stored value of a different type makes SharedPreferences throw ClassCastException.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}

		return null;
	}
}
