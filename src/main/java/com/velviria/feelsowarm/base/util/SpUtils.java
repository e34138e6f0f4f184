/*
 * Wraps SharedPreferences in two ways: static key methods use a shared "NL_SP" instance that init
 * must create first, while the context and name methods open a preferences file on each call.
 * putObject and readObject store a serializable object in "NL_SP" as the uppercase hex text of its
 * Java serialization, converting with bytesToHex and hexToBytes. edit and getPreferences reach
 * other named files through the application context.
 */
package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.velviria.feelsowarm.base.core.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Preferences 辅助工具类
 *
 */
public class SpUtils {

    /**
     * Set only by init through the private constructor; every static key method except putInt
     * dereferences it directly, so init must run before them.
     */
    private static SharedPreferences preferences;

    /**
     * The runtime type of the default picks the typed getter; a null default or any other type
     * returns null. Values saved by putObject are hex strings, so only a String default reads
     * them, and then as raw hex.
     */
    public static Object getObject(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences("NL_SP",
                Context.MODE_PRIVATE);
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

    public static void putObject(Context context, String key, Object obj) {
        try {
            SharedPreferences.Editor sp = context.getSharedPreferences("NL_SP",
                    Context.MODE_PRIVATE).edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // A null object is stored as an empty string, which readObject turns back into the
            // default.
            sp.putString(key, obj != null ? bytesToHex(baos.toByteArray()) : "");
            // commit writes synchronously, unlike the apply used by the static putters.
            sp.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "保存obj失败");
        }
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else if (bytes.length == 0) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer(bytes.length);

            String hex;
            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 255 makes the byte unsigned, and single digits get a leading zero,
                // e.g. -1 gives "FF" and 10 gives "0A", so every byte takes two characters.
                hex = Integer.toHexString(bytes[i] & 255);
                if (hex.length() < 2) {
                    buffer.append(0);
                }

                buffer.append(hex.toUpperCase());
            }

            return buffer.toString();
        }
    }

    public static Object readObject(Context context, String key,
                                    Object defaultObject) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "NL_SP", Context.MODE_PRIVATE);
            // A missing key, empty text, or a read failing with an I/O or class error returns the
            // default.
            if (sp.contains(key)) {
                String objString = sp.getString(key, "");
                if (TextUtils.isEmpty(objString)) {
                    return defaultObject;
                }

                byte[] buffer = hexToBytes(objString);
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                ObjectInputStream ois = new ObjectInputStream(bais);
                return ois.readObject();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return defaultObject;
    }

    public static byte[] hexToBytes(String hexString) {
        String hex = hexString.toUpperCase().trim();
        // Odd length, or any character outside 0-9 and A-F, yields null; the input is upper-cased
        // and trimmed first, so lowercase hex also parses.
        if (hex.length() % 2 != 0) {
            return null;
        } else {
            byte[] bytes = new byte[hex.length() / 2];

            for (int i = 0; i < hex.length(); ++i) {
                int value;
                int ch = hex.charAt(i);
                // Each pair is read high digit then low, e.g. for "3F", '3' gives 3 * 16 = 48 and
                // 'F' adds 15 for 63.
                if (ch >= 48 && ch <= 57) {
                    value = (ch - 48) * 16;
                } else {
                    if (ch < 65 || ch > 70) {
                        return null;
                    }

                    value = (ch - 65 + 10) * 16;
                }

                ++i;
                ch = hex.charAt(i);
                if (ch >= 48 && ch <= 57) {
                    value += ch - 48;
                } else {
                    if (ch < 65 || ch > 70) {
                        return null;
                    }

                    value += ch - 65 + 10;
                }

                // i has been advanced to the second digit of the pair, so i / 2 is that pair's
                // byte index.
                bytes[i / 2] = (byte) value;
            }

            return bytes;
        }
    }

    private static SpUtils instance;

    private SpUtils(Context context) {

        initPreferences(context);

    }

    private void initPreferences(Context context) {
        try {
            // A failure here is only printed, leaving preferences null.
            preferences = context.getSharedPreferences("NL_SP", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance once; later calls with another context change nothing.
     */
    public static void init(Context context) {

        if (instance == null) {
            synchronized (SpUtils.class) {
                if (instance == null) {
                    instance = new SpUtils(context);
                }
            }
        }
    }

    public static String getString(String key) {

        // A missing key reads as an empty string.
        return preferences.getString(key, "");

    }

    public static void putInt(String key, int value) {

        if (preferences == null) {
            throw new NullPointerException("you must init SPUtils");
        }

        preferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    public static int getIntOrDefault(String key, int defaultVal) {

        return preferences.getInt(key, defaultVal);
    }

    public static void putLong(String key, long value) {

        preferences.edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {

        return preferences.getLong(key, 0);
    }

    public static long getLongOrDefault(String key, Long defaultVal) {

        return preferences.getLong(key, defaultVal);
    }

    public static void putBoolean(String key, boolean value) {

        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {

        return preferences.getBoolean(key, false);
    }

    public static boolean getBooleanOrDefault(String key, boolean defaultVal) {

        return preferences.getBoolean(key, defaultVal);
    }

    public static void putString(String key, String value) {

        preferences.edit().putString(key, value).apply();
    }

    public static void remove(String key) {

        preferences.edit().remove(key).apply();
    }

    public static String getStringOrDefault(String key, String defaultVal) {

        return preferences.getString(key, defaultVal);
    }

    /**
     * Opens the named file on each call via the application context, independent of init;
     * ReminderSwitchUtils uses it this way.
     */
    public static SharedPreferences.Editor edit(String name) {
        return BaseApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    public static SharedPreferences getPreferences(String name) {
        return BaseApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // putString under a shorter name.

    public static void put(String key, String value) {
        putString(key, value);
    }
}
