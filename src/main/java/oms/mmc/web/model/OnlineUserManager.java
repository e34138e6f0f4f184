package oms.mmc.web.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user info H5 reading (测算) pages save through MMCOnlineUserInfo, one entry per user
 * type and reading type, so the next page can fill its form (MMCOnlineGetUserInfo).
 */
public class OnlineUserManager {

    private static final String SP_FILE_NAME = "mmc_online_user_info";
    private static volatile OnlineUserManager instance;

    private final SharedPreferences sp;

    private OnlineUserManager(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static OnlineUserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OnlineUserManager.class) {
                if (instance == null) {
                    instance = new OnlineUserManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Saves the page's user JSON under its "userType" and "cesuanType", and as the latest entry of
     * that user type. Text that is not a JSON object is ignored.
     */
    public void saveUserInfo(String json) {
        try {
            JSONObject user = new JSONObject(json);
            int userType = user.optInt("userType");
            String cesuanType = user.optString("cesuanType");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key(userType, cesuanType), user.toString());
            editor.putString(key(userType, ""), user.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The user saved for this user type and reading type, else the latest one saved for the user
     * type, else an empty object. The reading name is written into the result as "cesuanName".
     */
    public JSONObject getUserInfo(int userType, String cesuanName, String cesuanType) {
        String saved = sp.getString(key(userType, cesuanType), null);
        if (TextUtils.isEmpty(saved)) {
            saved = sp.getString(key(userType, ""), null);
        }
        JSONObject user;
        try {
            user = TextUtils.isEmpty(saved) ? new JSONObject() : new JSONObject(saved);
            if (!TextUtils.isEmpty(cesuanName)) {
                user.put("cesuanName", cesuanName);
            }
        } catch (JSONException e) {
            user = new JSONObject();
        }
        return user;
    }

    private static String key(int userType, String cesuanType) {
        return "user_" + userType + "_" + (cesuanType == null ? "" : cesuanType);
    }
}
