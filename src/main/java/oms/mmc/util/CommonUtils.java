/*
 * Static helpers that share no state and need no call order. They cover a channel id with a fixed
 * fallback, device identifier and model lookups, epoch-millisecond formatting, external storage
 * and empty-string checks, whole-file text reading, and a platform level test.
 */
package oms.mmc.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App 常用公用工具类
 * 
 */
public class CommonUtils {

	public static String getChannelId(Context ctx) {
		String channel_id = DensityUtils.getString(ctx, "ID_CHANNEL");
		// When DensityUtils gives back null or an empty string, the id falls back to "4", so
		// callers never receive null or "" from here.
		if (TextUtils.isEmpty(channel_id)) {
			channel_id = "4";
		}
		return channel_id;
	}

	public static String getDeviceIdentifier(Context context) {
		return DeviceUtils.getDeviceIdentifier(context);
	}

	public static String formatTime(long millis) {
		// The pattern puts the locale's AM/PM marker ("aa") in front of a 24-hour HH field.
		return formatTime("yyyy/MM/dd aa HH:mm:ss", millis);
	}

	public static String formatTime(String formart, long millis) {
		// A fresh SimpleDateFormat is built on every call in the default locale, so no formatter
		// instance is shared between threads.
		return new SimpleDateFormat(formart, Locale.getDefault()).format(new Date(millis));
	}

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isEmpty(CharSequence s) {
		return null == s || s.length() == 0;
	}

	public static String readFile(File file) throws IOException {
		return readFile(file, "UTF-8");
	}

	public static String readFile(File file, String charsetName) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		BufferedReader buffreader = new BufferedReader(new InputStreamReader(fis, charsetName));

		StringBuilder sb = new StringBuilder();
		String line = "";
		// readLine strips line terminators and each line gets one "\n" back. A two-line file with
		// CRLF endings comes back as "a\nb\n", and an empty file gives "".
		while ((line = buffreader.readLine()) != null) {
			sb.append(line).append("\n");
		}

		buffreader.close();
		return sb.toString();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
